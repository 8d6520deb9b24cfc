/*
 * Defines the fixed, named and coloured kinds of vertex event, and gathers all six in one array.
 */
package tellaza.components.graph

import java.awt.Color

object VertexEvents {

  val createVertex = VertexEvent("Created", Color.cyan)
  val removeVertex = VertexEvent("Removed", Color.red)
  val attributesUpdated = VertexEvent("Attributes updated", Color.orange)

  val singleTimestamp = VertexEvent("Single timestamp", Color.blue)
  val noChanges = VertexEvent("No changes", Color.white)
  val leaderForCommunitySplit = VertexEvent("Community split leader", Color.magenta)

  /**
   * Lists noChanges first, unlike the order of the declarations above.
   */
  val allProperties = Array[VertexEvent](
    noChanges, createVertex, removeVertex, attributesUpdated, singleTimestamp, leaderForCommunitySplit
  )
}

case class VertexEvent(name: String, color: Color)
