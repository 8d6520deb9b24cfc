package tellaza.components.graph.layouts

import java.awt.Dimension
import java.awt.geom._

import algo.Graph

import edu.uci.ics.jung.algorithms.layout.Layout
import edu.uci.ics.jung.graph.UndirectedSparseGraph
import org.apache.commons.collections15.Transformer

import tellaza.components.graph.GraphView

/**
  * Layout that saves the graph information and computes
  * the (x, y) coordinates of the vertices using the attributes
  * of the graph.
  * 
  * The layouts needs to know the minimum and maximum values in
  * the attributes over all timestamps to rescale the attribute
  * to the window size.
  */
class PlotLayout(var graph: Graph, layoutManager: PlotLayoutManager)
                extends Layout[Int, Int] {

  var border = 30.0
  var isFirst = true
  val dimension = new Dimension(0, 0)
  val minAttrs = new Array[Double](2)
  val maxAttrs = new Array[Double](2)
  
  def getSize(): Dimension = {
    // Only the first call returns null; every later call returns the shared dimension that setSize
    // fills.
    if (isFirst) {
      isFirst = false
      return null
    }
    dimension
  }
  
  def initialize() { }

  def isLocked(v: Int): Boolean = true

  def lock(v: Int, state: Boolean) { }

  def reset() { }

  override def getGraph(): UndirectedSparseGraph[Int, Int] = {
    GraphView.jungGraph
  }

  def setGraph(g: edu.uci.ics.jung.graph.Graph[Int, Int]) { } 

  def getXY(v: Int): Point2D = {
    // With fewer than two attributes every vertex sits at the origin.
    if (graph.nbAttributes >= 2) {      
      val w = dimension.getWidth
      val h = dimension.getHeight      
      // Scales by the manager's bounds over all timestamps, not this graph's, so positions stay
      // comparable across time.
      val xn = (graph.attr(v)(0) - layoutManager.minAttrs(0)) /
               (layoutManager.maxAttrs(0) -layoutManager.minAttrs(0))
      val yn = (graph.attr(v)(1) - layoutManager.minAttrs(1)) /
               (layoutManager.maxAttrs(1) -layoutManager.minAttrs(1))
      // Maps 0..1 into [border, w - border]: xn 0.5, w 400, border 30 gives 0.5 * 340 + 30 = 200.
      val x = xn * (w - 2 * border) + border
      val y = yn * (h - 2 * border) + border
      new Point2D.Double(x, y)
    } else {
      new Point2D.Double(0.0, 0.0)
    }
  }

  def setInitializer(initializer: Transformer[Int, Point2D]) { }

  def setLocation(v: Int, location: Point2D) {
    location.setLocation(getXY(v))
  }
  
  def setSize(d: Dimension) {
    // The stored size is one border smaller than the given one, so 400 becomes 370.
    dimension.setSize(d.getWidth - border, d.getHeight - border)
  }
  
  def transform(v: Int): Point2D = {
    return getXY(v)
  }
}
