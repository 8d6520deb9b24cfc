package algo

import scala.collection.mutable

import tellaza.components.ProgressBar
import tellaza.components.graph.VertexEvents
import utils.Stat

class MacroDynamic(graph: Graph, nbRep: Int, proba: MicroProba) {
  import Stat._

  def doMacroDynamics(): Unit = {
    doWithProbability(proba.probaChange, changeCommunity)
    if (graph.partition.size > 1)
      doWithProbability(proba.probaMerge, mergeCommunities)
    doWithProbability(proba.probaSplit, splitCommunities)
  }

  /**
   * Moves the vertices of one community that have more links to another community than to their
   * own into that community, the pair of communities with the most such vertices.
   * @return whether vertices were moved, and whether the community they left was emptied and
   *         removed
   */
  def changeCommunity(): (Boolean, Boolean) = {
    ProgressBar.startTask(s"Macro - Change Community")

    val moves = for {
      v <- graph.vertices.toSeq
      from = graph.vertexCommunities(v)
      linksByCommunity = graph(v).toSeq.groupBy(graph.vertexCommunities).mapValues(_.size)
      if linksByCommunity.nonEmpty
      (to, links) = linksByCommunity.maxBy(_._2)
      if to != from && links > linksByCommunity.getOrElse(from, 0)
    } yield (from, to, v)
    if (moves.isEmpty) return (false, false)

    val ((from, to), vertices) = moves.groupBy(m => (m._1, m._2)).maxBy(_._2.size)
    for ((_, _, v) <- vertices) {
      graph.partition(from).remove(v)
      graph.communitiesSumDegree(from) -= graph.degree(v)
      graph.communitiesSumDegree(to) += graph.degree(v)
      graph.setVertexCommunity(v, to)
      // Each neighbour's within and between sets are rebuilt the same way, in its own community.
      for (n <- graph(v)) graph.setVertexCommunity(n, graph.vertexCommunities(n))
    }
    val emptied = graph.partition(from).isEmpty
    if (emptied) graph.removeCommunity(from)
    graph.updateRepresentatives(nbRep)
    (true, emptied)
  }

  def mergeCommunities(): Unit = {
    ProgressBar.startTask(s"Macro - Merge Communities")

    val communityDistances = mutable.HashMap[Int, mutable.HashMap[Int, Double]]()
    val representatives = graph.partition map {
      case (cIdx, vertices) => cIdx -> sample(vertices, math.min(nbRep, vertices.size))
    }
    // cache the distances between communities
    var avgCommunityDistance = 0.0
    var counter = 0
    for {
      (i, _) <- graph.partition
      (j, _) <- graph.partition
      if i != j
    } {
      val minDist = (
        for {
          v1 <- representatives(i)
          v2 <- representatives(j)
        } yield distance(graph.attr(v1), graph.attr(v2))
      ).min

      communityDistances
        .getOrElseUpdate(i, mutable.HashMap[Int, Double]())
        .update(j, minDist)
      communityDistances
        .getOrElseUpdate(j, mutable.HashMap[Int, Double]())
        .update(i, minDist)

      avgCommunityDistance += minDist
      counter += 1
    }
    avgCommunityDistance /= counter

    // Search for the two close communities with the most between edges
    var bestCommunityMerge = (-1, -1)
    var maxBetweenEdges = -1
    for {
      (i, com1) <- graph.partition
      (j, _) <- graph.partition
      // Only ordered pairs whose closest representatives are no farther apart than the average of
      // those minimum distances may merge. Both directions of each pair are checked.
      if i != j && communityDistances(i)(j) <= avgCommunityDistance
    } {
      var nbBetweenEdges = 0
      for {
        v1 <- com1
        _ <- graph.graph(v1) withFilter (graph.vertexCommunities(_) == j)
      } nbBetweenEdges += 1

      // Using >= means ties go to the later pair, and the first pair checked always replaces the
      // (-1, -1) start.
      if (nbBetweenEdges >= maxBetweenEdges) {
        bestCommunityMerge = (i, j)
        maxBetweenEdges = nbBetweenEdges
      }
    }

    val (com1, com2) = bestCommunityMerge
    val com1Vertices = graph.partition(com1)
    val com2Vertices = graph.partition(com2)
    val newCom = com1Vertices ++ com2Vertices

    var nbBetweenEdges = 0
    for {
      v1 <- com1Vertices
      _ <- graph(v1) withFilter com2Vertices.contains
    } nbBetweenEdges += 1

    // Compute density of the two communities
    val minDensity = List(com1Vertices, com2Vertices).map(com => {
      val communitySize = com.size
      var nbWithinEdges = 0.0
      for {
        v1 <- com
        _ <- graph(v1) withFilter (v2 => v1 > v2 && com.contains(v2))
      } nbWithinEdges += 1
      // Each edge is counted once, because of v1 > v2. For example, 4 vertices with 3 edges gives
      // 6 / 12 = 0.5.
      2 * nbWithinEdges / (communitySize * (communitySize - 1))
    }).min

    // Create the new community and remove the two others
    val newComIdx = graph.createCommunity(newCom)
    graph.removeCommunity(com1)
    graph.removeCommunity(com2)
    graph.updateRepresentatives(nbRep)

    // add new edges, at most one per unlinked pair of vertices that can be drawn (degree above 0):
    // a community without within edges has density 0 (an infinite target) and a single vertex NaN
    val nbEdgesToAdd = math.min(math.floor(
      ( 1 + minDensity ) / ( 2 * minDensity )
    ), com1Vertices.count(graph.degree(_) > 0) * com2Vertices.count(graph.degree(_) > 0) - nbBetweenEdges)
    var nbEdgesAdded = 0
    // Only addEdge calls that return true count, so the loop keeps drawing until that many have
    // succeeded (none when the target is NaN).
    while (nbEdgesAdded < nbEdgesToAdd) {
      val v1 = weightedProbability(com1Vertices, graph degree)
      val v2 = weightedProbability(com2Vertices, graph degree)
      if (graph.addEdge(v1, v2, newComIdx, newComIdx))
        nbEdgesAdded += 1
    }
  }

  def splitCommunities(): Unit = {
    ProgressBar.startTask(s"Macro - Split Communities")

    val comToSplit = getCommunityByMaxDiameter()
    val verticesInCom = graph.partition(comToSplit)
    // Two distinct leaders are needed.
    if (verticesInCom.size < 2) return

    // Initialize the two new communities with two high-degree vertices far from each other
    val verticesWithHighestDegree = verticesInCom.toArray
      .map(v => (v,graph degree v))
      .sortBy(_._2).reverse.take(math.min(6, verticesInCom.size)).map(_._1)
    val v1 = verticesWithHighestDegree(0)
    val distV1 =
      geoDistancesWithinCommunities(v1, verticesInCom)
    // The second leader is whichever of the top-degree vertices is the most hops from v1.
    val v2 = verticesWithHighestDegree
      .withFilter(_ != v1).map(v => v -> distV1(v)).maxBy(_._2)._1
    graph.vertexEvents(v1).add(VertexEvents.leaderForCommunitySplit)
    graph.vertexEvents(v2).add(VertexEvents.leaderForCommunitySplit)

    val com1 = mutable.HashSet[Int](v1)
    val com2 = mutable.HashSet[Int](v2)

    val distV2 =
      geoDistancesWithinCommunities(v2, verticesInCom)
    for {v <- verticesInCom if v != v1 && v != v2} {
      val dV1 = distance(graph.attr(v1), graph.attr(v))
      val dV2 = distance(graph.attr(v2), graph.attr(v))
      // A vertex joins the leader with fewer hops to it. Equal hop counts, including Int.MaxValue
      // when neither leader reaches it, are settled by attribute distance, and remaining ties go
      // to com1.
      if (distV1(v) < distV2(v) || (distV1(v) == distV2(v) && dV1 <= dV2)) com1.add(v)
      else com2.add(v)
    }
    for {
      v <- com1
      n <- graph.graph(v) withFilter com2.contains
    } doWithProbability(0.3, () => graph.removeEdge(v, n, comToSplit, comToSplit))
    graph.removeCommunity(comToSplit)

    // Make sure each vertex has at least half its degree within community
    val cIdx1 = graph.createCommunity(com1)
    val cIdx2 = graph.createCommunity(com2)
    for {
      (com, cIdx) <- List((com1, cIdx1), (com2, cIdx2))
      v <- com
    } {
      var degBtw = 0
      for {
        _ <- graph(v) withFilter (!graph.sameCommunity(v, _))
      } degBtw += 1
      // Edges are added until v has more neighbours inside its community than outside, or until it
      // is already joined to every other member.
      while (
        (graph(v).isEmpty || graph.degree(v) - degBtw <= degBtw) &&
        graph.degree(v) - degBtw != com.size - 1
      ) {
        val candVerticesToConnect = com filter { x => !graph.edgeExists(x, v) }
        if (candVerticesToConnect.nonEmpty) {
          val v2 = weightedProbability[Int](candVerticesToConnect, graph.degree(_) + 1)
          // v itself can be drawn, and that draw adds nothing.
          if (v != v2)
            graph.addEdge(v, v2, cIdx, cIdx)
        }
      }
    }

    graph.updateRepresentatives(nbRep)
  }

  /**
   * Breadth-first hop counts from v. The search expands only through the given vertices, and any
   * left unreached get Int.MaxValue.
   */
  def geoDistancesWithinCommunities(v: Int, vertices: mutable.HashSet[Int]): mutable.HashMap[Int,Int] = {
    var set = graph.graph(v).clone()
    val remainingVertices = mutable.HashSet[Int](vertices.diff(set).toSeq: _*)
    remainingVertices.remove(v)

    val distances = mutable.HashMap[Int,Int]()
    var curDistance = 1
    while (!set.isEmpty) {
      val newCand = mutable.HashSet[Int]()
      for (v <- set) {
        distances(v) = curDistance
        for {
          n <- graph.graph(v) withFilter remainingVertices.contains
        } {
          remainingVertices.remove(n)
          newCand.add(n)
        }
      }
      set = newCand
      curDistance += 1
    }
    for (v <- remainingVertices)
      distances(v) = Int.MaxValue
    distances
  }

  def getCommunityByMaxNumberOfVertices(): Int = {
    (graph.partition map {
      case (cIdx, vertices) => (vertices.size, cIdx) })
      .maxBy(_._1)._2
  }

  def getCommunityByMaxDiameter(): Int = {
    // Find the largest community diameter
    var largestDiameter = 0
    // This stays -1 when no search advances a single level, and strict > keeps the earliest
    // community on ties.
    var bestCommunity = -1
    for ((cIdx, com) <- graph.partition) {
      val vertices = com.clone()
      for (v <- vertices) {
        var cand = graph(v)
        val remainingVertices = vertices.diff(cand)
        remainingVertices.remove(v)
        var curDiameter = 0
        while (!cand.isEmpty) {
          val newCand = new mutable.HashSet[Int]()
          for {
            n <- cand
            // remove returns true only the first time, so it filters and marks visited in one
            // step.
            m <- graph(n) withFilter remainingVertices.remove
          } newCand.add(m)
          cand = newCand
          curDiameter += 1
        }
        if (curDiameter > largestDiameter) {
          largestDiameter = curDiameter
          bestCommunity = cIdx
        }
      }
    }
    bestCommunity
  }

  def getCommunityByMaximalWithinInertia(): Int = {
    /** Community index with maximal within inertia */
    graph.partition map { case (cIdx, vertices) =>
      val gCommunity = gravityCenterOfPoints(vertices.toArray map graph.attr)
      val withinInertia = (vertices.toList map (
        v => distanceSquared(gCommunity, graph.attr(v)) )).sum
      (cIdx, withinInertia)
    } maxBy(_._2) _1
  }
}
