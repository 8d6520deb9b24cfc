package gui.graph

import java.awt.BorderLayout
import javax.swing.JPanel

/**
 * The "GraphLayout" panel: the layout options above the graph view.
 */
object GraphLayoutPanel extends JPanel(new BorderLayout) {
  add(GraphOptions, BorderLayout.NORTH)
  add(GraphView, BorderLayout.CENTER)
}
