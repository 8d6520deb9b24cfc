/*
 * Checks the static graph and its parameters. The tests cover determinism per seed and agreement
 * between partition and vertexCommunities. They round-trip graphs and parameters through files,
 * cluster points whose starting points repeat, and check that saved parameters keep the
 * average-degree flag.
 */
package algo

import java.io.File
import java.nio.file.Files

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import scala.collection.mutable.HashMap

class GraphTest {

  /**
   * Fixed parameters with 120 vertices where only the seed varies, so two calls with one seed must
   * give equal graphs.
   */
  def generate(seed: Long) = new Generator1(3, 120, Array(2.0, 2.0), 0.1, 5, 4, 2, 150, Option(seed), probaCloseTriangle = 0)

  @Test def sameSeedGivesSameGraphWithEveryVertexInOneCommunity(): Unit = {
    val g1 = generate(7).graph
    val g2 = generate(7).graph
    assertEquals(g1.graph, g2.graph)
    assertEquals(g1.vertexCommunities, g2.vertexCommunities)
    assertEquals(120, g1.nbVertices)
    // Flattens the partition into (vertex, community) pairs. Exactly 120 pairs whose map equals
    // vertexCommunities means each vertex sits in exactly one community.
    val members = g1.partition.toSeq.flatMap { case (c, vs) => vs.toSeq.map(v => (v, c)) }
    assertEquals(120, members.size)
    assertEquals(g1.vertexCommunities.toMap, members.toMap)
  }

  @Test def writtenGraphReadsBackTheSame(): Unit = {
    val g = generate(3).graph
    val file = File.createTempFile("graph", ".graph")
    g.writeGraph(file.getPath)
    val read = GraphBuilder.readGraph2(file.getPath, 5)
    assertEquals(g.graph, read.graph)
    assertEquals(g.vertexCommunities, read.vertexCommunities)
    assertEquals(g.partition, read.partition)
    assertEquals(g.nbEdges, read.nbEdges)
    assertEquals(g.communitiesSumDegree, read.communitiesSumDegree)
    for (v <- g.vertices) {
      // The delta is 0.0, so the written text must bring back every attribute double exactly.
      assertArrayEquals(g.attr(v), read.attr(v), 0.0)
      assertEquals(g.withinDegree(v), read.withinDegree(v))
      assertEquals(g.betweenDegree(v), read.betweenDegree(v))
    }
  }

  @Test def parametersReadBackAsSaved(): Unit = {
    val micro = MicroProba(0.8, 0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.05, 0.06, 0.07)
    val params = GeneratorParameters(12, 4, 300, 6, 0.25, 2, Array(1.5, 3.0), false, 5, 3, 100, 8, Option(micro))
    val file = Files.createTempFile("params", "").toString
    params.save(file)
    val read = GeneratorParameters.read(file)
    // Case-class equality compares arrays by reference, so devs is blanked on both copies and then
    // compared on its own by content.
    assertEquals(params.copy(devs = null), read.copy(devs = null))
    assertArrayEquals(params.devs, read.devs, 0.0)
  }

  @Test def datasetNamesTellDynamicParametersApart(): Unit = {
    val micro = MicroProba(0.8, 0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.05, 0.06, 0.07)
    val params = GeneratorParameters(12, 4, 300, 6, 0.25, 2, Array(1.5, 3.0), false, 5, 3, 100, 8, Option(micro))
    // Changing only probaSplit in the dynamic parameters must change toString.
    assertNotEquals(params.toString, params.copy(dynamicParameters = Option(micro.copy(probaSplit = 0.5))).toString)
  }

  @Test def clusteringSurvivesAStartingPointThatRepeatsAnEarlierOne(): Unit = {
    // Points 0 and 1 share a vector, so the second cluster attracts no point on the first pass.
    val vectors = Array(Array(0.0), Array(0.0), Array(4.0), Array(5.0), Array(6.0))
    // The expected split is the two zero vectors against 4, 5 and 6. Comparing sets of sets
    // ignores the order of clusters and of the points within them.
    val split = Set(Set(0, 1), Set(2, 3, 4))
    val ids = vectors.indices.toArray
    assertEquals(split, KMeans.cluster(ids.map(i => (i, vectors(i))), 2)._1.map(_.toSet).toSet)
    assertEquals(split, KMedoids.clusterOld(ids, 2, vectors)._1.map(_.toSet).toSet)
    // cluster keeps the two points of each cluster nearest its center.
    val trimmed = KMedoids.cluster(ids, 2, HashMap(ids.map(i => i -> vectors(i)): _*)).values.map(_.toSet).toSet
    // 4 and 6 are equally far from the centre 5, so either one may be dropped; the test only asks
    // for some two-point subset of {2, 3, 4}. The message prints the clusters on failure.
    assertTrue(trimmed.contains(Set(0, 1)) && trimmed.exists(c => c.size == 2 && c.subsetOf(Set(2, 3, 4))), trimmed.toString)
  }

  @Test def dynamicGeneratorParametersKeepAverageDegree(): Unit = {
    val micro = MicroProba(0.8, 0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.05, 0.06, 0.07)
    val gen = new GeneratorDyn(3, 100, Array(5, 5), 0.1, 10, 5, 2, 0, micro, 4, Option(2L), useAverageDegree = true, 0)
    val file = Files.createTempFile("params", "").toString
    // read(gen) builds parameters from a generator made with useAverageDegree = true; saving them
    // and reading them back must keep that flag.
    GeneratorParameters.read(gen).save(file)
    assertTrue(GeneratorParameters.read(file).averageDegree)
  }
}
