/*
 * Adds handler methods to any AWT Component through an implicit conversion; each method wraps a
 * Scala function in the matching Swing or AWT listener and registers it on the component. Each
 * call adds another listener and none is ever removed, so calling a handler twice on one component
 * runs the function twice per event.
 */
package utils

import java.awt.Component
import java.awt.event._
import javax.swing.{AbstractButton, JComboBox}
import com.alee.extended.button.WebSwitch
import scala.language.implicitConversions

/**
 * Gives Swing components handlers taking a function: each call registers a listener that runs it.
 */
object SwingEvents {

  class Actionable(component: Component) {

    /** On buttons, check boxes, radio buttons, combo boxes and switches. */
    def onAction(f: ActionEvent => Unit): Unit = {
      val listener = new ActionListener { def actionPerformed(e: ActionEvent): Unit = f(e) }
      // The match has no default case, so onAction on a component that is none of these three
      // kinds throws a MatchError. Combo boxes and the switch are listed on their own because they
      // are not AbstractButtons.
      component match {
        case button: AbstractButton => button.addActionListener(listener)
        case comboBox: JComboBox[_] => comboBox.addActionListener(listener)
        case switch: WebSwitch => switch.addActionListener(listener)
      }
    }

    def onClick(f: MouseEvent => Unit): Unit =
      component.addMouseListener(new MouseAdapter { override def mouseClicked(e: MouseEvent): Unit = f(e) })

    def onRelease(f: MouseEvent => Unit): Unit =
      component.addMouseListener(new MouseAdapter { override def mouseReleased(e: MouseEvent): Unit = f(e) })

    /**
     * Drag and move events reach only motion listeners, so onDrag and onMove register through
     * addMouseMotionListener; MouseAdapter implements that interface as well as the wheel
     * listener.
     */
    def onDrag(f: MouseEvent => Unit): Unit =
      component.addMouseMotionListener(new MouseAdapter { override def mouseDragged(e: MouseEvent): Unit = f(e) })

    def onMove(f: MouseEvent => Unit): Unit =
      component.addMouseMotionListener(new MouseAdapter { override def mouseMoved(e: MouseEvent): Unit = f(e) })

    def onMouseWheelMove(f: MouseWheelEvent => Unit): Unit =
      component.addMouseWheelListener(new MouseAdapter { override def mouseWheelMoved(e: MouseWheelEvent): Unit = f(e) })
  }

  /**
   * With SwingEvents._ imported, any Component gets these methods, as in button.onAction(e =>
   * ...). A fresh Actionable is built at each conversion and holds only the component.
   */
  implicit def convertToActionable(component: Component): Actionable = new Actionable(component)
}
