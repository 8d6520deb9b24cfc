/*
 * A collapsible "Graph View" options panel holding a legend checkbox and four edge-display radio
 * buttons, each of which calls GraphView.repaint when toggled so the graph redraws with the new
 * choice. Through SavableManager, save stores each control's selection under its own key and load
 * restores them, so the panel's state persists.
 */
package tellaza.components.graph

import javax.swing.{ButtonGroup, JRadioButton}

import com.alee.laf.checkbox.WebCheckBox
import gui.components.{Savable, SavableManager}
import tellaza.components.CollapsablePanel

object GraphViewOption extends CollapsablePanel("Graph View") with Savable {

  import utils.SwingEvents._

  val displayLegend = new WebCheckBox("Display Legend")
  displayLegend.onAction(e => GraphView.repaint())

  val displayAllEdges = new JRadioButton("Display all edges")
  displayAllEdges.onClick(e => GraphView.repaint())
  val displayWithinEdges = new JRadioButton("Display within edges")
  displayWithinEdges.onClick(e => GraphView.repaint())
  val displayBetweenEdges = new JRadioButton("Display between edges")
  displayBetweenEdges.onClick(e => GraphView.repaint())
  val displayNoEdges = new JRadioButton("Hide edges")
  displayNoEdges.onClick(e => GraphView.repaint())

  /**
   * Grouping makes the four edge modes mutually exclusive: selecting one clears whichever was
   * selected before.
   */
  val group = new ButtonGroup()
  group.add(displayAllEdges)
  group.add(displayWithinEdges)
  group.add(displayBetweenEdges)
  group.add(displayNoEdges)

  addComponent(displayAllEdges)
  addComponent(displayWithinEdges)
  addComponent(displayBetweenEdges)
  addComponent(displayNoEdges)
  addComponent(displayLegend)

  /**
   * save variables into the Savable manager
   */
  override def save(): Unit = {
    // Runs the parent's save before writing these five keys.
    super.save()
    SavableManager.save("displayLegend", displayLegend.isSelected)
    SavableManager.save("displayAllEdges", displayAllEdges.isSelected)
    SavableManager.save("displayWithinEdges", displayWithinEdges.isSelected)
    SavableManager.save("displayBetweenEdges", displayBetweenEdges.isSelected)
    SavableManager.save("displayNoEdges", displayNoEdges.isSelected)
  }

  /**
   * load variables from the Savable manager
   */
  override def load(): Unit = {
    super.load()
    // With no stored values, the legend is shown and "Display all edges" is the selected mode.
    displayLegend.setSelected(SavableManager.load("displayLegend", true))
    displayAllEdges.setSelected(SavableManager.load("displayAllEdges", true))
    displayWithinEdges.setSelected(SavableManager.load("displayWithinEdges", false))
    displayBetweenEdges.setSelected(SavableManager.load("displayBetweenEdges", false))
    displayNoEdges.setSelected(SavableManager.load("displayNoEdges", false))
  }
}
