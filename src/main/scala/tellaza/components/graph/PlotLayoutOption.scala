package tellaza.components.graph

import edu.uci.ics.jung.algorithms.layout.Layout
import tellaza.components.graph.layouts.PlotLayoutManager
import tellaza.layout.PlotLayout

/**
 * Variant of a normal GraphLayout where the layout instance depend on the current timestamp.
 */
class PlotLayoutOption extends GraphLayout("Plot Layout", classOf[PlotLayout]) {
  /** The instance of PlotLayout per graph timestamp. */
  var plotLayoutManager = new PlotLayoutManager

  /**
   * The cached instance is skipped: the manager supplies the layout for each timestamp.
   */
  override def getInstance(): Layout[Int,Int] = plotLayoutManager.getLayoutForTimestamp()
}
