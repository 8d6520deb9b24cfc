/*
 * Every implementing instance registers itself with Main on construction.
 */
package tellaza.components.listeners

import algo.DynamicGraph
import tellaza.Main

trait GraphUpdateListener {
  Main.addGraphUpdateListeners(this)

  def graphUpdated(g: DynamicGraph)
}
