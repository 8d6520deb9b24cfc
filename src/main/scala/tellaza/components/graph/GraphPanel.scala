/*
 * Builds a single shared Swing panel with a timestamp selector above a horizontal split of the
 * graph view and a column of option controls, and saves and restores the split's divider position
 * through SavableManager.
 */
package tellaza.components.graph

import tellaza.components.{ VerticalLayout }
import gui.components.{ SavableManager, Savable }

import javax.swing.{ JPanel, JSplitPane }
import java.awt.BorderLayout

object GraphPanel extends JPanel(new BorderLayout) with Savable {
  val optionPanel = new JPanel(new VerticalLayout(5, 3, 1))
  optionPanel.add(GraphViewOption)
  optionPanel.add(GraphLayoutOption)
  optionPanel.add(VertexSizeOption)
  optionPanel.add(SelectVerticesOption)
  
  /**
   * The graph view sits on the left and the options on the right.
   */
  val splitPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, GraphView, optionPanel)
  
  add(TimestampSelection, BorderLayout.NORTH)
  add(splitPanel, BorderLayout.CENTER)
  
  override def save() = {
    SavableManager.save("graphPanelSplitPosition", splitPanel.getDividerLocation)
  }
  
  override def load() = {
    // Uses the same key that save writes, and falls back to 250 when no position has been saved
    // yet.
    splitPanel.setDividerLocation(SavableManager.load[Int]("graphPanelSplitPosition", 250))
  }
}
