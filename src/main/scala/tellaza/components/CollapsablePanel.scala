/*
 * Builds a panel with a titled header bar and a chevron button that animate a body of stacked
 * components open or shut. Clicking the header or the button calls setCollapsed with the inverse
 * of the body's current visibility. setCollapsed picks a start height and direction, then starts a
 * 10 ms Swing timer. actionPerformed, the timer's listener, steps the body's preferred height by
 * delta pixels until a limit is reached. save and load persist the body's visibility under a key
 * built from the label.
 */
package tellaza.components

import java.awt.event.{ActionEvent, ActionListener}
import java.awt.{BorderLayout, Component, Dimension}

import com.alee.laf.button.WebButton
import gui.components.{TitledSeparator, Savable, SavableManager}
import javax.swing.{BoxLayout, JPanel, Timer}
import utils.Icon
import utils.SwingEvents._

class CollapsablePanel(label : String) extends JPanel(new BorderLayout()) with Savable with ActionListener {
  val iconDown = Icon.get("chevron-down-16")
  val iconUp = Icon.get("chevron-up-16")

  val header = new JPanel(new BorderLayout())
  header.add(new TitledSeparator(label), BorderLayout.CENTER)

  val collapseButton = new WebButton(iconUp)
  collapseButton.setUndecorated(true)

  // These closures read componentPanel only when clicked, after construction has finished.
  header.onClick(e => setCollapsed(!componentPanel.isVisible))
  collapseButton.onClick(e => setCollapsed(!componentPanel.isVisible))

  var from = 0
  var to = 0
  var delta = 10
  var maxHeight = 0

  // Animation step: shrinks or grows the component panel by delta pixels per tick
  override def actionPerformed(e: ActionEvent): Unit = {
    // to == 0 means shrink; any other value means grow. Growth is capped at maxHeight, not at to.
    // With maxHeight 200 and delta 10, shrinking from 170 takes 17 ticks, and growing from 0 takes
    // 20.
    if (to == 0) {
      curHeight -= delta
      curHeight = math.max(0, curHeight)

      if (curHeight == 0) {
        myTimer.stop()
        // The body is hidden only once it reaches zero height, so the shrink stays visible while
        // it runs.
        componentPanel.setVisible(false)
      }
    } else {
      curHeight += delta
      curHeight = math.min(curHeight, maxHeight)

      if (curHeight == maxHeight) {
        myTimer.stop()
      }
    }

    componentPanel.setPreferredSize(new Dimension(0, curHeight))
    revalidate()
  }

  val myTimer = new Timer(10, this)

  header.add(collapseButton, BorderLayout.EAST)
  add(header, BorderLayout.NORTH)

  /**
   * A false argument shrinks from maxHeight-30 to zero. A true argument grows from zero to
   * maxHeight. The body is made visible first so getHeight measures it, and maxHeight keeps the
   * largest height seen.
   */
  def setCollapsed(isCollapsed : Boolean): Unit = {
    collapseButton.setIcon(if (isCollapsed) iconUp else iconDown)

    componentPanel.setVisible(true)
    maxHeight = math.max(maxHeight, componentPanel.getHeight)

    if (!isCollapsed) {
      from = maxHeight-30
      to = 0
    } else {
      from = 0
      to = maxHeight-30
    }
    curHeight = from
    myTimer.start()
  }

  val componentPanel = new JPanel()
  componentPanel.setLayout(new BoxLayout(componentPanel, BoxLayout.Y_AXIS))
  add(componentPanel, BorderLayout.CENTER)

  def addComponent(component : Component): Unit = componentPanel.add(component)

  var curHeight = 0

  override def save(): Unit = SavableManager.save("isCollapsed." + label, componentPanel.isVisible)
  override def load(): Unit = {
    // If nothing is stored, the body defaults to visible.
    val isVisible = SavableManager.load("isCollapsed." + label, true)
    componentPanel.setVisible(isVisible)
    collapseButton.setIcon(if (isVisible) iconUp else iconDown)
  }
}
