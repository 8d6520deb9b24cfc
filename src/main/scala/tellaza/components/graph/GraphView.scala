/*
 * Shows a sequence of graph snapshots in a JUNG viewer by merging every timestamp into one
 * undirected graph and deciding at paint time what is visible for curTimestamp. graphUpdated
 * rebuilds the merged graph, the per-timestamp vertex, edge and colour tables, and a fresh viewer
 * wired with transformers, predicates, mouse plugins and a legend painter. The inner classes read
 * this shared mutable state each time the viewer paints or asks for a tooltip, so changing
 * curTimestamp and repainting switches the shown snapshot without rebuilding anything. saveAsPdf
 * steps curTimestamp through every timestamp and then restores it. The inner classes call
 * curDynamicGraph.get and index the tables by curTimestamp, so graphUpdated must have run first.
 */
package tellaza.components.graph

import java.awt.event.{MouseAdapter, MouseEvent}
import java.awt.geom.Ellipse2D
import java.awt.{BasicStroke, BorderLayout, Color, Dimension, Graphics, Paint, Shape, Stroke}

import algo.DynamicGraph
import edu.uci.ics.jung.algorithms.layout.Layout
import edu.uci.ics.jung.graph.{Graph, UndirectedSparseGraph}
import edu.uci.ics.jung.graph.util.Context
import edu.uci.ics.jung.visualization.VisualizationServer.Paintable
import edu.uci.ics.jung.visualization._
import edu.uci.ics.jung.visualization.control._
import edu.uci.ics.jung.visualization.decorators.EdgeShape
import edu.uci.ics.jung.visualization.renderers.Renderer
import tellaza.components.listeners.GraphUpdateListener
import javax.swing.{JPanel, ToolTipManager}
import org.apache.commons.collections15.{Predicate, Transformer}
import utils.PdfOutput

import scala.collection.mutable
import scala.collection.JavaConversions._

/**
  * Displays the current graph on the screen.
  */
object GraphView extends JPanel(new BorderLayout()) with GraphUpdateListener {

  /** Used for rendering and interaction */
  var viewer: VisualizationViewer[Int, Int] = _
  /**
   * Merged graph holding every vertex and edge from all timestamps; edge ids are Ints numbered
   * from 1 by graphUpdated, and the tooltips and predicates look up edge endpoints here.
   */
  var jungGraph: UndirectedSparseGraph[Int, Int] = _
  var communitiesGraph: Array[UndirectedSparseGraph[Int, Int]] = new Array(0)

  { // Constructor-like block
    setBackground(Color.white)
  }

  /** The current point in time at which the graph is displayed **/
  var curTimestamp = 0
  /** Keeps track of the vertices for every timestamp **/
  var verticesAtTimestamp: mutable.HashMap[Int, mutable.HashSet[Int]] = mutable.HashMap()
  /** Keeps track of the edges for every timestamp **/
  var edgeAtTimestamp: mutable.HashMap[Int, mutable.HashSet[Int]] = mutable.HashMap()
  /** Holds the community color for every vertex at every timestamp **/
  var timestampToVertexToColor: mutable.HashMap[Int, mutable.HashMap[Int, Color]] =
    mutable.HashMap()

  /**
   * Set by graphUpdated; the tooltips, predicates and renderer call .get on it, so they need a
   * graph to have been loaded.
   */
  var curDynamicGraph: Option[DynamicGraph] = None

  /**
    * @return The last timestamp in the current graph
    */
  def lastTimestamps: Int = verticesAtTimestamp.keySet.max

  /**
    * Updates the shown graph in the view. To achieve this a combined/layered graph (jungGraph)
    * with all vertices and edges of all timestamps is created. Furthermore, for easy lookups
    * which vertices/edges occur at which timestamp, additional data structures are created.
    *
    * @param g The graph that now should be displayed
    */
  override def graphUpdated(g: DynamicGraph): Unit = {
    // Option turns a null graph into None.
    curDynamicGraph = Option(g)
    // Back to the first snapshot, since the new graph may have fewer timestamps than the previous
    // one.
    curTimestamp = 0
    // Ids start at 1 because findEdge's missing-edge null unboxes to 0 for Int edges, so 0 must
    // stay free as the "no edge" marker.
    var edgeId = 1

    jungGraph = new UndirectedSparseGraph()

    verticesAtTimestamp.clear()
    edgeAtTimestamp.clear()

    // The position in g.graphs serves as the timestamp, so snapshot t is g.graphs(t) in every
    // lookup below.
    for ((graph, t) <- g.graphs.zipWithIndex) {
      verticesAtTimestamp(t) = mutable.HashSet()
      edgeAtTimestamp(t) = mutable.HashSet()
      timestampToVertexToColor(t) = mutable.HashMap()

      graph.vertices.foreach(v => {
        jungGraph.addVertex(v)
        verticesAtTimestamp(t).add(v)
        // The colour comes through the vertex's community at this timestamp, so one vertex can
        // change colour between snapshots.
        timestampToVertexToColor(t)(v) = g.communityColors(graph.vertexCommunities(v))

        // jungGraph.addEdge throws exceptions for existing edges
        graph(v).foreach(v2 => {
          // On an undirected graph findEdge ignores endpoint order, so each pair gets one id: edge
          // 3–5 first seen at t=0 gets id 1, and when it is met again from vertex 5 or at t=1, id
          // 1 is recorded for that timestamp instead of a new edge.
          val newEdge = jungGraph.findEdge(v, v2)
          if (newEdge == 0) {
            jungGraph.addEdge(edgeId, v, v2)
            edgeAtTimestamp(t).add(edgeId)
            edgeId += 1
          } else {
            edgeAtTimestamp(t).add(newEdge)
          }
        })
      })
    }

    // Color for each vertex
    val vertexPaint = new Transformer[Int, Paint]() {
      // Read at paint time, so a picked vertex turns red and other colours follow curTimestamp
      // without rebuilding the viewer.
      def transform(v: Int): Paint = {
        if (viewer.getPickedVertexState.getPicked.contains(v)) Color.red
        else timestampToVertexToColor(curTimestamp)(v)
      }
    }

    // Alternativ soll nur die Kante angezeigt werden fuer den aktuellen Zeitschritt
    val edgePaint = new Transformer[Int, Paint]() {
      val noColor = new Color(0f, 0f, 0f, 0f)

      def transform(edge: Int): Paint = {
        if (edgeAtTimestamp(curTimestamp).contains(edge))
          Color.black
        else
          noColor
      }
    }

    // Picking mode lets clicks select vertices; the plugins added below add rotating, shearing and
    // translating.
    val gm = new DefaultModalGraphMouse()
    gm.setMode(ModalGraphMouse.Mode.PICKING)

    val translatingPlugin = new TranslatingGraphMousePlugin(4)

    val rotatingPlugin = new RotatingGraphMousePlugin()

    val shearingPlugin = new ShearingGraphMousePlugin()

    gm.add(rotatingPlugin)
    gm.add(shearingPlugin)
    gm.add(translatingPlugin)

    // The panel's current size becomes the viewer's preferred size.
    val dim = new Dimension(getWidth, getHeight)
    viewer = new VisualizationViewer[Int, Int](GraphLayoutOption.getSelectedLayout(), dim)
    viewer.setGraphMouse(gm)
    viewer.setBackground(Color.white)
    viewer.getRenderContext.setVertexFillPaintTransformer(vertexPaint)
    viewer.setVertexToolTipTransformer(new VertexTooltip())
    viewer.setEdgeToolTipTransformer(new EdgeTooltip())
    viewer.getRenderContext.setEdgeShapeTransformer(new EdgeShape.Line())
    // These predicates hide vertices and edges that do not exist at curTimestamp or are filtered
    // out by the options.
    viewer.getRenderContext.setVertexIncludePredicate(new VertexDisplayPredicate())
    viewer.getRenderContext.setEdgeIncludePredicate(new EdgeDisplayPredicate())
    viewer.getRenderContext.setEdgeStrokeTransformer(new EdgeStrokeTransformer())
    viewer.getRenderer.setVertexRenderer(new VertexRenderer())

    // Vertiex Groesse
    viewer.getRenderContext.setVertexShapeTransformer(new Transformer[Int, Shape]() {
      // Centred on the origin so the layout position is the middle of the circle.
      def transform(v: Int): Shape = {
        val diameter = VertexSizeOption.getVertexSize(v)
        new Ellipse2D.Double(-diameter / 2, -diameter / 2, diameter, diameter)
      }
    })

    // Needed to draw the legend
    viewer.addPostRenderPaintable(new Paintable {
      // With useTransform false the legend is drawn in screen space and stays at the top left
      // whatever the zoom or pan; its width is the longest property name plus 35 and its height
      // one font line per property plus 15, e.g. 3 properties at font height 15 give 60 pixels;
      // max needs at least one property, since it throws on an empty list.
      def paint(g: Graphics): Unit = {

        if (GraphViewOption.displayLegend.isSelected) {
          val fm = g.getFontMetrics
          val width = VertexEvents.allProperties.map(property => fm.stringWidth(property.name)).max + 35
          val height = fm.getHeight * VertexEvents.allProperties.length + 15
          g.setColor(Color.white)
          g.fillRoundRect(10, 10, width, height, 10, 10)
          g.setColor(Color.black)
          g.drawRoundRect(10, 10, width, height, 10, 10)

          // Each row has a 10×10 swatch at x=20 with the name's baseline at curY+10, level with
          // the swatch's bottom edge.
          var curY = 20
          for (property <- VertexEvents.allProperties) {
            g.setColor(property.color)
            g.fillRect(20, curY, 10, 10)
            g.setColor(Color.black)
            g.drawRect(20, curY, 10, 10)

            g.drawString(property.name, 35, curY + 10)
            curY += fm.getHeight
          }
        }
      }
      def useTransform(): Boolean = {
        false
      }
    })

    viewer.addMouseListener(new MouseAdapter() {
      // A double left-click widens the selection to the whole community of each picked vertex at
      // the current timestamp.
      override def mouseClicked(e: MouseEvent): Unit = {
        if (e.getButton == MouseEvent.BUTTON1 &&
          e.getClickCount >= 2) {
          // Iterate over a copy, since picking modifies the picked set
          viewer.getPickedVertexState.getPicked.toList.foreach(v => {
            val curGraph = g.graphs(curTimestamp)
            val curCom = curGraph.vertexCommunities(v)
            curGraph.partition(curCom).foreach(v2 =>
              viewer.getPickedVertexState.pick(v2, true))
          })
        }
      }
    })

    // Activate tooltips
    ToolTipManager.sharedInstance().setInitialDelay(0)

    // removeAll drops the previous scroll pane, so only the newest viewer is shown.
    val zoomScroll: GraphZoomScrollPane = new GraphZoomScrollPane(viewer)
    removeAll()
    add(zoomScroll, BorderLayout.CENTER)
    repaint()
  }

  /**
   * Writes one PDF per timestamp to out/<path>/graph_<t>.pdf, e.g. path "run" with three snapshots
   * gives graph_0 to graph_2; setting curTimestamp before each export makes the predicates and
   * renderer show that snapshot.
   */
  def saveAsPdf(path: String) = {
    val prevTimestamp = curTimestamp

    // lastTimestamps is the largest key in verticesAtTimestamp, so this needs a loaded graph; max
    // throws on an empty map.
    for (t <- 0 to lastTimestamps) {
      curTimestamp = t
      PdfOutput.createPdf(viewer, "out/" + path + "/graph_" + t +".pdf", Option(viewer.getSize))
    }

    // Restores the timestamp the user was viewing before the export.
    curTimestamp = prevTimestamp
  }

  /** Displays a tooltip for a vertex (show properties of the Graph class) */
  class VertexTooltip extends Transformer[Int, String] {
    def transform(vertex: Int): String = {
      // Values come from the snapshot at curTimestamp; attributes are numbered from 1 and shown
      // with three decimals.
      val curGraph = curDynamicGraph.get.graphs(curTimestamp)

      val attributeValues = curGraph.attr(vertex).zipWithIndex.map { case (attr, i) =>
        "Attr %s: %.3f".format(i+1, attr)
      }.toList

      val attrInfo = List(
        s"<b>Id: $vertex</b>",
        s"Degree: ${curGraph.degree(vertex)}",
        s"Wth. Degree: ${curGraph.withinDegree(vertex)}",
        s"Btw. Degree: ${curGraph.betweenDegree(vertex)}"
      ) ::: attributeValues

      "<html>" + attrInfo.mkString("<br>") + "</html>"
    }
  }

  /** Displays a tooltip for an edge (show properties of the Graph class) */
  class EdgeTooltip extends Transformer[Int, String] {
    def transform(edgeId: Int): String = {
      // Endpoints come from the merged graph, the only place edge ids exist; distance and
      // community come from the current snapshot.
      val v1 = jungGraph.getEndpoints(edgeId).getFirst
      val v2 = jungGraph.getEndpoints(edgeId).getSecond

      val curGraph = curDynamicGraph.get.graphs(curTimestamp)
      val distance = curGraph.distance(v1, v2)
      val kind = if (curGraph.sameCommunity(v1, v2)) {
        "Within edge"
      } else {
        "Between edge"
      }
      List(
        s"<b>$kind</b>",
        s"From $v1 to $v2",
        "Distance: %.3f".format(distance)
      ).mkString("<html>", "<br>", "</html>")
    }
  }

  /**
    * If the given vertex should be displayed, then the method will return true.
    */
  class VertexDisplayPredicate[V, E] extends Predicate[Context[Graph[V, E], V]] {
    def evaluate(context: Context[Graph[V, E], V]): Boolean = {
      // The viewer's vertices are Ints, so the generic element is cast back to Int.
      val curVertex = context.element.asInstanceOf[Int]

      if (verticesAtTimestamp(curTimestamp).contains(curVertex)) {
        SelectVerticesOption.isVertexDisplayed(curVertex, curDynamicGraph.get.graphs(curTimestamp))
      } else {
        false
      }
    }
  }

  /**
    * If the given edge should be displayed, then the method will return true.
    */
  class EdgeDisplayPredicate[V, E] extends Predicate[Context[Graph[V, E], E]] {
    def evaluate(context: Context[Graph[V, E], E]): Boolean = {
      val edgeId = context.element.asInstanceOf[Int]
      // Edges absent at curTimestamp are hidden; otherwise "all edges" overrides the rest, and
      // within/between is decided by comparing endpoint communities in the current snapshot.
      if (edgeAtTimestamp(curTimestamp).contains(edgeId)) {
        val v1 = jungGraph.getEndpoints(edgeId).getFirst
        val v2 = jungGraph.getEndpoints(edgeId).getSecond

        val curGraph = curDynamicGraph.get.graphs(curTimestamp)
        val isBetweenEdge = curGraph.vertexCommunities(v1) != curGraph.vertexCommunities(v2)
        val displayAllEdges = GraphViewOption.displayAllEdges.isSelected
        val displayWithinEdges = GraphViewOption.displayWithinEdges.isSelected
        val displayBetweenEdges = GraphViewOption.displayBetweenEdges.isSelected

        return displayAllEdges ||
          (displayWithinEdges && !isBetweenEdge) ||
          (displayBetweenEdges && isBetweenEdge)
      }

      false
    }
  }

  /**
    * Defines the stroke which should be uses for an edge.
    */
  class EdgeStrokeTransformer[V, E] extends Transformer[E, Stroke] {
    /**
     * One 2-pixel stroke instance is returned for every edge.
     */
    val stroke = new BasicStroke(2)

    def transform(edge: E): BasicStroke = {
      stroke
    }
  }

  /**
    * Defines how to render a vertex.
    */
  class VertexRenderer extends Renderer.Vertex[Int, Int] {
    /**
     * Repeats the visibility test of VertexDisplayPredicate, since this renderer draws the vertex
     * directly.
     */
    def paintVertex(rc: RenderContext[Int, Int], layout: Layout[Int, Int], vertex: Int): Unit = {
      val curGraph = curDynamicGraph.get.graphs(curTimestamp)

      val displayVertex = if (verticesAtTimestamp(curTimestamp).contains(vertex)) {
        SelectVerticesOption.isVertexDisplayed(vertex, curGraph)
      } else {
        false
      }

      if (displayVertex) {
        val graphicsContext = rc.getGraphicsContext
        // Converts the vertex's layout position into view coordinates so drawing follows zoom and
        // pan.
        val center = rc.getMultiLayerTransformer.transform(Layer.LAYOUT, layout.transform(vertex))
        val x = center.getX
        val y = center.getY

        val diameter = VertexSizeOption.getVertexSize(vertex)

        // Draw the vertex events (triggers)
        if (GraphViewOption.displayLegend.isSelected) {
          val events = curGraph.vertexEvents(vertex)
          // Each event adds 6 to the outer diameter and each ring is drawn 6 smaller, leaving a
          // 3-pixel band per event: diameter 20 with two events draws circles of 32 and 26 before
          // the vertex itself.
          var eventCircleDiameter = diameter + 6 * events.size
          events.foreach { e =>
            graphicsContext.setPaint(e.color)
            graphicsContext.fill(new Ellipse2D.Double(x - eventCircleDiameter / 2,
              y - eventCircleDiameter / 2, eventCircleDiameter, eventCircleDiameter))
            graphicsContext.setPaint(Color.black)
            graphicsContext.draw(new Ellipse2D.Double(x - eventCircleDiameter / 2,
              y - eventCircleDiameter / 2, eventCircleDiameter, eventCircleDiameter))
            eventCircleDiameter -= 6
          }
        }

        // Picked vertices are red; others use their community colour at curTimestamp.
        val paint = if (viewer.getPickedVertexState.getPicked.contains(vertex)) {
          Color.red
        } else {
          timestampToVertexToColor(curTimestamp)(vertex)
        }

        // Draw the actual "filled" vertex
        graphicsContext.setPaint(paint)
        // The filled vertex is drawn after the event rings so it sits on top of them.
        graphicsContext.fill(new Ellipse2D.Double(x - diameter / 2, y - diameter / 2,
          diameter, diameter))

        graphicsContext.setPaint(Color.black)
        graphicsContext.draw(new Ellipse2D.Double(x-diameter/2, y-diameter/2,
          diameter, diameter))
      }
    }
  }
}
