package layout.yifanHu

/**
 * Builds a new QuadTree given a graph.
 */

object QuadTreeBuilder {

  /**
   * Computes the size a QuadTree has to have to enclose all of the graph's nodes and then
   * inserts all nodes of the graph into the tree.
   * @param graph To be inserted into the tree.
   * @param maxLevel Depth of the QuadTree.
   * @return the tree holding all nodes of the graph
   */
  def buildTree(graph: Graph, maxLevel: Int): QuadTree = {
    // Start inverted so the first node sets both bounds; with no nodes the size comes out
    // negative.
    var minX = Float.MaxValue
    var maxX = Float.MinValue

    var minY = Float.MaxValue
    var maxY = Float.MinValue

    for(node <- graph.nodes) {
      minX = Math.min(minX, node.x)
      maxX = Math.max(maxX, node.x)

      minY = Math.min(minY, node.y)
      maxY = Math.max(maxY, node.y)
    }

    // The larger span makes a square enclosing both axes, e.g. x 0..10 and y 2..6 give 10.
    val size: Float = Math.max(
      maxY - minY,
      maxX - minX
    )

    val tree: QuadTree = new QuadTree(minX, minY, size, maxLevel)
    graph.nodes foreach { node => tree addNode node }
    tree
  }
}
