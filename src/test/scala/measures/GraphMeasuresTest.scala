package measures

import algo.Graph
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import scala.collection.mutable.HashSet

class GraphMeasuresTest {

  @Test def measuresOfTwoTrianglesJoinedByOneEdge(): Unit = {
    val g = new Graph()
    for (_ <- 0 until 6) g.generateVertex(Array(1.0))
    val c0 = g.createCommunity(HashSet(0, 1, 2))
    val c1 = g.createCommunity(HashSet(3, 4, 5))
    for ((v1, v2) <- Seq((0, 1), (1, 2), (0, 2), (3, 4), (4, 5), (3, 5))) g.addEdge(v1, v2, g.vertexCommunities(v1), g.vertexCommunities(v2))
    g.addEdge(2, 3, c0, c1)

    val m = new GraphMeasures(g, Array(1.0))
    // Each community holds 3 of the 7 edges and half of the degree: 2 * (3/7 - 1/4).
    assertEquals(2 * (3.0 / 7 - 0.25), m.modularity, 1e-9)
    // Vertices 2 and 3 have one link among their three neighbours, the others are closed.
    assertEquals((4 + 2.0 / 3) / 6, m.clusteringCoefficient, 1e-9)
    assertEquals(2, m.nbTriangles)
    assertEquals(6, m.nbWithinEdges)
    assertEquals(1, m.nbBetweenEdges)
    assertEquals(3, m.diameter)
  }

  @Test def modularityWhenACommunityDegreeSumPassesIntSquareRoot(): Unit = {
    // Two rings of 25,000 vertices joined by one edge: each community's degree sum is 50,001.
    val n = 25000
    val g = new Graph()
    for (_ <- 0 until 2 * n) g.generateVertex(Array(1.0))
    val c0 = g.createCommunity(HashSet(0 until n: _*))
    val c1 = g.createCommunity(HashSet(n until 2 * n: _*))
    for (ring <- Seq(0, n); i <- 0 until n) g.addEdge(ring + i, ring + (i + 1) % n, g.vertexCommunities(ring + i), g.vertexCommunities(ring + i))
    g.addEdge(0, n, c0, c1)

    val m = 2.0 * n + 1
    val comDegSum = 2.0 * n + 1
    assertEquals(2.0 * n / m - 2 * comDegSum * comDegSum / (4 * m * m), new GraphMeasures(g, Array(1.0)).modularity, 1e-9)
  }

  @Test def inertiaAndExpectedHomophilyCountEachVertexOnce(): Unit = {
    // Two communities of two equal vectors, 2 apart: every vertex is at distance 1 from the center.
    val g = new Graph()
    for (a <- Seq(0.0, 0.0, 2.0, 2.0)) g.attr(g.generateVertex(Array(1.0))) = Array(a)
    g.createCommunity(HashSet(0, 1))
    g.createCommunity(HashSet(2, 3))
    val m = new GraphMeasures(g, Array(1.0))
    assertEquals(4.0, m.totalInertia, 1e-9)
    // Only the pairs within a community are closer than the threshold 2 * 1.0 / 2: 4 of the 12
    // ordered pairs of distinct vertices.
    assertEquals(4.0 / 12, m.homophilyExpected, 1e-9)
  }
}
