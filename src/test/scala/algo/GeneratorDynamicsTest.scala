/*
 * Checks the dynamic generator and its macro steps. The tests cover whether each snapshot's cached
 * community bookkeeping matches its edges, whether vertices change community, and whether a loaded
 * graph becomes the first snapshot and then grows. They also count attribute updates per community
 * and check that a merge finishes. A few static generator behaviours are covered too: the
 * Generator2 distance formula, triangle closing and the absence of isolated vertices.
 */
package algo

import java.time.Duration

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.function.Executable

import scala.collection.mutable.HashSet

class GeneratorDynamicsTest {

  /**
   * Recomputes from scratch what a Graph caches. Every member of a community must map back to it,
   * and the partition must cover exactly the vertex set. Each neighbourhood, split by
   * sameCommunity, must equal the stored within and between sets and degrees. Each community's
   * degree sum must equal the sum of its members' degrees, and its representatives must be
   * members.
   */
  def assertConsistent(g: Graph): Unit = {
    for ((c, vertices) <- g.partition; v <- vertices) assertEquals(c, g.vertexCommunities(v))
    assertEquals(g.vertices.toSet, g.partition.values.flatten.toSet)
    for (v <- g.vertices) {
      val (within, between) = g(v).partition(g.sameCommunity(v, _))
      assertEquals(within, g.withinNeighborhood(v))
      assertEquals(between, g.betweenNeighborhood(v))
      assertEquals(within.size, g.withinDegree(v))
      assertEquals(between.size, g.betweenDegree(v))
    }
    for ((c, vertices) <- g.partition) {
      assertEquals(vertices.toSeq.map(g.degree).sum, g.communitiesSumDegree(c))
      assertTrue(g.representatives(c).subsetOf(vertices))
    }
  }

  @Test def changeCommunityMovesVerticesAndKeepsGraphConsistent(): Unit = {
    val micro = MicroProba(1, 0.3, 0.1, 0.3, 0.1, 0.4, 0.1, 0.8, 0, 0, 1)
    // Eight timestamps with seed 11; the test needs at least one vertex to change community
    // between two consecutive snapshots.
    val dyn = new GeneratorDyn(4, 150, Array(5, 5), 0.3, 10, 5, 3, 0, micro, 8, Option(11L), false, 0).generateDynamicGraph()
    dyn.graphs foreach assertConsistent
    val moved = for {
      t <- 1 until dyn.nbTimestamps
      (before, after) = (dyn.graphs(t - 1), dyn.graphs(t))
      // A vertex counts as moved only if it existed in the previous snapshot (get gives None for a
      // new vertex) and its community differs in the next one.
      v <- after.vertices if before.vertexCommunities.get(v).exists(_ != after.vertexCommunities(v))
    } yield v
    assertTrue(moved.nonEmpty)
  }

  @Test def dynamicsStartingFromALoadedGraphUpdateIt(): Unit = {
    val file = java.io.File.createTempFile("loaded", ".graph")
    new Generator1(3, 100, Array(5.0, 5.0), 0.1, 10, 5, 2, 0, Option(2L), probaCloseTriangle = 0).graph.writeGraph(file.getPath)
    val loaded = GraphBuilder.readGraph2(file.getPath, 10)
    val micro = MicroProba(1, 0.2, 0.1, 0.3, 0.1, 0.4, 0.1, 0.3, 0.5, 1, 0.5)
    val dyn = new GeneratorDyn(3, 100, Array(5, 5), 0.1, 10, 5, 2, 0, micro, 4, Option(2L), false, 0).generateDynamicGraph(Option(loaded))
    // The file is read a second time so that the first snapshot is compared with the graph as it
    // was written. The last snapshot must have grown past the 100 loaded vertices.
    assertTrue(GraphBuilder.readGraph2(file.getPath, 10).graph == dyn.graphs.head.graph)
    assertTrue(dyn.graphs.last.nbVertices > 100)
    dyn.graphs foreach assertConsistent
  }

  @Test def attributeUpdatesAreCountedPerCommunity(): Unit = {
    val micro = MicroProba(1, 0, 0, 0.2, 0, 0, 0, 0, 0, 0, 0)
    val g = new GeneratorDyn(3, 100, Array(5, 5), 0.1, 10, 5, 2, 0, micro, 2, Option(5L), false, 0).generateDynamicGraph().graphs(1)
    // graphs(1) is the snapshot after one step, and every vertex in it must have at least one
    // edge. Example for the count below: a community of 33 vertices expects 2 * ceil(6.6) = 14
    // attribute updates.
    assertTrue(g.vertices.forall(g.degree(_) > 0))
    // Each of the 2 attributes is redrawn for ceil(20 %) of the community's vertices.
    for ((c, vertices) <- g.partition) assertEquals(2 * math.ceil(vertices.size * 0.2).toInt, g.microCommunitiesUpdates(c).nbAttrUpdated)
  }

  @Test def mergingACommunityWithoutWithinEdgesLinksItsPairsOnce(): Unit = {
    // Community 0 (vertices 0 and 1) has no within edge, so its density is 0; community 1 is the
    // edge 2-3, and 0-2 and 1-3 link the two.
    val file = java.io.File.createTempFile("merge", ".graph")
    utils.FileUtils.using(file.getPath) { w =>
      // Each vertex line is id;attributes joined by |;community, so v / 2 puts vertices 0 and 1 in
      // community 0 and vertices 2 and 3 in community 1.
      for (v <- 0 until 4) w.println(s"$v;$v.0|0.0;${v / 2}")
      w.println("# Edges")
      // Each of the three edges is written in both directions, giving six edge lines.
      for ((a, b) <- Seq(0 -> 2, 1 -> 3, 2 -> 3); (v1, v2) <- Seq(a -> b, b -> a)) w.println(s"$v1;$v2")
    }
    val g = GraphBuilder.readGraph2(file.getPath, 2)
    val dynamics = new MacroDynamic(g, 2, MicroProba(0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0))
    // Runs preemptively under a 10 s limit, so a merge that never ends fails the test instead of
    // hanging it. Afterwards the two communities must be one, with 3 + 2 = 5 edges.
    assertTimeoutPreemptively(Duration.ofSeconds(10), new Executable { def execute(): Unit = dynamics.mergeCommunities() })
    assertEquals(1, g.partition.size)
    // The two pairs not yet linked, 0-3 and 1-2, are added.
    assertEquals(5, g.nbEdges)
  }

  @Test def generator2CommunityDistanceAddsTheNearestRepresentative(): Unit = {
    val gen = new Generator2(3, 300, Array(30.0, 30.0), Array(7.0, 1.0), 0, 20, 6, 3, 0, Option(1L))
    val (d1, d2) = (gen.distance(0, 1), gen.distance(0, 2))
    // The expected value traces the formula: with d1 = 2 and d2 = 4, the distance to the set {1,
    // 2} is (2 + 4) / 2 + min(2, 4) = 5.
    assertEquals((d1 + d2) / 2 + math.min(d1, d2), gen.distance(0, HashSet(1, 2)), 1e-9)
  }

  /**
   * Same parameters and seed 4 on every call, only probaCloseTriangle differs, so the two triangle
   * counts can be compared directly.
   */
  def triangles(probaCloseTriangle: Double) = {
    val gen = new Generator1(3, 300, Array(5.0, 5.0), 0.1, 10, 8, 2, 0, Option(4L), probaCloseTriangle = probaCloseTriangle)
    new measures.GraphMeasures(gen.graph, gen.dev).nbTriangles
  }

  @Test def closingTrianglesAddsTriangles(): Unit = {
    val (triangles0, triangles1) = (triangles(0), triangles(1))
    assertTrue(triangles1 > triangles0)
  }

  /**
   * Same parameters and seed 1 as the distance test above; every element of gen.graph must be
   * non-empty.
   */
  @Test def generator2FinishesWithEveryVertexLinked(): Unit = {
    val gen = new Generator2(3, 300, Array(30.0, 30.0), Array(7.0, 1.0), 0, 20, 6, 3, 0, Option(1L))
    assertTrue(gen.graph.forall(_.nonEmpty))
  }
}
