package layout.yifanHu

/**
 * Abstract force model. Implementations provide mutual charge calculations for different models.
 * @todo check if its a good idea to calculate everything with floats
 */
trait AbstractForce {

  /**
   * Calculates the charge n1 exerts on n2, using their Euclidean distance.
   * @return The force with which n1 pushes n2 away
   */
  def calculateForce(n1: Node, n2: Node): ForceVector =
    // Distance is computed in double with hypot, then narrowed to Float; identical positions pass
    // zero distance.
    calculateForce(n1, n2, Math.hypot(n1.x - n2.x, n1.y - n2.y).toFloat)

  def calculateForce(n1: Node, n2: Node, distance: Float): ForceVector
}
