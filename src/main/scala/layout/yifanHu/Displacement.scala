/*
 * Moves a node by a force vector scaled by a settable step, under two strategies: a move in
 * proportion to the force, or a move along the force's normalize() result. Each coordinate is
 * written back only when the new value is finite.
 */
package layout.yifanHu

trait Displacement {

  def setStep(step: Float)

  def moveNode(node: Node, forceData: ForceVector)
}

class ProportionalDisplacement(var step: Float) extends Displacement {

  override def setStep(step: Float) = {
    this.step = step
  }

  def assertValue(value: Float): Boolean = {
    !value.isInfinite && !value.isNaN
  }

  override def moveNode(node: Node, forceData: ForceVector): Unit = {
    val displacement = new ForceVector(forceData)
    displacement.multiply(step)
    val x = node.x + displacement.x
    val y = node.y + displacement.y
    // x and y are checked separately, so a NaN or infinite x leaves x unchanged while y may still
    // move.
    if (assertValue(x)) {
      node.setX(x)
    }
    if (assertValue(y)) {
      node.setY(y)
    }
  }
}

class StepDisplacement(var step: Float) extends Displacement {

  override def setStep(step: Float) = {
    this.step = step
  }

  def assertValue(value: Float): Boolean = {
    !value.isInfinite && !value.isNaN
  }

  override def moveNode(node: Node, forceData: ForceVector): Unit = {
    // Unlike ProportionalDisplacement, the force's own size is first replaced by what normalize()
    // returns.
    val displacement = forceData.normalize()
    displacement.multiply(step)
    val x = node.x + displacement.x
    val y = node.y + displacement.y
    if (assertValue(x)) {
      node.setX(x)
    }
    if (assertValue(y)) {
      node.setY(y)
    }
  }
}
