package layout.yifanHu

/**
 * Barnes-Hut quad tree over the square of side size whose lower corner is (posX, posY). As a Node,
 * its x and y are the centre of mass of the nodes inside, so a whole cell can stand for them in a
 * force computation. Below maxLevel a cell holding two nodes splits into four children.
 */
class QuadTree(posX: Float, posY: Float, val size: Float, maxLevel: Int) extends Node(posX, posY) {

  var mass = 0
  var isLeaf = true
  var children: List[QuadTree] = Nil

  private var add: AddBehaviour = new FirstAdd

  def centerMassX: Float = x
  def centerMassY: Float = y

  /** Adds the node if it lies in this cell. */
  def addNode(node: Node): Boolean =
    if (node.x < posX || node.x > posX + size || node.y < posY || node.y > posY + size) false
    else add.addNode(node)

  private def updateMass(node: Node): Unit = {
    x = (x * mass + node.x) / (mass + 1)
    y = (y * mass + node.y) / (mass + 1)
    mass += 1
  }

  private def divide(): Unit = {
    val half = size / 2
    children = List(
      new QuadTree(posX, posY, half, maxLevel - 1),
      new QuadTree(posX + half, posY, half, maxLevel - 1),
      new QuadTree(posX, posY + half, half, maxLevel - 1),
      new QuadTree(posX + half, posY + half, half, maxLevel - 1))
    isLeaf = false
  }

  /** The child whose quadrant holds the node, chosen by the centre so rounding loses no node. */
  private def addToChild(node: Node): Boolean = {
    val half = size / 2
    val idx = (if (node.x > posX + half) 1 else 0) + (if (node.y > posY + half) 2 else 0)
    children(idx).add.addNode(node)
  }

  /** An empty cell keeps its first node. */
  private class FirstAdd extends AddBehaviour {
    def addNode(node: Node): Boolean = {
      updateMass(node)
      add = if (maxLevel > 0) new SecondAdd(node) else new LeafAdd
      true
    }
  }

  /** A second node splits the cell and sends both nodes down. */
  private class SecondAdd(first: Node) extends AddBehaviour {
    def addNode(node: Node): Boolean = {
      divide()
      add = new ChildAdd
      addToChild(first)
      add.addNode(node)
    }
  }

  /** A divided cell updates its mass and hands the node to a child. */
  private class ChildAdd extends AddBehaviour {
    def addNode(node: Node): Boolean = {
      updateMass(node)
      addToChild(node)
    }
  }

  /** At the deepest level a cell only gathers mass. */
  private class LeafAdd extends AddBehaviour {
    def addNode(node: Node): Boolean = {
      updateMass(node)
      true
    }
  }
}
