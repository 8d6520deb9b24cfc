/*
 * A generator setting that saves to and loads from GeneratorParameters and can be toggled.
 */
package tellaza.parameters

import algo._

trait Parameter {
  var description: String

  def save(parameters: GeneratorParameters): Unit

  def load(parameters: GeneratorParameters): Unit

  def setEnabled(isEnabled: Boolean): Unit
}
