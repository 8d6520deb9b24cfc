package algo

import tellaza.components.ProgressBar
import tellaza.components.graph.VertexEvent

import scala.collection.mutable.HashSet
import scala.util.Random

class GeneratorDyn(
                    val k: Int,
                    val nbVertices: Int,
                    val dev: Array[Double], // standard deviation of the normal distribution. vertices belong by default to 2 communities, the variation add or remove a community
                    val theta: Double,
                    val nbRep: Int,
                    val avgWthDegree: Int,
                    val avgBtwDegree: Int,
                    val minimumTotalEdges: Int,
                    val microProba: MicroProba,
                    val nbTimestamps: Int,
                    seed: Option[Long] = None,
                    val useAverageDegree: Boolean = false,
                    probaCloseTriangle: Double
                  ) {

  val selectedSeed = seed.getOrElse(System.nanoTime())
  // Seeds the shared global Random, so later Random calls in the process follow this seed;
  // selectedSeed is kept so Generator1 can reuse it.
  Random.setSeed(selectedSeed)

  def generateDynamicGraph(startingGraph: Option[Graph] = None): DynamicGraph = {
    // create initial graph
    val gen = new Generator1(
      k,
      nbVertices,
      dev,
      theta,
      nbRep,
      avgWthDegree,
      avgBtwDegree,
      minimumTotalEdges,
      Option(selectedSeed),
      Option(microProba),
      useAverageDegree,
      probaCloseTriangle,
      skipGraphGeneration = startingGraph.isDefined,
      startingGraph = startingGraph)
    val graph = gen.graph
    val macroDynamic = new MacroDynamic(graph, nbRep, microProba)
    val dynamicGraph = new DynamicGraph()
    // load or generate graph and apply dynamics
    for (t <- 0 until nbTimestamps) yield {
      // Timestamp 0 stores the graph as generated or loaded, with no dynamics applied.
      if (t > 0) {
        gen.doMicroDynamics()
        graph.testWithinAndBetweenDegrees()
        macroDynamic.doMacroDynamics()
        graph.testWithinAndBetweenDegrees()
      }

      // Clone because the same graph object is mutated again at later timestamps.
      dynamicGraph.addGraph(graph.clone())

      // reset the per-community update counters for the next timestamp
      for ((cIdx, u) <- graph.microCommunitiesUpdates) {
        graph.microCommunitiesUpdates(cIdx) = new MicroCommunityUpdate()
      }
      graph.vertices.foreach(v => {
        graph.vertexEvents(v) = new HashSet[VertexEvent]()
      })

      ProgressBar.nextTimestamp()
    }

    //update vertex events of dynamic graph
    dynamicGraph.updateVertexEvents()

    dynamicGraph
  }

}
