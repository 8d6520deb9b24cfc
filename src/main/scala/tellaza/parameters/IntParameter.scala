/*
 * Wraps an integer range in a SpinSlider built from name, bounds, default and description; save,
 * load and setEnabled do nothing.
 */
package tellaza.parameters

import algo._
import gui.components.SpinSlider

class IntParameter(name: String, var description: String, minValue: Int, maxValue: Int,
                   defaultValue: Int, step: Int) extends Parameter {

  def save(parameters: GeneratorParameters) = {
  }

  def load(parameters: GeneratorParameters) = {
  }

  def setEnabled(isEnabled: Boolean) = {

  }

  val component = new SpinSlider(name, minValue, maxValue, defaultValue, help = description)
}
