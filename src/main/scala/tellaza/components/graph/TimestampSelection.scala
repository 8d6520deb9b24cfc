/*
 * Lets the user pick a timestamp of the current dynamic graph with a step bar and back and forward
 * buttons. graphUpdated resets the bar to the new graph's timestamp count, and each change of
 * selection goes through updateTimestamp, which pushes the zero-based step to GraphView, the label
 * and Main's timestamp listeners.
 */
package tellaza.components.graph

import java.awt.{Dimension, FlowLayout}
import javax.swing.{JLabel, JPanel}

import algo.DynamicGraph
import com.alee.extended.progress.WebStepProgress
import com.alee.laf.button.WebButton
import tellaza.Main
import tellaza.components.listeners.GraphUpdateListener
import utils.Icon
import utils.SwingEvents._

object TimestampSelection extends JPanel (new FlowLayout(FlowLayout.RIGHT)) with GraphUpdateListener {

  var curDynamicGraph: Option[DynamicGraph] = None

  /**
   * Must run before any selection change, since updateTimestamp reads curDynamicGraph with get and
   * throws while it is None.
   */
  override def graphUpdated(g: DynamicGraph): Unit = {
    curDynamicGraph = Option(g)
    timestamp.setStepsAmount(g.nbTimestamps)
    timestamp.setSelectedStep(0)
    timestampLabel.setText(s"Timestamp 1 ")
  }

  val timestamp = new WebStepProgress(0)
  timestamp.setMinimumSize(new Dimension(800, 600))
  val timestampNext = new WebButton(Icon.get("control_play"))
  timestampNext.setUndecorated(true)
  timestampNext.onClick(e => if (timestamp.getSelectedStep != timestamp.getStepsAmount) {
    timestamp.setSelectedStep(timestamp.getSelectedStep + 1)
    updateTimestamp
  })
  val timestampPrev = new WebButton(Icon.get("control_back"))
  timestampPrev.setUndecorated(true)
  timestampPrev.onClick(e => if (timestamp.getSelectedStep != 0) {
    timestamp.setSelectedStep(timestamp.getSelectedStep - 1)
    updateTimestamp
  })
  timestamp.onClick(e => updateTimestamp)
  timestamp.onRelease(e => updateTimestamp)
  timestamp.onDrag(e => updateTimestamp)
  timestamp.setShowLabels(false)

  /**
   * The label is one-based while the stored index is zero-based: selecting step 2 sets
   * GraphView.curTimestamp to 2 and shows "Timestamp 3". Listeners are notified before GraphView
   * repaints.
   */
  def updateTimestamp: Unit = {
    val curTimestamp = timestamp.getSelectedStep
    GraphView.curTimestamp = curTimestamp
    timestampLabel.setText(s"Timestamp ${curTimestamp + 1} ")
    Main.timestampUpdateListeners.foreach(listener => listener.timestampUpdated(curTimestamp, curDynamicGraph.get))
    GraphView.repaint()
  }

  val timestampLabel = new JLabel("")

  add(timestamp)
  add(timestampLabel)
  add(timestampPrev)
  add(timestampNext)

}
