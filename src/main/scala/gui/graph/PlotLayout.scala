/*
 * Places graph vertices for a JUNG layout by mapping each vertex's first two attribute values,
 * read from RunPanel.gen.graph.attr, into the drawing area. Construction and setGraph reload the
 * attributes and recompute the per-axis minima and maxima, which getXY then uses to normalize and
 * scale each vertex inside a border margin. Locking, initialization and reset do nothing, so
 * positions come only from the attributes.
 */
package gui.graph

import edu.uci.ics.jung.algorithms.layout.{Layout}
import edu.uci.ics.jung.graph.Graph
import java.awt.Dimension
import java.awt.geom.Point2D
import org.apache.commons.collections15.Transformer
import scala.collection.mutable.HashMap
import gui.RunPanel

class PlotLayout(var graph: Graph[Int,Int]) extends Layout[Int,Int] {
	var border: Double = 30
	var isFirst: Boolean = true
	val dimension: Dimension = new Dimension(0, 0)
	val minAttrs: Array[Double] = new Array[Double](2)
	val maxAttrs: Array[Double] = new Array[Double](2)
	var attributes: HashMap[Int,Array[Double]] = RunPanel.gen.graph.attr
	initGraph

	def getGraph(): Graph[Int,Int] = {
		graph
	}

	// The first call reports no size; later calls return the current dimension
	def getSize(): Dimension = {
		if (isFirst) {
			isFirst = false
			null
		} else {
			dimension
		}
	}

	def initialize() {
	}

	def isLocked(v: Int): Boolean = {
		true
	}

	def lock(v: Int, state: Boolean) {
	}

	def reset() {
	}

	def setGraph(g: Graph[Int,Int]) {
	  attributes = RunPanel.gen.graph.attr
	  graph = g
  	initGraph
	}

	def initGraph {
	  // Bounds are computed only when vertex 0 has at least two attributes; otherwise they keep
	  // their earlier values.
	  if (attributes(0).size >= 2) {
  		minAttrs(0) = attributes.values.map(_.apply(0)).min
  		minAttrs(1) = attributes.values.map(_.apply(1)).min
  		maxAttrs(0) = attributes.values.map(_.apply(0)).max
  		maxAttrs(1) = attributes.values.map(_.apply(1)).max
	  }
	}

	// Places a vertex by scaling its first two attributes into the bordered area
	def getXY(v: Int): Point2D = {
	  if(attributes(0).size >= 2) {
  		val w = dimension.getWidth()
  		val h = dimension.getHeight()
  		// Example: min 0, max 10, value 5 gives xn 0.5; with width 200 and border 30, x =
  		// 0.5*140+30 = 100.
  		val xn = (attributes(v)(0)-minAttrs(0))/(maxAttrs(0)-minAttrs(0))
  		val yn = (attributes(v)(1)-minAttrs(1))/(maxAttrs(1)-minAttrs(1))
  		val x = xn*(w-2*border) + border
  		val y = yn*(h-2*border) + border
  		new Point2D.Double(x, y)
    } else {
      new Point2D.Double(0, 0)
    }
	}
	 
	def setInitializer(initializer: Transformer[Int, Point2D]) {
	}

	def setLocation(v: Int, location: Point2D) {
		// Ignores the requested location and overwrites the given point with the attribute-derived
		// position.
		location.setLocation(getXY(v))
	}

	def setSize(d: Dimension) {
		// Stores the given size shrunk by one border width on each axis.
		dimension.setSize(d.getWidth - border, d.getHeight - border)
	}

	def transform(v: Int): Point2D = {
	  getXY(v)
	}
}
