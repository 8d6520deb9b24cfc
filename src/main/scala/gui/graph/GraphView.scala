/*
 * Builds a JUNG view of a generated graph and colors each vertex by its community. setGraph copies
 * the generator's adjacency lists into a new undirected graph and builds one subgraph per
 * community from it. It then swaps the panel's contents for a new VisualizationViewer wired to a
 * paint transformer, display predicates and mouse handlers. The paint transformer and the
 * double-click handler read viewer and jungGraph each time they run, so setGraph must run before
 * the view is painted or clicked.
 */
package gui.graph

import scala.collection.JavaConversions.asScalaSet
import scala.collection.JavaConversions.collectionAsScalaIterable
import scala.collection.JavaConversions.mutableSetAsJavaSet
import scala.collection.mutable.HashSet

import org.apache.commons.collections15.Predicate
import org.apache.commons.collections15.{Transformer => ApacheTransformer}

import algo.Generator1
import edu.uci.ics.jung.graph.Graph
import edu.uci.ics.jung.graph.UndirectedSparseGraph
import edu.uci.ics.jung.graph.util.Context
import edu.uci.ics.jung.visualization.control.DefaultModalGraphMouse
import edu.uci.ics.jung.visualization.control.ModalGraphMouse
import edu.uci.ics.jung.visualization.control.RotatingGraphMousePlugin
import edu.uci.ics.jung.visualization.control.ShearingGraphMousePlugin
import edu.uci.ics.jung.visualization.control.TranslatingGraphMousePlugin
import edu.uci.ics.jung.visualization.decorators.EdgeShape
import edu.uci.ics.jung.visualization.GraphZoomScrollPane
import edu.uci.ics.jung.visualization.VisualizationViewer
import gui.RunPanel
import java.awt.{Dimension, MultipleGradientPaint, RadialGradientPaint}
import java.awt.BasicStroke
import java.awt.BorderLayout
import java.awt.Color
import java.awt.geom.Point2D
import java.awt.Paint
import java.awt.Stroke
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JPanel
import utils.Colors

object GraphView extends JPanel(new BorderLayout()) {

  var viewer : VisualizationViewer[Int, Int] = _
  var jungGraph : UndirectedSparseGraph[Int, Int] = _
  /**
   * One subgraph per community, filled by setGraph. It stays an empty array until setGraph runs.
   */
  var communitiesGraph = Array.ofDim[UndirectedSparseGraph[Int, Int]](0)

  class VertexDisplayPredicate[V, E] extends Predicate[Context[Graph[V, E], V]] {
    @Override
    def evaluate(context : Context[Graph[V, E], V]) = {
      true
    }
  }

  /**
   * Reads the checkbox on every evaluation, so toggling it shows or hides all edges at the next
   * repaint without rebuilding the viewer.
   */
  class EdgeDisplayPredicate[V, E] extends Predicate[Context[Graph[V, E], V]] {
    @Override
    def evaluate(context : Context[Graph[V, E], V]) = {
      GraphOptions.toggleEdgeDisplay.isSelected
    }
  }

  class EdgeStrokeTransformer[V, E] extends ApacheTransformer[E, Stroke] {
    val stroke = new BasicStroke(2)
    @Override
    def transform(edge : E) = {
        stroke
    }
  }

  def setGraph(gen: Generator1) {
    jungGraph = new UndirectedSparseGraph[Int, Int]

    (0 until gen.nbVertices).foreach(v => jungGraph.addVertex(v))
    // Edge ids are handed out in visit order. For example, if vertex 0 lists neighbours 1 and 2,
    // its edges get ids 0 and 1, and vertex 1's first edge gets id 2.
    var edgeId = 0
    (0 until gen.nbVertices).foreach(v1 => {
      gen.graph.graph(v1).foreach(v2 => {
        jungGraph.addEdge(edgeId, v1, v2)
        edgeId += 1
      })
    })

    // Each community keeps its vertices plus those incident edges whose two endpoints both lie in
    // the community, reusing the edge ids from jungGraph. For community {1,2}, an edge 1–2 is kept
    // and an edge 2–3 is dropped.
    communitiesGraph = gen.graph.partition.values.toArray.map((community : HashSet[Int]) => {
      val communityGraph = new UndirectedSparseGraph[Int, Int]
      community.foreach(v => {
        communityGraph.addVertex(v)
        jungGraph.getIncidentEdges(v).foreach(e => {
          val endPoints = jungGraph.getEndpoints(e)
          if (community.containsAll(endPoints))
            communityGraph.addEdge(e, endPoints.getFirst, endPoints.getSecond)
        })
      })
      communityGraph
    })
    
    val vertexPaint = new ApacheTransformer[Int, Paint] {
      val palette = Colors.getMatchingColors(gen.k)
      // Lighter colors
      val palette2 = Colors.getMatchingColors(gen.k, .4f, .9f)

      @Override
      def transform(v : Int) = {
        // Picking is checked first, so a picked vertex shows red whatever the other options say.
        if (viewer.getPickedVertexState.getPicked.contains(v)) {
          // Selected vertices are drawn in red
          Color.red
        } else {
          if (GraphOptions.highlightBetweenEdges.isSelected) {
            // Colors of the communities of the neighbours
            val colors = new HashSet[Color]
            jungGraph.getNeighbors(v).foreach(v => {
                colors.add(palette(gen.graph.vertexCommunities(v)))
            })

            // When all neighbours share one community color, or there is no neighbour, the vertex
            // gets its own community color instead of a gradient.
            val nbColors = colors.size
            if (nbColors <= 1)
              palette(gen.graph.vertexCommunities(v))
            else {
			        val pt : Point2D = viewer.getGraphLayout().transform(v)
              // Gives the strictly increasing fractions that RadialGradientPaint needs. For 3
              // colors they are 0.1, 0.4 and 0.7. The gradient is centred on the vertex's layout
              // position with radius 10 and repeats outward, so a vertex bordering several
              // communities shows rings of their colors.
              val dist = (0 until nbColors).map(i => 0.1f + 0.9f * (i.toFloat / nbColors)).toArray
  			        new RadialGradientPaint(pt, 10f, dist, colors.toArray, MultipleGradientPaint.CycleMethod.REPEAT)
            }
          } else {
            palette(gen.graph.vertexCommunities(v))
          }
        }
      }
    }

    // The mouse starts in picking mode, with rotate, shear and translate plugins added next to the
    // defaults.
    val gm = new DefaultModalGraphMouse[Int, Number]
    gm.setMode(ModalGraphMouse.Mode.PICKING)

    val translatingPlugin = new TranslatingGraphMousePlugin(4)
    val rotatingPlugin = new RotatingGraphMousePlugin
    val shearingPlugin = new ShearingGraphMousePlugin

    gm.add(rotatingPlugin)
    gm.add(shearingPlugin)
    gm.add(translatingPlugin)

    // The panel's current size is used. It is zero if the panel has not been laid out yet.
    val dim = new Dimension(getWidth, getHeight)
    viewer = new VisualizationViewer(GraphOptions.getSelectedLayout, dim)
    viewer.setGraphMouse(gm)
    viewer.setBackground(Color.white)
    viewer.getRenderContext.setVertexFillPaintTransformer(vertexPaint)
    viewer.getRenderContext.setEdgeShapeTransformer(new EdgeShape.Line)
    viewer.getRenderContext.setVertexIncludePredicate(new VertexDisplayPredicate[Int, Int])
    viewer.getRenderContext.setEdgeIncludePredicate(new EdgeDisplayPredicate[Int, Int])
    viewer.getRenderContext.setEdgeStrokeTransformer(new EdgeStrokeTransformer[Int, Int])
    viewer.addMouseListener(new MouseAdapter {
      override def mouseClicked(e : MouseEvent) : Unit = {
        // Double click, automatically select all nodes of the same community
        if (e.getButton() != MouseEvent.BUTTON1 || e.getClickCount() < 2)
          return

        val pickedState = viewer.getPickedVertexState
        // The picked set is copied with toList before any new picks are made, so the loop does not
        // iterate over a set it is changing. Each picked vertex triggers a scan of all vertices in
        // RunPanel.gen.
        pickedState.getPicked.toList.foreach(v => {
          val curCom = RunPanel.gen.graph.vertexCommunities(v)
          (0 until RunPanel.gen.nbVertices).foreach(v2 => {
            if (RunPanel.gen.graph.vertexCommunities(v2) == curCom)
              pickedState.pick(v2, true)
          })
        })
      }
    })

    GraphOptions.step.setShowLabels(false)

    val zoomScroll = new GraphZoomScrollPane(viewer)
    // Removing the old scroll pane first means repeated setGraph calls leave only the newest
    // viewer. revalidate then repaint makes Swing lay out and draw it.
    removeAll()
    add(zoomScroll, BorderLayout.CENTER)
    revalidate()
    repaint()
  }
}
