package algo

import utils.Stat.sample
import utils.FileUtils.using

import scala.collection.mutable.HashMap
import scala.collection.mutable.HashSet
import scala.util.Random.nextGaussian
import tellaza.components.graph.VertexEvent

/**
  * The graph used as the main structure in TellaZa.
  *
  * The graph is stored as an adjacency list by the attribute ''graph''. This HashMap stores for each vertex identifier
  * (Int), the set of identifiers of vertices (Int) correponding to the neighborhood of the vertex.
  * The attribute ''attr'' store the attributes' value of the vertices.
  *
  * ''nbEdges'' denotes the total number of edges, and ''nbAttributes'' the number of attributes
  *
  * ''partition'' is the mapping of every community (Int) to the set of vertices it contains
  * ''vertexCommunities'' is the mapping of every vertex to the community it belongs to
  */
class Graph {
  /* The adjacency list */
  val graph : HashMap[Int, HashSet[Int]] = new HashMap[Int, HashSet[Int]]()
  /* Attributes of the graph */
  val attr : HashMap[Int, Array[Double]] = new HashMap[Int, Array[Double]]()
  /* Partition: the vertices of each community */
  val partition: HashMap[Int, HashSet[Int]] = new HashMap[Int, HashSet[Int]]()
  /* Debug */
  val debug = false

  val vertexEvents = new HashMap[Int, HashSet[VertexEvent]]()

  /* The community of each vertex */
  val vertexCommunities  = new HashMap[Int, Int]()
  for( (c, vertices) <- partition; v <- vertices)
    vertexCommunities(v) = c

  /* Sum of degrees in each community */
  val communitiesSumDegree = new HashMap[Int, Int]()

  /** The number of edges */
  var nbEdges = 0
  /** Number of vertices */
  def nbVertices: Int = graph.size
  /** Identifier of the next vertex to create */
  var curVertexId = 0
  /** Identifier of the next community to create */
  var curComId = 0

  /* Neighborhood partitioned into within and between */
  val withinNeighborhood = new HashMap[Int, HashSet[Int]]()
  val withinDegree  = new HashMap[Int, Int]()
  val betweenNeighborhood = new HashMap[Int, HashSet[Int]]()
  val betweenDegree = new HashMap[Int, Int]()

  /** The degree of v **/
  def degree(v: Int) : Int = graph(v).size

  var nbBtwEdgesAdded = 0
  var nbBtwEdgesRemoved = 0

  var microCommunitiesUpdates = new HashMap[Int, MicroCommunityUpdate]()

  val allRepresentents = new HashSet[Int]()
  val representatives = new HashMap[Int, HashSet[Int]]()
  val representativesNotInCommunity = new HashMap[Int, HashSet[Int]]()

  /** Copy of the graph; the micro community updates are shared with the copy **/
  override def clone(): Graph = {
    val g = new Graph()
    g.nbEdges = nbEdges
    for((v, cIdx) <- vertexCommunities) g.vertexCommunities(v) = cIdx
    for((cIdx, com) <- partition) g.partition(cIdx) = com.clone()
    for((cIdx, deg) <- communitiesSumDegree) g.communitiesSumDegree(cIdx) = deg
    for(v <- allRepresentents) g.allRepresentents.add(v)
    for((cIdx, rep) <- representatives) g.representatives(cIdx) = rep.clone()
    for((cIdx, rep) <- representativesNotInCommunity) g.representativesNotInCommunity(cIdx) = rep.clone()
    for((v, n) <- graph) g.graph(v) = n.clone()
    for((v, a) <- attr) g.attr(v) = a.clone()
    g.nbEdges = nbEdges
    g.curVertexId = curVertexId
    g.curComId = curComId
    g.nbBtwEdgesAdded = nbBtwEdgesAdded
    g.nbBtwEdgesRemoved = nbBtwEdgesRemoved
    for((v, deg) <- withinDegree) g.withinDegree(v) = deg
    for((v, deg) <- betweenDegree) g.betweenDegree(v) = deg
    for((v, neighborhood) <- withinNeighborhood) g.withinNeighborhood(v) = neighborhood.clone()
    for((v, neighborhood) <- betweenNeighborhood) g.betweenNeighborhood(v) = neighborhood.clone()
    for((v, events) <- vertexEvents) g.vertexEvents(v) = events.clone()
    // The MicroCommunityUpdate objects are not copied, so counters incremented through either
    // graph show in both.
    for((cIdx, updates) <- microCommunitiesUpdates) g.microCommunitiesUpdates(cIdx) = updates
    g
  }

  /** Add v as a representative of community c, and as an outside representative of the other communities **/
  def addCommunityRepresentative(v: Int, c: Int) = {
    allRepresentents.add(v)
    representatives.getOrElseUpdate(c, new HashSet[Int]()).add(v)
    // Only communities that already have an entry in representatives get v as an outside
    // representative. Community c itself is skipped.
    representatives.withFilter({case (cIdx, _) => c != cIdx})
      .foreach({case (cIdx, _) => representativesNotInCommunity.getOrElseUpdate(cIdx, new HashSet[Int]()).add(v)})
  }

  /** Build the nbRep representants per community **/
  def updateRepresentatives(nbRep: Int) = {
    allRepresentents.clear()
    representativesNotInCommunity.clear()
    // Create the new representatives
    for((cIdx, vertices) <- partition) {
      // The sample size is capped at the community size, so a community of 2 with nbRep 5 gets
      // both vertices.
      val newRepresentatives = sample(vertices, math.min(nbRep, vertices.size))
      representatives(cIdx) = newRepresentatives
      allRepresentents ++= newRepresentatives
      representativesNotInCommunity(cIdx) = new HashSet[Int]()
    }
    // Mark all representants not inside each community
    for( (cIdx, r) <- representatives)
      // This runs after the first loop because allRepresentents is only complete then. Each
      // community's outside set is every representative except its own.
      representativesNotInCommunity(cIdx) =  allRepresentents.diff(r)
  }

  /** Map a vertex to a community **/
  def setVertexCommunity(v: Int, c: Int) = {
    partition.getOrElseUpdate(c, new HashSet[Int]()).add(v)
    // The community must be recorded before the loop, because sameCommunity reads
    // vertexCommunities for v and each neighbour.
    vertexCommunities(v) = c
    // Update neighborhood
    withinDegree(v) = 0
    betweenDegree(v) = 0
    // The neighbourhood sets must already exist, as created by generateVertex or readGraph2, or
    // the map lookup throws.
    withinNeighborhood(v).clear()
    betweenNeighborhood(v).clear()

    for(n <- graph(v))
      if(sameCommunity(v, n)) {
        withinDegree(v) += 1
        withinNeighborhood(v).add(n)
      } else {
        betweenDegree(v) += 1
        betweenNeighborhood(v).add(n)
      }
    testWithinAndBetweenDegrees()
  }

  def createCommunity(vert: HashSet[Int]) : Int = {
    partition(curComId) = vert.clone()
    // Every member gets its new community in this first pass, before any neighbour is classified,
    // so edges between two members count as within. With adjacent members 1 and 2 classified in a
    // single pass, 2 would still carry its old community when 1 is examined, and the edge would
    // count as between.
    for(v <- vert) {
      vertexCommunities(v) = curComId
      // The community's degree sum starts as the members' total degree, so degrees 3 and 2 give 5.
      communitiesSumDegree(curComId) = communitiesSumDegree.getOrElse(curComId, 0) + degree(v)
    }
    for(v <- vert) {
      // Update neighborhood
      withinDegree(v) = 0
      betweenDegree(v) = 0
      withinNeighborhood(v).clear()
      betweenNeighborhood(v).clear()

      for(n <- graph(v))
        if(sameCommunity(v, n)) {
          withinDegree(v) += 1
          withinNeighborhood(v).add(n)
        } else {
          betweenDegree(v) += 1
          betweenNeighborhood(v).add(n)
        }
      vertexCommunities(v) = curComId
    }
    representatives(curComId) = new HashSet[Int]()
    microCommunitiesUpdates.update(curComId, new MicroCommunityUpdate())
    curComId+=1
    curComId-1
  }

  def removeCommunity(cIdx: Int) = {
    communitiesSumDegree.remove(cIdx)
    partition.remove(cIdx)
    representativesNotInCommunity.remove(cIdx)
    // Community cIdx's own outside set is dropped first, so only the other communities lose these
    // representatives.
    for(v <- representatives(cIdx)) {
      allRepresentents.remove(v)
      for((_, repr) <- representativesNotInCommunity)
        repr.remove(v)
    }
    representatives.remove(cIdx)
  }

  /** Write a graph in a file **/
  def writeGraph(outFile: String) = {
    using (outFile) {
      w => {
        w.println("# Vertices")
        // Each line with a vertex starts by its id, then the value of its attributes and its community
        // A # alone on a line indicates a separation from the vertices and the edges
        vertices.toList.sorted.foreach(v1 => {w.println(v1+";" + attr(v1).mkString("|") + ";" + vertexCommunities(v1)) })
        w.println("#\n# Edges")
        vertices.toList.sorted.foreach(v1 => {
          // Each edge is written once from each end, which readGraph2 relies on when it halves
          // nbEdges.
          graph(v1).foreach(v2 => {
            w.println(v1 + ";" + v2)
          })
        })
      }
    }
  }

  def nbAttributes: Int = {
    // The attribute count is read from any one vertex, so all vertices are expected to share it.
    // An empty graph gives 0.
    val firstVertex = attr.find(_=>true)
    if(firstVertex.isDefined) firstVertex.get._2.length else 0
  }

  def generateVertex(dev: Array[Double]) : Int = {
    // Add the vertex to the graph
    graph.getOrElseUpdate(curVertexId, new HashSet[Int]())
    // Geneate the attributes
    attr.update(curVertexId, (for(i<-0 until dev.size) yield nextGaussian()*dev(i)).toArray)

    withinDegree(curVertexId) = 0
    withinNeighborhood(curVertexId) = new HashSet[Int]()
    betweenDegree(curVertexId) = 0
    betweenNeighborhood(curVertexId) = new HashSet[Int]()
    vertexEvents(curVertexId) = new HashSet[VertexEvent]()

    curVertexId+=1
    curVertexId-1
  }

  def addEdge(v1: Int, v2: Int, cIdx1: Int, cIdx2: Int) = {
    // A duplicate edge returns false and leaves every counter untouched. The within/between split
    // follows cIdx1 and cIdx2 as passed, not vertexCommunities.
    if(graph(v1).contains(v2)) {
      false
    } else {
      graph(v1).add(v2)
      graph(v2).add(v1)
      nbEdges += 1
      // A within edge adds 2 to its community's degree sum, and a between edge adds 1 to each of
      // the two communities.
      communitiesSumDegree(cIdx1) = communitiesSumDegree.getOrElse(cIdx1, 0) + 1
      communitiesSumDegree(cIdx2) = communitiesSumDegree.getOrElse(cIdx2, 0) + 1
      if(cIdx1 == cIdx2) {
        withinDegree(v1) += 1
        withinNeighborhood(v1).add(v2)
        withinDegree(v2) += 1
        withinNeighborhood(v2).add(v1)
      } else {
        betweenDegree(v1) += 1
        betweenNeighborhood(v1).add(v2)
        betweenDegree(v2) += 1
        betweenNeighborhood(v2).add(v1)
      }
      // Only within edges are counted, and cIdx1 must already have an update entry, which
      // createCommunity creates.
      if(cIdx1 == cIdx2) microCommunitiesUpdates(cIdx1).nbWithinEdgesAdded += 1
      true
    }
  }

  def testWithinAndBetweenDegrees() = {
    if(debug) for(v <- vertices) {
      var expectedWithin = 0
      var expectedBetween = 0
      for(n <- graph(v)) {
        if (sameCommunity(v,n)) {
          expectedWithin += 1
          if(!withinNeighborhood(v).contains(n))
            println("Vertex "+n+" not in the within neighborhood of "+v)
        } else {
          expectedBetween += 1
          if(!betweenNeighborhood(v).contains(n))
            println("Vertex "+n+" not in the between neighborhood of "+v)
        }
      }
      if(expectedWithin != withinDegree(v)) println("Error in the within degree. Found "+withinDegree(v)+" expected "+expectedWithin)
      if(expectedBetween != betweenDegree(v)) println("Error in the between degree. Found " + betweenDegree(v) + " expected " + expectedBetween)
      if(betweenNeighborhood(v).size != betweenDegree(v)) println("Incoherent between neighborhood size")
      if(withinNeighborhood(v).size != withinDegree(v)) println("Incoherent within neighborhood size")
    }
  }

  /** Check whether v1 and v2 are in the same community **/
  def sameCommunity(v1: Int, v2: Int) : Boolean = {
    vertexCommunities(v1) == vertexCommunities(v2)
  }

  def removeEdge(v1: Int, v2: Int, cIdx1: Int, cIdx2: Int) : Boolean = {
    testWithinAndBetweenDegrees()
    if(graph(v2).contains(v1)) {
      graph(v1).remove(v2)
      graph(v2).remove(v1)
      nbEdges -= 1
      communitiesSumDegree(cIdx1) -= 1
      communitiesSumDegree(cIdx2) -= 1
      if(cIdx1 == cIdx2) {
        withinDegree(v1) -= 1
        withinNeighborhood(v1).remove(v2)
        withinDegree(v2) -= 1
        withinNeighborhood(v2).remove(v1)
      } else {
        betweenDegree(v1) -= 1
        betweenNeighborhood(v1).remove(v2)
        betweenDegree(v2) -= 1
        betweenNeighborhood(v2).remove(v1)
      }
      if(cIdx1 == cIdx2) microCommunitiesUpdates(cIdx1).nbWithinEdgesRemoved += 1
      true
    } else {
      false
    }
  }

  def removeVertex(v: Int) {
    val cIdx = vertexCommunities(v)
    // The neighbours are copied to an array first because removeEdge removes entries from graph(v)
    // while this loop runs.
    graph(v).toArray.foreach(v2 => removeEdge(v, v2, cIdx, vertexCommunities(v2)))
    graph.remove(v)
    attr.remove(v)
    vertexEvents.remove(v)

    for(n <- withinNeighborhood(v)) {
      withinDegree(n) -= 1
      withinNeighborhood(n).remove(v)
    }
    for(n <- betweenNeighborhood(v)) {
      betweenDegree(n) -= 1
      betweenNeighborhood(n).remove(v)
    }
    betweenDegree.remove(v)
    betweenNeighborhood.remove(v)

    partition(cIdx).remove(v)
    vertexCommunities.remove(v)

    if(allRepresentents.contains(v)) {
      allRepresentents.remove(v)
      for((_, r) <- representativesNotInCommunity) r.remove(v)
      for((_, r) <- representatives) r.remove(v)
    }

    // This needs an update entry for the vertex's community, which createCommunity creates.
    microCommunitiesUpdates(cIdx).nbVerticesRemoved += 1
  }

  /** Get the set of vertices of the graph **/
  def vertices: Iterable[Int] = graph.keys

  /** Get the set of vertices of the graph **/
  def verticesSet: scala.collection.Set[Int] = graph.keySet

  def apply(v: Int) = graph(v)

  def edgeExists(v1: Int, v2: Int): Boolean = graph(v1).contains(v2)

  /** Distance between vertices and communities **/
  def distance(v1: Int, v2: Int): Double = {
    val attr1 = attr(v1)
    val attr2 = attr(v2)
    var d = 0.0
    var i = 0
    // Euclidean distance over v1's attributes, so v2 needs at least as many. (0,0) and (3,4) give
    // 5.
    while(i != attr1.length) {
      val delta = attr1(i) - attr2(i)
      d += delta*delta
      i += 1
    }
    math.sqrt(d)
  }

  def distanceWithCommunity(v1: Int, cIdx: Int) : Double = {
    var minDistance = Double.MaxValue
    var sumDistances = 0.0
    for(v2 <- representatives(cIdx)) {
      val curDistance = distance(v1, v2)
      minDistance = math.min(curDistance, minDistance)
      sumDistances += curDistance
    }
    // The score is the mean distance to the representatives plus the closest one. Distances 2 and
    // 4 give 3 + 2 = 5. An empty representative set gives NaN.
    sumDistances/representatives(cIdx).size + minDistance
  }

  def nbCommunities = partition.size
}

/**
 * These are per-community change counters. Graph increments the removal and within-edge counters.
 */
class MicroCommunityUpdate(var nbVerticesAdded:Int, var nbVerticesRemoved:Int, var nbAttrUpdated:Int,
                           var nbWithinEdgesAdded: Int, var nbWithinEdgesRemoved: Int) {
  def this() = this(0,0,0,0,0)
}

object GraphBuilder {

  def readGraph(fileName: String) = {

    val graph = new HashMap[Int, HashSet[Int]]()
    val attributes = new HashMap[Int, Array[Double]]()
    val partition: HashMap[Int, HashSet[Int]] = new HashMap[Int, HashSet[Int]]()

    val source = scala.io.Source.fromFile(fileName)
    val lines = source.getLines()
    lines.foreach(line => {
      // Each line reads "id community attr...;neighbour neighbour ...", with single spaces.
      val vertex = line.split(";")(0)
      val elems = vertex.split(" ")
      val vertexId = elems(0).toInt
      attributes(vertexId) = (for (i <- 2 until elems.size) yield elems(i).toDouble).toArray
      val neighborhood = line.split(";")(1).split(" ").map(_.toInt)
      neighborhood.foreach(n => {
        // Every neighbour link is stored in both directions, so a one-sided listing still gives a
        // symmetric graph.
        graph.getOrElseUpdate(vertexId, new HashSet[Int]()).add(n)
        graph.getOrElseUpdate(n, new HashSet[Int]()).add(vertexId)
      })
      partition.getOrElseUpdate(elems(1).toInt, new HashSet[Int]()).add(vertexId)
    })
    source.close()
  }

  /**
    * Read a graph from a file. See ''Graph.writeGraph'' for the expected format of the file
    * @param fileName the path of the file to read
    * @param nbRep the number of representatives per community
    * @return a Graph object
    */
  def readGraph2(fileName: String, nbRep: Int) : Graph = {
    val g = new Graph()

    println(fileName)

    var maxVertexId = 0
    var maxComId = 0
    var isReadingVertices = true
    val source = scala.io.Source.fromFile(fileName)
    val lines = source.getLines()
    lines.foreach({
      // Comment lines are skipped, and only the exact line "# Edges" switches to reading edges. A
      // lone "#" is ignored.
      case line if line.startsWith("#") => if(line.equals("# Edges")) {isReadingVertices = false}
      case line if(isReadingVertices) => {
        // Reading vertices
        val elems = line.split(";")
        val vertexId = elems(0).toInt
        val vertexCommunity = elems(2).toInt
        // Vertex lines all come before edges, so this reset happens before any edge adds to the
        // sum.
        g.communitiesSumDegree(vertexCommunity) = 0
        g.graph(vertexId) = new HashSet[Int]()
        g.attr(vertexId) = elems(1).split("\\|").map(_.toDouble)
        g.partition.getOrElseUpdate(vertexCommunity, new HashSet[Int]()).add(vertexId)
        g.vertexCommunities(vertexId) = vertexCommunity
        g.withinNeighborhood(vertexId) = new HashSet[Int]()
        g.betweenNeighborhood(vertexId) = new HashSet[Int]()
        g.vertexEvents(vertexId) = new HashSet[VertexEvent]()
        g.withinDegree(vertexId) = 0
        g.betweenDegree(vertexId) = 0
        g.microCommunitiesUpdates.getOrElseUpdate(vertexCommunity, new MicroCommunityUpdate())
        maxVertexId = math.max(maxVertexId, vertexId)
        maxComId = math.max(maxComId, vertexCommunity)
      }
      case line => {
        // Reading edges
        val (v1, v2) = (line.split(";")(0).toInt, line.split(";")(1).toInt)
        // The edges are sets, so the second listing of an edge changes no neighbourhood. Each
        // edge is listed from both ends, so a line counts only towards v1's degrees.
        g.graph(v1).add(v2)
        g.graph(v2).add(v1)
        g.nbEdges += 1
        if(g.sameCommunity(v1, v2)) {
          g.withinNeighborhood(v1).add(v2)
          g.withinNeighborhood(v2).add(v1)
          g.withinDegree(v1) += 1
        } else {
          g.betweenNeighborhood(v1).add(v2)
          g.betweenNeighborhood(v2).add(v1)
          g.betweenDegree(v1) += 1
        }
        val c1 = g.vertexCommunities(v1)
        g.communitiesSumDegree(c1) = g.communitiesSumDegree(c1) + 1
      }
    })
    source.close()
    // Each edge is listed once from each of its ends
    g.nbEdges /= 2
    // New ids continue past the largest one read, so a maximum vertex id of 41 makes the next 42.
    g.curVertexId = maxVertexId+1
    g.curComId = maxComId+1
    // Representatives are drawn only once every vertex is placed in its community.
    g.updateRepresentatives(nbRep)

    g
  }

}
