/*
 * A labelled numeric spinner whose value persists through SavableManager, keyed by its label.
 * Constructing it registers it as a Savable, and load and save then round-trip its value. The
 * spinner model holds Doubles, so value casts back to Double. onChange attaches a new listener on
 * each call.
 */
package gui.components

import com.alee.managers.tooltip.TooltipManager
import com.alee.managers.language.data.TooltipWay
import com.alee.extended.label.WebHotkeyLabel
import java.awt.Dimension
import java.awt.BorderLayout
import javax.swing.JPanel
import javax.swing.JSpinner
import javax.swing.SpinnerNumberModel
import javax.swing.event.ChangeListener
import javax.swing.event.ChangeEvent

case class SliderDescriptor(min: Int, max: Int, default: Int, step: Int, val sliderMapping: Int => Double)

class SpinSlider(val label: String, min: Double, max: Double, val default: Double, step: Double = 1, help: String = "") extends JPanel(new BorderLayout) with Savable {
  val name = new WebHotkeyLabel(label)
  // The tooltip is added only when help text is given.
  if (!help.isEmpty)
    TooltipManager.addTooltip(name, help, TooltipWay.down, 0)

  val model = new SpinnerNumberModel(default, min, max, step)
  val spinner = new JSpinner(model)
  
  // Spinners whose maximum is exactly 1.0 get a fixed preferred size of 70 by 27.
  if(max == 1.0)
    spinner setPreferredSize new Dimension(70, 27)
  
  add(name, BorderLayout.WEST)
  add(spinner, BorderLayout.EAST)

  def setEditable(isEnabled: Boolean) {
    spinner setEnabled isEnabled;
  }
  def setValue(v: Double) { model.setValue(v) }
  def value = model.getValue.asInstanceOf[Double]

  def onChange(f: ChangeEvent => Unit) {
    spinner addChangeListener new ChangeListener {
      def stateChanged(e: ChangeEvent) = f(e)
    }
  }

  override def save() {
    // The label is the preference key, so two sliders with the same label share one stored value.
    SavableManager.save(label, value)
  }

  override def load() {
    // On a first run nothing is stored yet, so the constructor default comes back.
    setValue(SavableManager.load(label, default))
  }
}
