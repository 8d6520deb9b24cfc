/*
 * Builds the graph view's toolbar panel: a combo box of JUNG layouts, a stop button, and
 * checkboxes whose changes repaint GraphView. Choosing a layout creates it by reflection over
 * GraphView.jungGraph, then starts a background thread. That thread installs the layout in the
 * viewer and, for iterative layouts, polls until the layout is done, stopped or replaced. The
 * Swing thread and the worker share two volatile fields, doComputeLayout and latestLayout.
 */
package gui.graph

import java.awt.{BorderLayout, FlowLayout}
import java.awt.event.{ActionEvent, MouseEvent}
import javax.swing.JPanel

import com.alee.extended.progress.WebStepProgress
import com.alee.laf.button.WebButton
import com.alee.laf.checkbox.WebCheckBox
import com.alee.laf.combobox.WebComboBox
import com.alee.laf.label.WebLabel
import com.alee.managers.tooltip.TooltipManager
import com.alee.managers.language.data.TooltipWay
import edu.uci.ics.jung.algorithms.layout._
import edu.uci.ics.jung.algorithms.util.IterativeContext
import edu.uci.ics.jung.graph.Graph
import org.apache.commons.collections15.Transformer
import utils.Icon
import utils.SwingEvents._

object GraphLayouts {
  // To add a new layout: add it here and in the "allLayouts" array
  val plotXY = GraphLayout("PlotXY", classOf[PlotLayout])
  val fruchtermanReingold = GraphLayout("Fruchterman-Reingold", classOf[FRLayout[Int, Int]])
  val kamadaKawai = GraphLayout("Kamada-Kawai", classOf[KKLayout[Int, Int]])
  val selfOrganizingMap = GraphLayout("Self Organizing Map", classOf[ISOMLayout[Int, Int]])

  /**
   * The order here is the combo box order, so plotXY is the item selected at start.
   */
  val allLayouts: Array[Object] = Array(plotXY, fruchtermanReingold, kamadaKawai, selfOrganizingMap)
}

case class GraphLayout(label: String, layoutClass: Class[_]) {
  /**
   * The combo box shows each entry through toString, so it displays the label.
   */
  override def toString = label
}

object GraphOptions extends JPanel(new BorderLayout) {
  /**
   * The class must declare a constructor taking exactly one Graph; otherwise
   * getDeclaredConstructor throws NoSuchMethodException.
   */
  def getLayoutFor(layoutClass: Class[_], graph: Graph[Int, Int]): Layout[Int, Int] = {
    val gLayout = layoutClass.getDeclaredConstructor(classOf[Graph[Int, Int]]).newInstance(graph).asInstanceOf[Layout[Int, Int]]

    if(gLayout.isInstanceOf[FRLayout[_, _]]) {
      val l = gLayout.asInstanceOf[FRLayout[Int, Int]]
      l.setAttractionMultiplier(0.08)
      l.setRepulsionMultiplier(0.3)
    }

    gLayout
  }

  /**
   * Any selection that is not a GraphLayout, such as null, falls back to PlotXY.
   */
  def getSelectedLayout(): Layout[Int, Int] = layouts.getSelectedItem match {
    case l: GraphLayout => getLayoutFor(l.layoutClass, GraphView.jungGraph)
    case _ => getLayoutFor(GraphLayouts.plotXY.layoutClass, GraphView.jungGraph)
  }

  /**
   * The stop button clears this flag, and the worker sets it back to true when its layout ends.
   */
  @volatile var doComputeLayout = true
  /** The layout of the latest selection: the thread computing an older one stops polling. */
  @volatile var latestLayout: Layout[Int, Int] = _

  def updateLayout() {
    val curLayout = getSelectedLayout()
    // This is set before the thread starts, so an older worker's poll sees that its layout has
    // been replaced.
    latestLayout = curLayout

    new Thread(new Runnable() { def run() {
      stopLayout.setVisible(true)

      GraphView.viewer.setGraphLayout(curLayout)

      curLayout match {
        // Polls every 500 ms until the layout reports done, the stop button clears
        // doComputeLayout or another selection replaces it.
        case l: IterativeContext => while(!l.done() && doComputeLayout && (latestLayout eq curLayout)) Thread.sleep(500)

        // A replaced layout leaves the stop flag and the button to the thread of the newer one.
        if (!(latestLayout eq curLayout)) return

        // If we stopped the calculation, we freeze the current positions with a new StaticLayout
        if(!doComputeLayout) {
          // Positions are read from curLayout when StaticLayout asks for them, which freezes the
          // point reached when polling stopped.
          val transformer = new Transformer[Int, java.awt.geom.Point2D] {
            def transform(v: Int) = curLayout.transform(v)
          }

          val staticLayout = new StaticLayout(GraphView.jungGraph, transformer, curLayout.getSize())

          GraphView.viewer.setGraphLayout(staticLayout)
        }
        case _ =>
      }

      // Resetting the flag lets the next selected layout compute again.
      doComputeLayout = true
      stopLayout.setVisible(false)
    }}).start

    // This repaint runs at once and does not wait for the worker.
    GraphView.repaint()
  }

  val layoutLabel = new WebLabel("Layout:")

  val layouts = new WebComboBox(GraphLayouts.allLayouts)
  // Each selection change starts a new worker thread.
  layouts onAction { (_: ActionEvent) => updateLayout() }
  val stopLayout = new WebButton(Icon.get("cross"))
  stopLayout.setVisible(false)
  TooltipManager.addTooltip(stopLayout, "Stop computing the layout", TooltipWay.down, 0)
  // This only clears the flag, so the worker notices it within one 500 ms poll.
  stopLayout onAction { (_: ActionEvent) => doComputeLayout = false }
  val toggleEdgeDisplay = new WebCheckBox("Display Edges")
  toggleEdgeDisplay onAction { (_: ActionEvent) => GraphView.repaint() }

  val step = new WebStepProgress(4)
  step.onClick( (_: MouseEvent) => GraphView.repaint() )
  step.onRelease( (_: MouseEvent) => GraphView.repaint() )
  step.onDrag( (_: MouseEvent) => GraphView.repaint() )

  val onlyCurrentStep = new WebCheckBox("Current")
  onlyCurrentStep onAction { (_: ActionEvent) => GraphView.repaint() }
  val showRepresentatives = new WebCheckBox("Representatives")
  showRepresentatives onAction { (_: ActionEvent) => GraphView.repaint() }
  val highlightBetweenEdges = new WebCheckBox("Highlight between vertices")
  highlightBetweenEdges onAction { (_: ActionEvent) => GraphView.repaint() }

  val leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT))
  leftPanel.add(layoutLabel)
  leftPanel.add(layouts)
  leftPanel.add(stopLayout)
  leftPanel.add(toggleEdgeDisplay)
  leftPanel.add(highlightBetweenEdges)

  // With no constraint given, BorderLayout places the panel in its center.
  add(leftPanel)
}
