package tellaza.components.graph

import java.awt.FlowLayout
import java.awt.geom.Point2D
import javax.swing.JPanel
import com.alee.laf.button.WebButton
import com.alee.laf.combobox.WebComboBox
import com.alee.laf.label.WebLabel
import com.alee.managers.tooltip.TooltipManager
import com.alee.managers.language.data.TooltipWay
import edu.uci.ics.jung.algorithms.layout.{FRLayout, ISOMLayout, KKLayout, Layout, StaticLayout}
import org.apache.commons.collections15.Transformer
import tellaza.components.listeners.{GraphUpdateListener, TimestampUpdateListener}
import tellaza.components.CollapsablePanel
import algo.DynamicGraph
import gui.components.{Savable, SavableManager}
import tellaza.layout.PlotLayout
import utils.Icon
import utils.SwingEvents._

object GraphLayoutOption extends CollapsablePanel("Layout") with GraphUpdateListener with TimestampUpdateListener
  with Savable {

  /**
   * Returns the layout currently selected by the user in the `layouts` combo box.
   *
   * @return the selected layout
   */
  def getSelectedLayout(): Layout[Int,Int] = layouts.getSelectedItem match {
    // PlotLayoutOption is also a GraphLayout, so its timestamp-based getInstance is used here.
    case g:GraphLayout => g.getInstance()
    // Any selection that is not a GraphLayout, such as null, falls back to plotXY, which is not
    // offered in the combo box.
    case _ => GraphLayoutOption.plotXY.getInstance()
  }

  /**
   * A new graph has been loaded, reset all instance such as the ISOMLayout instance, which need to restart from the
   * new graph.
   */
  override def graphUpdated(g: DynamicGraph): Unit = {
    allLayouts.foreach(_.setGraphUpdated())
  }

  override def timestampUpdated(t: Int, g: DynamicGraph): Unit = {
    // Only the plot layout changes with time. The other layouts keep their instance across
    // timestamps.
    if (layouts.getSelectedItem == plotLayout) {
      GraphView.viewer.setGraphLayout(plotLayout.plotLayoutManager.getLayoutForTimestamp(t))
    }
  }

  /** Different supported layouts */
  val plotXY = GraphLayout("PlotXY", classOf[PlotLayout])
  val fruchtermanReingold = GraphLayout("Fruchterman-Reingold", classOf[FRLayout[_, _]])
  val kamadaKawai = GraphLayout("Kamada-Kawai", classOf[KKLayout[_, _]])
  val selfOrganizingMap = GraphLayout("Self Organizing Map", classOf[ISOMLayout[_, _]])
  val plotLayout = new PlotLayoutOption

  /**
   * This order sets the combo box indices that are saved as selectedLayoutIdx. Reordering it
   * changes which layout a saved index restores.
   */
  val allLayouts = Array(fruchtermanReingold, kamadaKawai, selfOrganizingMap, plotLayout)
  val layouts = new WebComboBox(allLayouts.asInstanceOf[Array[Object]])

  /** The button used to stop the graph from moving */
  val stopLayout = new WebButton(Icon.get("cross"))
  TooltipManager.addTooltip(stopLayout, "Stop computing the layout", TooltipWay.down, 0)

  // Events

  layouts.onAction(e => updateLayout())
  stopLayout.onAction(e => {
    // The frozen layout takes its positions and size from the current layout but does no
    // iterations, so the graph stops moving.
    val curLayout = getSelectedLayout
    val staticLayout: StaticLayout[Int, Int] = new StaticLayout[Int, Int](GraphView.jungGraph,
      new Transformer[Int,Point2D] {
        override def transform(v: Int) = curLayout.transform(v)
      }
      , curLayout.getSize)
    GraphView.viewer.setGraphLayout(staticLayout)
  })

  /**
   * Updates the graph layout.
   */
  def updateLayout(): Unit = {
    // Nothing can be laid out before a graph is loaded.
    if (GraphView.jungGraph != null) {
      // Creating a layout can take a while, so it runs off the event thread. One thread at a time
      // reads the selection and sets it, so the last one to run applies the latest selection.
      new Thread(new Runnable() {
        override def run(): Unit = GraphLayoutOption.synchronized {
          GraphView.viewer.setGraphLayout(GraphLayoutOption.getSelectedLayout)
        }
      }).start

      GraphView.repaint()
    }
  }

  // Panel
  val layoutSelectionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT))
  layoutSelectionPanel.add(new WebLabel("Layout:"))
  layoutSelectionPanel.add(layouts)
  layoutSelectionPanel.add(stopLayout)
  addComponent(layoutSelectionPanel)

  override def save(): Unit = {
    super.save()
    SavableManager.save("selectedLayoutIdx", layouts.getSelectedIndex)
  }

  override def load(): Unit = {
    super.load()
    // Index 0, Fruchterman-Reingold, is used when nothing has been saved.
    layouts.setSelectedIndex(SavableManager.load("selectedLayoutIdx", 0))
  }
}
