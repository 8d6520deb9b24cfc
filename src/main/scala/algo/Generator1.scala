/*
 * Builds a synthetic graph with vertex attributes and communities, then offers step-by-step
 * changes to it. The constructor gives each vertex random attributes and clusters the first
 * nbRep*k vertices with k-medoids into k communities, linking each community internally at random.
 * It then places the remaining vertices in random batches, either into a random community or into
 * the one nearest by attribute distance. Each placed vertex gets degree-weighted within edges and
 * distance-weighted between edges toward other communities' representatives. Triangle-closing
 * within edges are then added up to a capped minimum edge count, and doMicroDynamics later mutates
 * the same graph in a fixed order.
 */
package algo

import tellaza.components.ProgressBar
import tellaza.components.graph.VertexEvents
import measures.GraphMeasures
import utils.{Stat, Timer}

import scala.collection.mutable
import scala.util.Random

/**
 * Rates for the micro dynamics: probaMicro is the chance a community, or for between edges the
 * whole step, is touched, and the add, remove and update rates are fractions multiplied by a size
 * or count and rounded up, so any positive rate acts on at least one item.
 */
case class MicroProba(probaMicro: Double,
                      addVertices: Double,
                      removeVertices: Double,
                      updateAttributes: Double,
                      removeInternalEdges: Double,
                      addInternalEdges: Double,
                      removeExternalEdges: Double,
                      addExternalEdges: Double,
                      probaMerge: Double,
                      probaSplit: Double,
                      probaChange: Double
                     )

/**
 * The whole build runs in the constructor, so any val that selectVertexCommunity or addEdges read
 * must be declared above the generation block, or it is still null or zero when they run.
 */
class Generator1(val k: Int,
                 val nbVertices: Int,
                 val dev: Array[Double],
                 val theta: Double,
                 val nbRep: Int,
                 val maxInternalEdges: Int,
                 val maxExternalEdges: Int,
                 val minimumTotalEdges: Int,
                 val seed: Option[Long] = None,
                 val microProba: Option[MicroProba] = None,
                 useAverageDegree: Boolean = false,
                 val probaCloseTriangle : Double,
                 skipGraphGeneration: Boolean = false,
                 startingGraph: Option[Graph] = None) {
  /**
   * Either the given seed or the current nano time goes to the global Random, and the value used
   * is kept in selectedSeed.
   */
  val selectedSeed: Long = seed.getOrElse(System.nanoTime())
  Random.setSeed(selectedSeed)
  // The micro dynamics update this graph, so a loaded starting graph replaces the generated one.
  val graph = startingGraph.getOrElse(new Graph())
  val powerLawExponent = 2.0
  val withinPowerLawDistribution = new PowerLawDistribution(maxInternalEdges / 2.toDouble)
  val betweenPowerLawDistribution = new PowerLawDistribution(maxExternalEdges / 2.toDouble)
  /**
   * runTimeSec below is computed once, right after construction, so it covers generation only,
   * truncated to whole seconds.
   */
  var startTime = System.currentTimeMillis()
  if(!skipGraphGeneration) {
    // Initialization
    val candVertices = new mutable.BitSet(nbVertices)
    for (i <- 0 until nbVertices) candVertices.add(i)
    for (i <- 0 until nbVertices) {
      graph.generateVertex(dev)
    }

    ProgressBar.startTask("Communities Initialisation")
    Timer.startTimer("Communities Init")
    // Only ids 0 until nbRep*k are clustered, e.g. 300*3 = 900 of the 1200 vertices in Test,
    // leaving 300 to place later. Each member then gets a random number of internal links, from 1
    // up to the smaller of the community size and maxInternalEdges.
    for ((medoid, community) <- KMedoids.cluster((0 until nbRep * k).toArray, k, graph.attr)) {
      val cIdx = graph.createCommunity(community)
      for (v1 <- community) {
        candVertices.remove(v1)
        for (v2 <- Stat.sample(community, Stat.randInt(1, math.min(community.size, maxInternalEdges)), v1)) {
          graph.addEdge(v1, v2, cIdx, cIdx)
        }
      }
    }
    // Representatives must exist before selectVertexCommunity and addEdges, which both measure
    // distances to them.
    graph.updateRepresentatives(nbRep)
    Timer.stopTimer("Communities Init")
    graph.testWithinAndBetweenDegrees()
    ProgressBar.startTask("Adding vertices", Option(candVertices.size))
    Timer.startTimer("Main")
    while (candVertices.nonEmpty) {
      // Each batch has a random size, and representatives are refreshed only between batches, so
      // all vertices in a batch are compared against the same representatives.
      for (v <- candVertices.take(Stat.randInt(1, candVertices.size))) {
        val cIdx = selectVertexCommunity(v)
        addEdges(v, cIdx)
        // v joins its community only after its edges are drawn, so addEdges sees the community
        // without v.
        graph.setVertexCommunity(v, cIdx)
        candVertices.remove(v)
        ProgressBar.taskAdvance()
      }
      graph.testWithinAndBetweenDegrees()
      graph.updateRepresentatives(nbRep)
    }
    // Add the remaining edges to achieve the desired number of edges
    addRemainingEdges()
    graph.testWithinAndBetweenDegrees()
    Timer.stopTimer("Main")
  }

  val runTimeSec = (System.currentTimeMillis() - startTime) / 1000

  def selectVertexCommunity(v: Int): Int = {
    // With theta 0.2, about one vertex in five ignores attributes and joins a uniformly random
    // community.
    if (Random.nextDouble() < theta)
      Stat.pickAtRandom(graph.partition.keys.toArray)
    else {
      var minDist: Double = Double.MaxValue
      var bestCom: Int = -1
      // Keeps the first community with the strictly smallest distance; if graph.representatives is
      // empty the result stays -1.
      for ((cIdx, representatives) <- graph.representatives) {
        val d = graph.distanceWithCommunity(v, cIdx)
        if (d < minDist) {
          bestCom = cIdx
          minDist = d
        }
      }
      bestCom
    }
  }

  def addEdges(v: Int, cIdx: Int): Unit = {
    Timer.startTimer("Add Edges")

    // Target within degree for v, bounded by maxInternalEdges and the community size.
    val nbWithinEdges: Int = {
      if (useAverageDegree)
        withinPowerLawDistribution.pickValue(graph.partition(cIdx).size - 1)
      else
        Stat.randIntPowerLaw(math.min(maxInternalEdges, graph.partition(cIdx).size), powerLawExponent)
    }
    var sumDegreeAlreadyConnected = 0
    // Cloned so that removing chosen neighbours does not touch the community itself.
    val candNeighbors = graph.partition(cIdx).clone()
    candNeighbors.remove(v)
    while (graph.degree(v) != nbWithinEdges) {
      // The weight total excludes v and the neighbours already taken, so it tracks the degree sum
      // of the candidates still left without recomputing it.
      // With probability probaCloseTriangle a vertex that has neighbours links to a neighbour of
      // one of them, closing a triangle.
      val closingTriangle =
        if (probaCloseTriangle > 0 && graph.degree(v) > 0 && Random.nextDouble() < probaCloseTriangle)
          // Candidates adjacent to some current neighbour of v, so linking any of them forms a
          // triangle.
          candNeighbors.filter(graph(v).flatMap(graph(_)).contains)
        else mutable.HashSet[Int]()
      // Otherwise preferential attachment: e.g. a community degree sum of 100, deg(v) = 3 and 10
      // already taken leave a weight total of 87.
      val v2 =
        if (closingTriangle.nonEmpty) Stat.pickAtRandom(closingTriangle)
        else Stat.weightedProbabilityWithSum(candNeighbors, graph.degree _, graph.communitiesSumDegree(cIdx) - graph.degree(v) - sumDegreeAlreadyConnected)
      // Only a successful addEdge counts; a refused pair leaves v2 among the candidates.
      if (graph.addEdge(v, v2, cIdx, cIdx)) {
        sumDegreeAlreadyConnected += graph.degree(v2)
        candNeighbors.remove(v2)
      }
    }

    // Then adding the between edges towards representatives of other communities
    if (graph.nbCommunities > 1) {
      // Between edges go only to representatives of other communities, so their count caps the
      // target.
      val maxBetweenEdges = math.min(graph.representativesNotInCommunity(cIdx).size, maxExternalEdges)
      val nbBetweenEdges = {
        if (useAverageDegree)
          betweenPowerLawDistribution.pickValue(maxBetweenEdges)
        else
          // Drawing from max+1 and subtracting one makes zero between edges possible, e.g. a cap
          // of 7 draws from 8, giving 0 to 7.
          Stat.randIntPowerLaw(maxBetweenEdges + 1, powerLawExponent) - 1
      }
      while (graph.degree(v) != nbWithinEdges + nbBetweenEdges) {
        // inverseWeightedProbability is given the attribute distance, so nearer representatives
        // are favoured; each edge is recorded with v2's own community.
        val v2 = Stat.inverseWeightedProbability(graph.representativesNotInCommunity(cIdx), graph.distance(v, _: Int))
        graph.addEdge(v, v2, cIdx, graph.vertexCommunities(v2))
      }
    }
    Timer.stopTimer("Add Edges")
  }

  def addRemainingEdges(): Unit = {
    Timer.startTimer("MTE")
    // Edges a fully connected community can hold, n(n-1)/2, e.g. 400 members give 79800; the
    // target is capped by their total because only within edges are added here.
    val edgesInCliques = graph.partition.values.map(c => (c.size * (c.size - 1)) / 2).sum
    val updatedMte = math.min(edgesInCliques, minimumTotalEdges)
    ProgressBar.startTask("MTE", Option(math.max(0, updatedMte - graph.nbEdges)))
    while (graph.nbEdges < updatedMte) {
      // With microProba set, one degree-weighted vertex tries to close a single triangle per pass,
      // and a pass may add nothing; otherwise every open within-community pair is enumerated per
      // pass.
      if (microProba.isDefined) {
        // Closing a triangle
        val v1 = Stat.weightedProbability(graph.vertices, graph.degree)
        val cIdx = graph.vertexCommunities(v1)
        //Pick a neighbors within the community
        val withinNeighborhood = graph(v1).filter(graph.sameCommunity(v1, _))
        if (!withinNeighborhood.isEmpty) {
          val v = Stat.pickAtRandom(withinNeighborhood)
          val candNeighbors =
            // Candidates are v's neighbours in v1's community that are not yet linked to v1, so
            // the new edge closes the triangle v1, v, v2.
            graph(v).filter(n => !graph.edgeExists(n, v1) && graph.sameCommunity(v1, n) && n != v1)
          if (!candNeighbors.isEmpty) {
            val v2 = Stat.pickAtRandom(candNeighbors)
            graph.addEdge(v1, v2, cIdx, cIdx)
            ProgressBar.taskAdvance()
          }
        }
      } else {
        val candEdges = mutable.HashSet[(Int, Int, Int)]()
        for ((cIdx, community) <- graph.partition; v1 <- community; v2 <- community
             if !graph.edgeExists(v1, v2) && v1 != v2 && graph(v1).exists(graph.edgeExists(v2, _))) {
          // Ordering the pair makes (a, b) and (b, a) one entry in the set.
          candEdges.add(if (v1 < v2) (v1, v2, cIdx) else (v2, v1, cIdx))
        }
        // Takes only as many as are still missing; which ones depends on the set's iteration
        // order.
        for ((v1, v2, cIdx) <- candEdges.take(updatedMte - graph.nbEdges)) {
          graph.addEdge(v1, v2, cIdx, cIdx)
          ProgressBar.taskAdvance()
        }
      }
    }
    Timer.stopTimer("MTE")
  }

  /**
   * Vertices are removed and added before edges change, so the edge steps work on the updated
   * membership.
   */
  def doMicroDynamics(): Unit = {
    microUpdateRemoveVertices()
    microUpdateAddVertices()
    microUpdateChangeAttributes()
    microUpdateRemoveWithinEdges()
    microUpdateAddWithinEdges()
    microUpdateRemoveBetweenEdges()
    microUpdateAddBetweenEdges()
  }

  def microUpdateRemoveVertices(): Unit = {
    ProgressBar.startTask("Micro - Remove vertices")
    if (microProba.get.removeVertices > 0) {
      for ((cIdx, com) <- graph.partition if Random.nextDouble() <= microProba.get.probaMicro) {
        // Only non-representative leaves are removed; with none, degree-two vertices whose two
        // neighbours are linked are used, so each removal leaves its neighbours still connected.
        val verticesWithDegreeOne = com.filter(v => graph.degree(v) == 1 && !graph.representatives(cIdx).contains(v))
        val candVertices = if (verticesWithDegreeOne.isEmpty) {
          val verticesWithDegreeTwo = com.filter(v => graph.degree(v) == 2 && !graph.representatives(cIdx).contains(v))
          Random.shuffle(
            verticesWithDegreeTwo.filter(
              v => {
                val n: Array[Int] = graph(v).toArray
                graph.edgeExists(n(0), n(1))
              })).toArray
        } else {
          Random.shuffle(verticesWithDegreeOne).toArray
        }
        // E.g. 50 members at rate 0.1 give ceil(5.0) = 5, fewer if not enough candidates exist.
        val nbVerticesToRemove = math.min(math.ceil(com.size * microProba.get.removeVertices), candVertices.size).toInt
        candVertices.take(nbVerticesToRemove).foreach(graph.removeVertex)
      }
    }
  }

  def microUpdateAddVertices(): Unit = {
    ProgressBar.startTask("Micro - Add vertices")
    for ((cIdx, com) <- graph.partition if Random.nextDouble() < microProba.get.probaMicro) {
      val nbVerticesToAdd = math.ceil(com.size * microProba.get.addVertices).toInt
      for (i <- 0 until nbVerticesToAdd) {
        // The mean and sample deviation of the community are recomputed for every vertex added.
        val meanAttributes: Array[Double] = Array.fill(dev.length)(0.0)
        val devAttributes: Array[Double] = Array.fill(dev.length)(0.0)
        for (v <- com; (a, i) <- graph.attr(v).zipWithIndex) {
          meanAttributes(i) += a
        }
        for ((a, i) <- meanAttributes.zipWithIndex) meanAttributes(i) = a / com.size
        for (v <- com; (a, i) <- graph.attr(v).zipWithIndex) {
          devAttributes(i) += ((a - meanAttributes(i)) * (a - meanAttributes(i)))
        }
        // Sample deviation divides by n-1; a one-member community gives 0/0, which is NaN.
        for ((a, i) <- devAttributes.zipWithIndex) devAttributes(i) = math.sqrt(a / (com.size - 1))

        val v = graph.generateVertex(devAttributes)
        // The new vertex's attributes are offset by the community mean, placing it near the
        // community centre before it is linked like an initial vertex.
        for ((a, i) <- meanAttributes.zipWithIndex) graph.attr(v)(i) += a
        graph.microCommunitiesUpdates.getOrElseUpdate(cIdx, new MicroCommunityUpdate()).nbVerticesAdded += 1
        addEdges(v, cIdx)
        graph.setVertexCommunity(v, cIdx)
      }

    }
  }

  def microUpdateChangeAttributes(): Unit = {
    ProgressBar.startTask("Micro - Update attributes")
    // The attribute count is read from an arbitrary vertex; with no vertices, get throws.
    val nbAttributes: Int = graph.attr.find(_ => true).get._2.length
    for ((cIdx, com) <- graph.partition if Random.nextDouble() <= microProba.get.probaMicro) {
      for (a <- 0 until nbAttributes) {
        // Vertices are drawn with replacement, so one vertex may be updated several times.
        for (i <- 0 until math.ceil(com.size * microProba.get.updateAttributes).toInt) {
          val v = Stat.pickAtRandom(com)
          graph.vertexEvents(v).add(VertexEvents.attributesUpdated)
          val neighbAttrs = graph(v).toArray.map(v => graph.attr(v)(a))
          if (graph.degree(v) != 0) {
            // The new value is uniform between the smallest and largest value among v's
            // neighbours; isolated vertices keep theirs, though the event is still recorded.
            graph.attr(v)(a) = neighbAttrs.min + (Random.nextDouble() * (neighbAttrs.max - neighbAttrs.min))
            graph.microCommunitiesUpdates(cIdx).nbAttrUpdated += 1
          }
        }
      }
    }
  }

  def microUpdateRemoveWithinEdges(): Unit = {
    ProgressBar.startTask("Micro - Remove Within Edges")
    if (microProba.get.removeInternalEdges > 0) {
      for ((cIdx, com) <- graph.partition if Random.nextDouble() <= microProba.get.probaMicro) {
        val withinEdges = mutable.HashSet[(Int, Int)]()
        // v1 < v2 keeps each undirected within edge once.
        for (v1 <- com; v2 <- graph(v1) if v1 < v2 && graph.sameCommunity(v1, v2)) {
          withinEdges.add((v1, v2))
        }
        var i = 0
        val maxNbEdgesToRemove = math.ceil(com.size * microProba.get.removeInternalEdges).toInt
        // Only edges whose endpoints share a neighbour, i.e. edges in a triangle, may go;
        // recomputed after each removal because one removal can break other triangles.
        var candEdgesToRemove = withinEdges.filter(a => !(graph(a._1) intersect graph(a._2)).isEmpty)
        while (!candEdgesToRemove.isEmpty && i != maxNbEdgesToRemove) {
          val e = Stat.pickAtRandom(candEdgesToRemove.toArray)
          graph.removeEdge(e._1, e._2, cIdx, cIdx)
          withinEdges.remove(e)
          candEdgesToRemove = withinEdges.filter(a => !(graph(a._1) intersect graph(a._2)).isEmpty)
          i += 1
        }
      }
    }
  }

  def microUpdateAddWithinEdges(): Unit = {
    ProgressBar.startTask("Micro - Add Within Edges")
    for ((cIdx, com) <- graph.partition if Random.nextDouble() <= microProba.get.probaMicro) {
      for (i <- 0 until math.ceil(com.size * microProba.get.addInternalEdges).toInt) {
        // Vertices not yet linked to every other member; the partner is drawn by degree among v1's
        // non-neighbours.
        val vCand = com.filter(graph.withinDegree(_) < com.size - 1)
        if (!vCand.isEmpty) {
          val v1 = Stat.pickAtRandom(vCand)
          val v2 = Stat.weightedProbability(com.filter(v => !graph.edgeExists(v1, v) && v != v1), graph.degree)
          graph.addEdge(v1, v2, cIdx, cIdx)
        }
      }
    }
  }

  def microUpdateRemoveBetweenEdges(): Unit = {
    // A single coin flip covers the whole graph here, unlike the per-community flips above.
    if (Random.nextDouble() <= microProba.get.probaMicro && graph.partition.size > 1 && microProba.get.removeExternalEdges > 0) {
      ProgressBar.startTask("Micro - Remove Between Edges")
      // Each vertex maps to its neighbours in other communities, so each between edge appears from
      // both ends.
      val externalEdges = mutable.HashMap[Int, mutable.HashSet[Int]]()
      for (v <- graph.vertices) {
        externalEdges(v) = mutable.HashSet[Int]()
        for (
          v2 <- graph(v) if !graph.sameCommunity(v, v2)
        ) {
          externalEdges(v).add(v2)
        }
      }
      // Halved because each between edge was counted at both endpoints.
      val nbExternalEdges = externalEdges.values.map(_.size).sum / 2
      for (i <- 0 until math.ceil(microProba.get.removeExternalEdges * nbExternalEdges).toInt) {
        val communityCand = graph.partition.filter(_._2.exists(!externalEdges(_).isEmpty))
        val (cIdx, com) = Stat.pickAtRandom(communityCand.toArray)
        val vCand = com.filter(!externalEdges(_).isEmpty)
        val v1 = Stat.pickAtRandom(vCand)
        // Removes the endpoint's farthest outside neighbour by attribute distance, then drops the
        // edge from both ends below to keep the map in step with the graph.
        val (v2, _) = externalEdges(v1).map {
          v2 => (v2, graph.distance(v1, v2))
        }.maxBy(_._2)
        graph.removeEdge(v1, v2, graph.vertexCommunities(v1), graph.vertexCommunities(v2))
        externalEdges(v1).remove(v2)
        externalEdges(v2).remove(v1)
      }
    }
  }

  def microUpdateAddBetweenEdges(): Unit = {
    if (Random.nextDouble() <= microProba.get.probaMicro && graph.partition.size > 1 && microProba.get.addExternalEdges > 0) {
      ProgressBar.startTask("Micro - Add Between Edges")
      // Candidates have fewer between than within neighbours; the list is fixed before the loop,
      // so a vertex may be picked more than once.
      val vCand = graph.vertices.filter(v => {
        val (wth, btw) = graph(v).partition(v2 => graph.sameCommunity(v, v2))
        btw.size < wth.size
      }).toArray
      for (i <- 0 until math.ceil(microProba.get.addExternalEdges * vCand.size).toInt) {
        val v1 = Stat.pickAtRandom(vCand)
        val v2 = Stat.inverseWeightedProbability(graph.representativesNotInCommunity(graph.vertexCommunities(v1)), graph.distance(v1, _: Int))
        graph.addEdge(v1, v2, graph.vertexCommunities(v1), graph.vertexCommunities(v2))
      }
    }
  }

}

object Test {
  def main(args: Array[String]): Unit = {

    val microProba = new MicroProba(
      0.8, //probaMicro: Double,
      0.1, //addVertices: Double,
      0.1, //removeVertices: Double,
      0.1, // updateAttributes: Double,
      0.1, // removeInternalEdges: Double,
      0.1, //addInternalEdges: Double,
      0.1, // removeExternalEdges: Double,
      0.1, // addExternalEdges: Double,
      0.1, // probaMerge: Double,
      0.1, // probaSplit: Double,
      0.1 // probaChange: Double
    )

    Timer.startTimer("Total")
    // Builds 1200 vertices in 3 communities, seeding 900 of them; minimumTotalEdges of 0 makes the
    // edge target 0, so addRemainingEdges adds nothing, and no micro dynamics run.
    val gen = new Generator1(
      3, //k: Int,
      1200, //nbVertices: Int,
      Array(15.0, 15.0), //dev: Array[Double],
      0.2, //theta: Double,
      300, //nbRep: Int,
      20, //maxInternalEdges: Int,
      7, //maxExternalEdges: Int,
      0, //minimumTotalEdges: Int,
      seed = Option(1),
      probaCloseTriangle = 0.0
    )
    // The Total timer covers construction only, since generation happens inside the constructor.
    Timer.stopTimer("Total")
    val measures = new GraphMeasures(gen.graph, gen.dev)
    println("Avg. Degree: " + measures.avgDegree)
    println("Nb Edges: " + measures.nbEdges)
    println("Nb Within Edges: " + measures.nbInternalExternalEdges._1)
    println("Nb Between Edges: " + measures.nbInternalExternalEdges._2)
    println("Modularity: " + measures.modularity)

    Timer.printTimers()
  }
}
