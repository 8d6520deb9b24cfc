package tellaza.components.graph.layouts

import algo.DynamicGraph

import tellaza.components.listeners._

/**
  * Builds one layout per timestamp when the graph changes and
  * provides the layout for the current or a given timestamp.
  */
class PlotLayoutManager extends TimestampUpdateListener 
                        with GraphUpdateListener {

  var curTimestamp: Int = 0
  var curDynamicGraph: Option[DynamicGraph] = None

  var minAttrs: Array[Double] = Array.empty
  var maxAttrs: Array[Double] = Array.empty

  var layouts: Array[PlotLayout] = Array.empty

  def timestampUpdated(timestamp: Int, g: DynamicGraph) {
    curTimestamp = timestamp
    curDynamicGraph = Option(g)
  }

  def graphUpdated(g: DynamicGraph) {
    // Restarting at 0 keeps curTimestamp inside the new layouts array.
    curTimestamp = 0
    curDynamicGraph = Option(g)

    // Minimum and maximum of each attribute over all timestamps
    val nbAttributes = g.nbAttributes
    // Extreme seeds let the first value replace them; with no vertices they stay at these
    // extremes.
    minAttrs = Array.fill(nbAttributes){ Double.MaxValue }
    maxAttrs = Array.fill(nbAttributes){ Double.MinValue }

    g.graphs.foreach { graph =>
      graph.vertices.foreach { v =>
        for (i <- 0 until nbAttributes) {
          minAttrs(i) = math.min(minAttrs(i), graph.attr(v)(i))
          maxAttrs(i) = math.max(maxAttrs(i), graph.attr(v)(i))
        }
      }
    }
    // Built after the bounds are known; every layout reads them from this shared manager.
    layouts = (0 until g.nbTimestamps).toArray.map(i =>
      new PlotLayout(g.graphs(i), this)
    )
  }

  /**
   * curTimestamp must be below nbTimestamps, or the lookup throws.
   */
  def getLayoutForTimestamp(): PlotLayout = layouts(curTimestamp)
  def getLayoutForTimestamp(timestamp: Int): PlotLayout =
    layouts(timestamp)
}
