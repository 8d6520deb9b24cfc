package measures

import scala.collection.mutable.{HashMap, HashSet}
import scala.collection.mutable.Stack
import scala.math.abs
import scala.math.min
import scala.math.log

import algo.Graph

import utils.Timer
import utils.Stat

/**
 * Class to compute various measures on a given graph
 * Notice that those measures (except basic measures) should not be called
 * until the community detection algorithm has been run and
 * the graph partitioned in (hopefully) dense subgraphs
 *
 * @constructor create a new graph measures with a graph
 * @param g undirected graph
 */
class GraphMeasures(val g: Graph, dev: Array[Double]) {

  Timer.startTimer("Init Measures")

  /**
   * Graph given at instantiation
   */
  val graph = g.graph

  /**
   * Attributes of each vertex
   */
  val attr = g.attr

  /**
   * Community of each vertex
   */
  val vertexCommunities = g.vertexCommunities

  /**
   * Number of nodes of the initial graph
   */
  val nbVertices = g.nbVertices

  /**
   * Number of communities
   */
  val nbCommunities = g.partition.size

  /**
   * Map vertices belonging to each community
   */
  val communities = g.partition.values

  /**
   * One threshold per attribute index: each deviation times 2 divided by the community count, e.g.
   * a deviation of 3.0 with 4 communities gives 1.5. The homophily measures compare per-attribute
   * gaps against these.
   */
  val dThresholds = dev map (2 * _ / nbCommunities)

  /**
   * Sizes of the communities, in decreasing order
   */
  val communitySizes = g.partition.values.map(_.size).toArray.sorted.reverse

  Timer.stopTimer("Init Measures")

  // common statistics on graph

  /**
   * Number of undirected edges
   */
  lazy val nbEdges = graph.values.map(_.size).sum / 2.0

  /**
   * Average degree of nodes in the graph
   */
  lazy val avgDegree = nbEdges * 2 / graph.size

  /**
   * Max degree of nodes in the graph
   */
  lazy val maxDegree: Double = graph.values.map(_.size).max

  /**
   * Density of the graph (min is 0 and max is 1)
   */
  lazy val density = nbEdges / (nbVertices * (nbVertices - 1.0) / 2)

  /**
   *  Compute the shortest path between all nodes with the Floyd-Warshall algorithm
   *
   * @note if no path exists between i and j, then dist[i][j] == Int.MaxValue
   * @return matrix of distances between all vertices of the initial graph
   */
  lazy val shortestPathFloydWarshall = {

    Timer.startTimer("Shortest Path")

    // Int.MaxValue marks "no path". The matrix is indexed by vertex id, so ids must lie in 0 until
    // nbVertices.
    val dist = Array.fill(nbVertices, nbVertices)(Int.MaxValue)

    for (v <- graph.keys) dist(v)(v) = 0

    // initialisation
    for (
      v1 <- graph.keys;
      v2 <- graph(v1)
    ) {
      // Both directions are set so the matrix stays symmetric for an undirected graph.
      dist(v1)(v2) = 1
      dist(v2)(v1) = 1
    }

    // shortest path
    for (
      k <- graph.keys;
      i <- graph.keys;
      j <- graph.keys
    ) if (dist(i)(k) != Int.MaxValue &&
      dist(k)(j) != Int.MaxValue &&
      dist(i)(k) + dist(k)(j) < dist(i)(j))
      // The guards above keep two Int.MaxValue distances from being added, which would overflow to
      // a negative length. k must stay the outermost loop for the relaxation to reach every path.
      dist(i)(j) = dist(i)(k) + dist(k)(j)

    Timer.stopTimer("Shortest Path")

    dist

  }

  lazy val shortestPathFast = {

    // Ugly, I know...
    val dist2 = HashMap[Int, HashMap[Int, Int]]()
    // Every pair starts at 0 so later lookups never miss a key. Pairs the search cannot reach are
    // overwritten with Int.MaxValue further down.
    for (v1 <- g.vertices) {
      dist2(v1) = HashMap[Int, Int]()
      for (v2 <- g.vertices) {
        dist2(v1)(v2) = 0
      }
    }

    val vertices = HashSet(graph.keySet.toArray: _*)

    // foreach vertex of the graph
    for (v1 <- vertices) {

      // set of vertices at distance 1 of v1
      var set = graph(v1).clone

      // vertices in the graph without the vertices in set and the origin vertex
      val remainingVertices = vertices diff set
      // The origin is dropped so its neighbours cannot re-add it at distance 2.
      remainingVertices.remove(v1)

      var curDistance = 1

      while (!set.isEmpty) {

        val newCand = HashSet[Int]()

        for (v2 <- set) {

          // the distance between the origin and v2 is curDistance
          dist2(v2)(v1) = curDistance
          dist2(v1)(v2) = curDistance

          // add neighbors of v2 (if not already gone through them)
          // to the set of new candidates and update the remainingVertices
          // and the distance from the origin
          for (
            n <- graph(v2);
            if remainingVertices.contains(n)
          ) {
            // A vertex is removed as soon as it is first reached, so it keeps the smallest
            // distance level and is expanded only once.
            remainingVertices.remove(n)
            newCand.add(n)
          }

        }

        // once all vertex at distance N have been set, go to distance N + 1
        set = newCand
        curDistance += 1

      }

      for (v2 <- remainingVertices) {
        dist2(v2)(v1) = Int.MaxValue
        dist2(v1)(v2) = Int.MaxValue
      }

      // Reset after the search because a self-loop puts v1 in its own neighbour set and would have
      // set its distance to 1.
      dist2(v1)(v1) = 0

    }
    dist2
  }

  /**
   * Distance between the couple of vertices which are the farthest in the graph
   */
  lazy val diameter = {

    Timer.startTimer("Diameter")

    var maxDistances = 0

    for (
      i <- graph.keys;
      j <- graph.keys
    ) {
      // Unreachable pairs count as 0, so a disconnected graph yields the largest distance found
      // within any component.
      val d = if (shortestPathFast(i)(j) == Int.MaxValue) 0 else shortestPathFast(i)(j)
      maxDistances = math.max(maxDistances, d)
    }

    Timer.stopTimer("Diameter")

    maxDistances

  }

  /**
   * Prove or disprove that the graph is a scale-free network i.e.
   * the degree distribution follows a power law: a few nodes have a large degree,
   * but most of the nodes have a low degree
   *
   * @return a value between 0 (no power law) and 1 (power law distribution)
   */
  lazy val scaleFree = {

    // Example: degree 8 held by 1/64 of the vertices gives gamma = ln 64 / ln 8 = 2, which counts
    // as a hit.
    val gammas =
      for (
        (deg, freq) <- degreeDistribution;
        if deg > 4
      ) yield {
        // y = deg^-gamma
        // ln(y) = -gamma*ln(deg)
        val gamma = -1 * log(freq.toDouble / g.nbVertices) / log(deg)

        // count the degrees whose gamma lies in [2, 3]
        if (gamma >= 2 && gamma <= 3) 1 else 0
      }

    // With no degree above 4 this is 0.0 / 0, i.e. NaN.
    gammas.sum.toDouble / gammas.length

  }

  def meanGammaScaleFree(minDegree: Int) = {

    val gammas =
      for (
        (deg, freq) <- degreeDistribution;
        if deg > minDegree
      ) yield {
        // y = deg^-gamma
        // ln(y) = -gamma*ln(deg)
        -1 * log(freq.toDouble / g.nbVertices) / log(deg)
      }

    // NaN when no degree exceeds minDegree.
    gammas.sum / gammas.length

  }

  /**
   * Center of gravity of all nodes
   * @return a vector of the same dimension as the dimension of the attributes
   */
  lazy val gravityCenter = Stat gravityCenterOfPoints attr

  /**
   * Total inertia of all points
   */
  lazy val totalInertia = {

    Timer.startTimer("totalInertia")

    val center = gravityCenter

    // Mapped as a sequence, so vertices at the same distance from the center each add their term.
    val ti = graph.keys.toSeq map (v => {
      val d = Stat distance (center, attr(v))
      d * d
    }) sum

    Timer.stopTimer("totalInertia")

    ti

  }

  /**
   * Between-class inertia
   */
  lazy val betweenInertia = {

    Timer.startTimer("betweenInertia")

    val center = gravityCenter

    val bi = communities map (community => {
      val gCommunity = Stat gravityCenterOfPoints (community.toArray map attr)
      community.size * Stat.distanceSquared(gCommunity, center)
    }) sum

    Timer.stopTimer("betweenInertia")

    bi

  }

  lazy val betweenInertiaRatio = betweenInertia / totalInertia

  /**
   * Within-class inertia
   */
  lazy val withinInertia = {

    Timer.startTimer("withinInertia")

    val wi = communities map (community => {
      val gCommunity = Stat gravityCenterOfPoints (community.toArray map attr)
      community.toArray.map(v => Stat.distanceSquared(gCommunity, attr(v))).sum
    }) sum

    Timer.stopTimer("withinInertia")

    wi

  }

  lazy val withinInertiaRatio = withinInertia / totalInertia

  /**
   * Matrix of euclidean distance between each pair of nodes,
   * based on their attributes
   */
  lazy val distanceMatrix = {

    Timer.startTimer("Distance matrix")

    val dist = Array.fill(nbVertices, nbVertices)(0.0)

    for (
      v1 <- graph.keys;
      v2 <- graph.keys
    ) {
      val d = Stat.distance(attr(v1), attr(v2))
      dist(v1)(v2) = d
      dist(v2)(v1) = d
    }

    Timer.stopTimer("Distance matrix")

    dist

  }

  def homophilyWithin = {

    Timer.startTimer("homoWithin")

    // number of internal edges
    val (nbIntEdges, _) = nbInternalExternalEdges

    var hw = 0.0

    for (
      v1 <- graph.keys;
      v2 <- graph(v1).toArray
    ) if (
      Stat.isDistanceOnAttrBelow(attr(v1), attr(v2), dThresholds) &&
        vertexCommunities(v1) == vertexCommunities(v2)
    ) hw += 1

    Timer.stopTimer("homoWithin")

    // Each internal edge is visited from both endpoints, hence 2 * nbIntEdges. With no internal
    // edges the result is NaN.
    hw / (2 * nbIntEdges)

  }

  def homophilyBetween = {

    Timer.startTimer("homoBtw")

    val (_, nbExtEdges) = nbInternalExternalEdges

    var hb = 0.0

    for (
      v1 <- graph.keys;
      v2 <- graph(v1).toArray
    ) yield if (Stat.isDistanceOnAttrBelow(attr(v1), attr(v2), dThresholds) &&
      vertexCommunities(v1) != vertexCommunities(v2)) hb += 1

    Timer.stopTimer("homoBtw")

    hb / (2 * nbExtEdges)

  }

  def homophilyObserved = {

    Timer.startTimer("homoObs")

    var ho = 0.0

    for (
      v1 <- graph.keys;
      v2 <- graph(v1)
    ) {
      var i = 0
      var belowThreshold = false
      while (i != attr(v1).length && !belowThreshold) {
        // One attribute under its threshold is enough to count the edge, so the loop stops at the
        // first such attribute.
        belowThreshold = abs(attr(v1)(i) - attr(v2)(i)) < dThresholds(i)
        i += 1
      }
      if (belowThreshold) ho += 1
    }

    Timer.stopTimer("homoObs")

    ho / (2 * nbEdges)

  }

  def homophilyExpected = {

    Timer.startTimer("homoExp")

    val nbAttr = attr(0).length

    var he = 0

    // Pairs of distinct vertices, as the n(n-1) divisor counts them.
    for (
      v1 <- graph.keys;
      v2 <- graph.keys if v1 != v2
    ) {
      var i = 0
      var belowThreshold = false
      while (i != nbAttr && !belowThreshold) {
        belowThreshold = abs(attr(v1)(i) - attr(v2)(i)) < dThresholds(i)
        if (belowThreshold) he += 1
        i += 1
      }
    }

    Timer.stopTimer("homoExp")

    he.toDouble / (nbVertices * (nbVertices - 1.0))

  }

  lazy val avgShortestPath = {

    var sumDistances = 0
    var nbPair = 0

    for (
      i <- graph.keys;
      j <- graph.keys;
      if i != j
    ) if (shortestPathFast(i)(j) != Int.MaxValue) {
      sumDistances += shortestPathFast(i)(j)
      nbPair += 1
    }

    // NaN when no pair of distinct vertices is connected.
    sumDistances.toDouble / nbPair

  }

  /**
   * Counts the number of edges connecting nodes from the same community (internal)
   * and the number of edges connecting nodes from different communities (external)
   */
  lazy val nbInternalExternalEdges = {

    Timer.startTimer("btwWthEdges")

    var nbWithin = 0
    var nbBetween = 0

    // Each undirected edge is seen twice here, so both counts are halved in the result.
    for (
      v1 <- graph.keys;
      v2 <- graph(v1)
    ) if (vertexCommunities(v1) == vertexCommunities(v2)) nbWithin += 1
    else nbBetween += 1

    Timer.stopTimer("btwWthEdges")

    (nbWithin / 2, nbBetween / 2)

  }

  lazy val nbWithinEdges = nbInternalExternalEdges._1

  lazy val nbBetweenEdges = nbInternalExternalEdges._2

  lazy val internalExternalEdgesRatio = {
    val (int, ext) = nbInternalExternalEdges
    int / ext.toDouble
  }

  private lazy val clusteringAndTriangles = {

    Timer.startTimer("Clust. Coeff.")

    var cc = 0.0
    var nbVert = 0
    var nbTriangles = 0

    for (
      n <- graph.values;
      if n.size > 1
    ) {

      val neighbors = new Stack[Int]
      for (x <- n) neighbors.push(x)

      var localCC = 0

      while (!neighbors.isEmpty) {
        val n1 = neighbors.pop
        // Each neighbour pair is tested once, because n1 is popped before the remaining neighbours
        // are scanned.
        for (v <- neighbors; if graph(v) contains n1) localCC += 1
      }

      // Every triangle is found once from each of its three vertices, so the total is divided by 3
      // below.
      nbTriangles += localCC

      // Example: 3 neighbours with 2 links between them give 2 * 2 / (3 * 2) ≈ 0.67. Vertices of
      // degree below 2 are left out of the average.
      cc += 2.0 * localCC / (n.size * (n.size - 1))
      nbVert += 1

    }

    Timer.stopTimer("Clust. Coeff.")

    (cc / nbVert, nbTriangles / 3)

  }

  lazy val clusteringCoefficient = clusteringAndTriangles._1

  lazy val nbTriangles = clusteringAndTriangles._2

  /**
   * The expected clustering of a random graph with the same edge density is just that density, 2m
   * / (n(n−1)).
   */
  lazy val randomClusteringCoefficient = (2.0 * g.nbEdges) /
    (g.nbVertices * (g.nbVertices - 1.0))

  lazy val degreeDistribution = {

    val degDistMap = HashMap[Int, Int]()

    for (v1 <- graph.keys) {
      val size = graph(v1).size
      degDistMap(size) = degDistMap.getOrElse(size, 0) + 1
    }

    degDistMap.toArray.sortBy(_._1)

  }

  def modularity2 = {
    (for (
      v1 <- g.vertices.toArray;
      v2 <- g.vertices.toArray;
      if g.vertexCommunities(v1) == g.vertexCommunities(v2)
    ) yield {
      (if (g.edgeExists(v1, v2)) 1 else 0) - (g.degree(v1) * g.degree(v2)) / (2.0 * nbEdges)
    }).sum / (2 * nbEdges)
  }

  def modularity = {

    Timer.startTimer("Modularity")

    val sumPos = {
      var nbInternalEdges = 0

      for (
        v1 <- graph.keys;
        v2 <- graph(v1)
      )
        if (vertexCommunities(v1) == vertexCommunities(v2))
          nbInternalEdges += 1

      nbInternalEdges
    }

    val sumNeg = {

      var sumNeg = 0.0

      for (vertices <- communities) {
        var comDegSum = 0
        for (v <- vertices) {
          comDegSum += graph(v).size
        }
        sumNeg += comDegSum.toDouble * comDegSum
      }

      // sumPos counts each internal edge twice. Once both sums are divided by 2m below, this gives
      // Q = 2·internal/2m − Σ(community degree)²/(2m)². Example: m = 10 with one community holding
      // every edge gives (20 − 400/20)/20 = 0.
      sumNeg /= 2.0 * nbEdges

      sumNeg

    }

    Timer.stopTimer("Modularity")

    min(1, (sumPos - sumNeg) / (2 * nbEdges))

  }

  lazy val connectedComponents = {

    Timer.startTimer("connected components")

    val connectedComponents = new Stack[HashSet[Int]]
    val subgraph = HashSet(g.vertices.toArray: _*)

    val stack = new Stack[Int]

    while (!subgraph.isEmpty) {

      val component = HashSet[Int]()

      // The seed is any vertex still unassigned.
      val seed = subgraph.find(_ => true).get
      subgraph.remove(seed)
      stack.push(seed)

      while (!stack.isEmpty) {
        val vertexToAdd = stack.pop
        component.add(vertexToAdd)
        // remove returns true only the first time, so each vertex is pushed onto the stack at most
        // once.
        g(vertexToAdd) foreach { case n => if (subgraph.remove(n)) stack.push(n) }
      }

      connectedComponents.push(component)

    }

    Timer.stopTimer("connected components")

    connectedComponents.toArray

  }

  lazy val connectedComponentsSizes = connectedComponents.map(_.size).toArray.sorted.reverse

  lazy val communitiesSize = g.partition.values.toArray.map(_.size)

  lazy val minCommunitySize = communitiesSize.min

  lazy val maxCommunitySize = communitiesSize.max

  lazy val avgCommunitySize = communitiesSize.sum.toDouble / communitiesSize.length

}
