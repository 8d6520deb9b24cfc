/*
 * Every implementing instance registers itself with Main on construction.
 */
package tellaza.components.listeners

import algo.DynamicGraph
import tellaza.Main

trait TimestampUpdateListener {
  Main.addTimestampUpdateListeners(this)

  def timestampUpdated(timestamp: Int, graph: DynamicGraph)
}
