/*
 * Holds a sequence of graph snapshots, one per timestamp, appended through addGraph. Each add
 * merges the snapshot's adjacency into a union map and recolors every community index seen so far.
 * updateVertexEvents compares each snapshot with its neighbours, so it gives final results only
 * once all snapshots are added. save writes every snapshot plus a vertex-to-timestamps list under
 * out/<name>.
 */
package algo

import java.awt.Color
import java.io.File
import utils.Colors
import utils.FileUtils

import scala.collection.mutable.ArrayBuffer
import scala.collection.mutable.HashMap
import scala.collection.mutable.HashSet

class DynamicGraph {
	val graphs = ArrayBuffer[Graph]()

	/**
	 * Union of adjacency over all snapshots; edges are only added, never removed.
	 */
	val allGraphs = HashMap[Int, HashSet[Int]]()

	def nbTimestamps = graphs.size

	val communityColors = HashMap[Int, Color]()

	var nbAttributes = 0

	def addGraph(g : Graph) : Unit = {
		graphs.append(g)
		nbAttributes = g.nbAttributes

		for ((v1, n) <- g.graph) {
			for (v2 <- n) {
				allGraphs.getOrElseUpdate(v1, HashSet[Int]()).add(v2)
			}
		}

		for ((cIdx, c) <- g.partition) {
			communityColors(cIdx) = Color.white
		}
		// Colors are recomputed for all communities on each add, so a community's color may change
		// when later snapshots bring new indices.
		val colors = Colors.getMatchingColors(communityColors.size)
		for ((cIdx, i) <- communityColors.keySet.zipWithIndex) {
			communityColors(cIdx) = colors(i)
		}
	}

	// Marks each vertex as created / removed relative to the neighbouring timestamps
	def updateVertexEvents() : Unit = {
		for ((g, t) <- graphs.zipWithIndex) {
			for (v <- g.vertices) {
				val events = g.vertexEvents(v)

				// With three snapshots, a vertex present only at t=1 gets createVertex,
				// removeVertex and then singleTimestamp.
				if (!(t != 0 && graphs(t - 1).verticesSet.contains(v)))
					events.add(tellaza.components.graph.VertexEvents.createVertex)
				if (!(t != nbTimestamps - 1 && graphs(t + 1).verticesSet.contains(v)))
					events.add(tellaza.components.graph.VertexEvents.removeVertex)

				if (events.contains(tellaza.components.graph.VertexEvents.createVertex) &&
						events.contains(tellaza.components.graph.VertexEvents.removeVertex)) {
					events.add(tellaza.components.graph.VertexEvents.singleTimestamp)
				}

				if (events.isEmpty)
					events.add(tellaza.components.graph.VertexEvents.noChanges)
			}
		}
	}

	def save(name : String) : Unit = {
		val file = new File("out/" + name)
		// Clears any earlier output for this name first.
		FileUtils.deleteRecursive(file)
		file.mkdirs

		for ((graph, t) <- graphs.zipWithIndex) {
			graph.writeGraph(s"out/$name/t$t.graph")
		}

		val allVertices = HashMap[Int, HashSet[Int]]()
		for ((graph, t) <- graphs.zipWithIndex) {
			for (v <- graph.vertices) {
				allVertices.getOrElseUpdate(v, HashSet[Int]()).add(t)
			}
		}
		FileUtils.using(s"out/$name/vertexCommunities") { w =>
			// Sorted by vertex id, timestamps ascending, e.g. "5 0,2".
			for ((v, timestamps) <- allVertices.toList.sortBy(_._1)) {
				w.println(v + " " + timestamps.toList.sorted.mkString(","))
			}
		}
	}
}
