/*
 * Positions each vertex by linearly mapping its first two attribute values from
 * RunPanel.gen.graph.attr into the stored size, inset by the border. Attribute ranges are computed
 * at construction and again in setGraph, which also rereads the attributes; locking, reset and
 * initialization do nothing.
 */
package tellaza.layout

import java.awt.Dimension
import java.awt.geom.Point2D

import algo.DynamicGraph
import org.apache.commons.collections15.Transformer

import edu.uci.ics.jung.algorithms.layout.Layout
import edu.uci.ics.jung.graph.Graph
import gui.RunPanel
import tellaza.components.listeners.GraphUpdateListener

class PlotLayout(protected var graph: Graph[Int, AnyRef]) extends Layout[Int, AnyRef] with GraphUpdateListener {
  protected var border = 30.0
  protected var isFirst = true

  protected val dimension = new Dimension
  protected val minAttrs = new Array[scala.Double](2)
  protected val maxAttrs = new Array[scala.Double](2)
  protected var attributes = RunPanel.gen.graph.attr

  initGraph

  override def graphUpdated(g: DynamicGraph) = {}

  def getGraph = graph

  /**
   * Returns null on the first call only, clearing isFirst; every later call returns the stored
   * dimension.
   */
  def getSize = if (!isFirst) {
    dimension
  } else {
    isFirst = false
    null
  }

  def initialize = {}

  def isLocked(v: Int) = true

  def lock(v: Int, state: Boolean) = {}

  def reset = {}

  def setGraph(g: Graph[Int, AnyRef]) = {
    attributes = RunPanel.gen.graph.attr
    graph = g
    initGraph
  }

  /**
   * Ranges span all vertices but are computed only when vertex 0 has at least two attributes;
   * otherwise the arrays keep their earlier values.
   */
  protected def initGraph = {
    if(attributes(0).size >= 2) {
      minAttrs(0) = attributes.values.map(_(0)).min
      minAttrs(1) = attributes.values.map(_(1)).min
      maxAttrs(0) = attributes.values.map(_(0)).max
      maxAttrs(1) = attributes.values.map(_(1)).max
    }
  }

  def getXY(v: Int) = {
    if(attributes(0).size >= 2) {

      val w = dimension.getWidth
      val h = dimension.getHeight

      //  normalized values
      val xn = (attributes(v)(0) - minAttrs(0)) / (maxAttrs(0) - minAttrs(0))
      val yn = (attributes(v)(1) - minAttrs(1)) / (maxAttrs(1) - minAttrs(1))

      // For example, xn 0.5, width 770 and border 30 give 0.5 * (770 - 60) + 30 = 385.
      val x = xn * (w - 2 * border) + border
      val y = yn * (h - 2 * border) + border
      new Point2D.Double(x, y)
    } else {
      new Point2D.Double(0.0, 0.0)
    }
  }

  def setInitializer(initializer: Transformer[Int, Point2D]) = {}

  /**
   * Overwrites the passed point with the computed position instead of storing it.
   */
  def setLocation(v: Int, location: Point2D) = location.setLocation(getXY(v))

  /**
   * Stored one border smaller per axis, e.g. 800x600 becomes 770x570.
   */
  def setSize(d: Dimension) = dimension.setSize(d.getWidth - border, d.getHeight - border)

  override def transform(v: Int) = getXY(v)
}
