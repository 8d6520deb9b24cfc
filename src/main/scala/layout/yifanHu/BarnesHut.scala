/*
 * Approximates the force a quadtree exerts on one node, Barnes-Hut style. Leaf or single-mass
 * cells give the exact pairwise force. A cell far enough away for its size acts as one body at its
 * center of mass, with the force scaled by its mass. Nearer cells are split, and their children's
 * forces are summed. Empty cells yield null; calculateForceOld gives the same result without
 * timing and recurses through calculateForce.
 */
package layout.yifanHu

import utils.Timer

class BarnesHut(
                 private[this] val force: AbstractForce,
                 var theta: Float = 1.2f
               ) {

  def calculateForceOld(node: Node, tree: QuadTree): ForceVector = {
    if (tree.mass <= 0) return null;

    val distance = Math.hypot(node.x - tree.centerMassX, node.y - tree.centerMassY).toFloat

    if (tree.isLeaf || tree.mass == 1) {
      if (distance < 1.0E-8) return null
      return force.calculateForce(node, tree)
    }

    if (distance * theta > tree.size) {
      val f = force.calculateForce(node, tree, distance)
      f.multiply(tree.mass)
      f
    } else {
      val f = new ForceVector()
      tree.children.foreach(child => f.add(calculateForce(node, child)))
      f
    }
  }

  def calculateForce(node: Node, tree: QuadTree): ForceVector = {
    if (tree.mass <= 0) return null;

    Timer.startTimer("dist")
    val distance = Math.hypot(node.x - tree.centerMassX, node.y - tree.centerMassY).toFloat
    Timer.stopTimer("dist")

    var curForce: ForceVector = null
    // A leaf or single-node cell gets the exact pairwise force. Below 1e-8 distance, which
    // includes the node itself, the result stays null.
    if (tree.isLeaf || tree.mass == 1) {
      if (distance >= 1.0E-8) {
        curForce = force.calculateForce(node, tree);
      }
    } else if (distance * theta > tree.size) {
      curForce = force.calculateForce(node, tree, distance)
      curForce.multiply(tree.mass)
    } else {
      curForce = new ForceVector()
      for (child <- tree.children) {
        curForce.add(calculateForce(node, child))
      }
    }
    curForce
  }
}
