package tellaza.components.graph

import com.alee.laf.combobox.WebComboBox
import gui.components._
import algo.Graph
import algo.DynamicGraph
import utils.SwingEvents._
import tellaza.components._
import tellaza.components.listeners._

/**
 * Provides various size functions for vertices based on graph measures.
 */
object VertexSizeOption extends CollapsablePanel("Vertex Size") with TimestampUpdateListener with GraphUpdateListener {
  // Different measures of vertices
  val degreeVertexMeasure = new VertexMeasure("Degree",
    (v: Int, g: Graph, dg: DynamicGraph) => g.degree(v).toDouble)
  val constantVertexMeasure = new VertexMeasure("Constant",
    (v: Int, g: Graph, dg: DynamicGraph) => 1.0)
  val wthDegreeVertexMeasure = new VertexMeasure("Wth. Degree",
    (v: Int, g: Graph, dg: DynamicGraph) => g.withinDegree(v).toDouble)
  val btwDegreeVertexMeasure = new VertexMeasure("Btw. Degree",
    (v: Int, g: Graph, dg: DynamicGraph) => g.betweenDegree(v).toDouble)
  val ageMeasure = new VertexMeasure("Age", (v: Int, g: Graph, dg: DynamicGraph) => {
    // Special measure that sizes vertices w.r.t. how long they have been present in the graph: the older, the bigger
    var age = 0
    var timestamp = curTimestamp
    // Counts consecutive snapshots going back from curTimestamp that contain v, including the
    // current one. For example, with v present at timestamps 3, 4 and 5 and curTimestamp 5, age is
    // 3. The loop stops after graphs(0).
    while (timestamp != -1 && dg.graphs(timestamp).graph.keySet.contains(v)) {
      timestamp -= 1
      age += 1
    }
    age.toDouble
  }
  )
  /**
   * Order of the combo box entries; the first one is selected initially.
   */
  val vertexMeasures = Array(constantVertexMeasure, degreeVertexMeasure,
    wthDegreeVertexMeasure, btwDegreeVertexMeasure, ageMeasure)

  // Current timestamp
  var curTimestamp = 0
  // Current graph
  var curGraph: Option[Graph] = None
  // Current dynamic graph
  var curDynamicGraph: Option[DynamicGraph] = None
  // Minimum and maximum values of the vertex measure
  var minVertexMeasure = Double.MaxValue
  var maxVertexMeasure = Double.MinValue

  // Minimum vertex size
  val minVertexSize = new SpinSlider("Min Size: ", 0, 100, 1, 1, "Minimum size of the vertices")
  minVertexSize.onChange { e =>
    // Keeps min size at or below max size.
    if (minVertexSize.value > maxVertexSize.value) maxVertexSize.setValue(minVertexSize.value)
    GraphView.repaint()
  }

  // Maximum vertex size
  val maxVertexSize = new SpinSlider("Max Size: ", 0, 100, 1, 1, "Maximum size of the vertices")
  maxVertexSize.onChange { e =>
    if (maxVertexSize.value < minVertexSize.value) minVertexSize.setValue(maxVertexSize.value)
    GraphView.repaint()
  }

  // Define a combo box to choose the way the vertices should be sized
  val relativeToComponent = new WebComboBox(vertexMeasures.asInstanceOf[Array[AnyRef]])
  var curVertexMeasure = relativeToComponent.getSelectedItem.asInstanceOf[VertexMeasure]
  relativeToComponent.onAction { e =>
    updateMinMaxVertexMeasure
    GraphView.repaint()
  }

  // Include components
  addComponent(relativeToComponent)
  addComponent(minVertexSize)
  addComponent(maxVertexSize)

  // Listen to changes in the current time
  override def timestampUpdated(timestamp: Int, g: DynamicGraph) {
    curTimestamp = timestamp
    curDynamicGraph = Option(g)
    curGraph = Option(g.graphs(curTimestamp))
    updateMinMaxVertexMeasure
  }

  // Listen to changes in the graph
  override def graphUpdated(g: DynamicGraph) {
    // A new graph restarts at timestamp 0.
    timestampUpdated(0, g)
  }

  /** Update the minimum and maximum values for the vertex measure. */
  def updateMinMaxVertexMeasure() {
    // Start at the opposite extremes so that the first vertex sets both bounds.
    minVertexMeasure = Double.MaxValue
    maxVertexMeasure = Double.MinValue
    curVertexMeasure = relativeToComponent.getSelectedItem.asInstanceOf[VertexMeasure]
    for (g <- curGraph) {
      for (v <- g.vertices) {
        // curDynamicGraph is set together with curGraph in timestampUpdated, so get succeeds
        // whenever curGraph is defined.
        val m = curVertexMeasure.f(v, g, curDynamicGraph.get)
        minVertexMeasure = math.min(minVertexMeasure, m)
        maxVertexMeasure = math.max(maxVertexMeasure, m)
      }
    }
  }

  /**
   * @return The size of the given vertex */
  def getVertexSize(v: Int) = {
    // Fixed size used before any graph has been received.
    if (!curGraph.isDefined) 10
    else {
      // Linear map of the measure range onto [min size, max size]. For example, with sizes 5..25,
      // measures 2..10 and m=6, the size is 5 + 20*4/8 = 15.
      val m = curVertexMeasure.f(v, curGraph.get, curDynamicGraph.get)
      // When every vertex has the same measure (always for Constant), the range is zero, so the
      // minimum size is used instead of dividing by zero.
      if (maxVertexMeasure - minVertexMeasure == 0) minVertexSize.value.toInt
      else (minVertexSize.value + (maxVertexSize.value - minVertexSize.value) *
        (m - minVertexMeasure) / (maxVertexMeasure - minVertexMeasure)).toInt
    }
  }
}

/**
 * A measure for the size of a vertex.
 * @param f The measure function. The first Int argument is the vertex id */
class VertexMeasure(name: String, val f: (Int, Graph, DynamicGraph) => Double) {
  override def toString() = name
}
