package algo

import utils.{Timer, Stat}
import scala.util.Random
import scala.collection.mutable
import scala.collection.mutable.HashSet
import scala.collection.JavaConversions._
import utils.Stat._

object Test2 {
  def main(args: Array[String]): Unit = {

    Timer.startTimer("Total")
    val gen1 = new Generator1(
      k=3,
      nbVertices=1000,
      dev=Array(7.0,1.0),
      theta=0,
      nbRep=100,
      maxInternalEdges=6,
      maxExternalEdges=3,
      minimumTotalEdges=0,
      seed=Option(1L),
      probaCloseTriangle=0)

    val gen2 = new Generator2(
      k=3,
      nbVertices=1000,
      mean=Array(30.0,30.0),
      dev=Array(7.0,1.0),
      theta=0,
      nbRep=100,
      maxInternalEdges=6,
      maxExternalEdges=3,
      minimumTotalEdges=0,
      seed=Option(1L))

    println(gen1.nbVertices)
    println(gen2.graph.size)

    for (i <- 0 until gen1.nbVertices){
      if (gen1.graph.graph(i).size != gen2.graph(i).size){
        println("Wrong size")
      }
      if (!gen2.graph(i).containsAll(gen1.graph.graph(i))) {
        println("Wrong neighborhood")
      }
    }

    Timer.stopTimer("Total")
  }
}

class Generator2(val k: Int, // Number of communities
                val nbVertices: Int,
                val mean: Array[Double],
                val dev: Array[Double],
                val theta: Double,
                val nbRep : Int,
                val maxInternalEdges : Int,
                val maxExternalEdges : Int,
                val minimumTotalEdges: Int,
                val seed: Option[Long] = None,
                val microProba: Option[MicroProba] = None){

  val startTime = System.currentTimeMillis()
  val verticesStep = Array.fill[Int](nbVertices)(0)
  val representativesByStep = new mutable.HashMap[Int, HashSet[Int]]()
  var step = 0

  val degrees = Array.fill(nbVertices)(0)
  val degreesLog = Array.fill(nbVertices)(0.0)

  val displayParameters = false
  val powerLawExponent = 2.0
  var nbDoubleEdge = 0

  if (displayParameters){
    println(s"k: $k")
    println(s"nbVertices: $nbVertices")
    println (s"mean: ${mean.mkString(" , ")}")
    println (s"dev: ${dev.mkString(" , ")}")
    println (s"theta: $theta")
    println (s"nbRep: $nbRep")
    println (s"maxInternalEdges: $maxInternalEdges")
    println (s"maxExternalEdges: $maxExternalEdges")
    println (s"minimumTotalEdges: $minimumTotalEdges")
    println (s"seed: $seed")
  }

  val onlyKmeansDisplay = false

  val representativesNotInCommunity: Array[HashSet[Int]] = Array.fill(k)(HashSet[Int]())

  val comDegSum: Array[Double] = Array.fill(k)(0.0)

  // Generate selectedSeed if seed is None, else gives seed
  val selectedSeed : Long = seed.getOrElse(System.nanoTime())
  // The shared Random is seeded globally; equal seeds reproduce the same graph, which main relies
  // on by giving both generators seed 1.
  Random.setSeed(selectedSeed)

  Timer.startTimer("Attribute generation")

  var n = nbVertices

  val graph : Array[HashSet[Int]] = Array.fill(nbVertices)(HashSet[Int]())
  // Random attributes of every vertex
  val attr = (0 until nbVertices).map(_ => (0 until mean.size).map(i => Random.nextGaussian()*dev(i)+mean(i)).toArray).toArray
  val vertexCommunities = new Array[Int](nbVertices)
  val allRepresentents = HashSet[Int]()


  val nbRepresentents = nbRep * k
  var nbEdges = 0
  Timer.stopTimer("Attribute generation")

  /**
    * Computes a medoid for each of the seed communities using the K-Medoids algorithm
    */
  Timer.startTimer("Communities Init")
  var (communitiesSet, medoids)  = KMedoids.clusterOld((0 until nbRepresentents).toArray, k, attr)
  val originalSeeds = communitiesSet.map(_.clone())

  val allNewReprIdx = mutable.HashSet[Int]()
  /**
   * Using the smallest cluster size gives every community the same seed count.
   */
  val nbSeedRepresentents = communitiesSet.map(_.size).min*k

  // Rewrites attr so that ids 0 until size*k hold, cluster by cluster, the size points nearest
  // each cluster's gravity center, cluster i taking ids i*size until (i+1)*size. The communities
  // built below rely on this layout; with k=3 and a smallest cluster of 20, community 1 owns ids
  // 20..39.
  makeSetOfSameSmallestSize(communitiesSet, nbSeedRepresentents/k)

  // communities(i)(j) is the vertex of id j inside the community i.
  val communities = (0 until k).toArray.map(i =>
  {
    val cTmp = new mutable.ArrayBuffer[Int](nbVertices)
    for (j <- 0 until nbSeedRepresentents/k){
      cTmp += j+i*(nbSeedRepresentents/k)
    }
    cTmp
  }
  )

  for ((community, cIdx) <- communities.zipWithIndex) {
    community.foreach {
      case v1 =>
        allRepresentents.add(v1)// Bookkeeping of representents
        vertexCommunities(v1) = cIdx
        val neighbors = sample(community,
          randInt(1, math.min(maxInternalEdges, communities(cIdx).size)),
          doNotPick=v1)
        // comDegSum(c) tracks the sum of degreesLog over community c, so v1's old value is removed
        // before its edges and its new value added after. addEdge only updates the second
        // endpoint's share.
        comDegSum(cIdx) -= degreesLog(v1)
        neighbors.foreach(v2 => addEdge(v1,v2, cIdx, cIdx))
        if (neighbors.isEmpty){
          /** When the one element communities are intially created.
            * It's supposed to be a low value, since these vertices are
            * "expected" to be outliers and therefore weakly connected **/
          degreesLog(v1) = 0.3
        }
        comDegSum(cIdx) += degreesLog(v1)

        for (x <- 0 until k if x != cIdx) {
          representativesNotInCommunity(x).add(v1)
        }
    }
  }

  n = n-nbSeedRepresentents

  /** Representents are used to select the community to which a vertex joins
    * They represent the "average" position of the community, and therfore are
    * vertices which bares the overage community label.
    */
  var representents = communities.map(a => HashSet(a:_*))

  var v = nbSeedRepresentents
  var timestamp = 0
  Timer.stopTimer("Communities Init")

  def makeSetOfSameSmallestSize(partition: Array[HashSet[Int]], size: Int): Unit = {
    val newRepresententsIdx = partition
      .map(p => {
            val g = gravityCenterOfPoints(p.toArray.map(attr))
            p.toArray.map(i => (i,Stat.distance(attr(i), g))).sortBy(_._2).take(size).map(_._1)} )

    // attr is overwritten in place while it is still being read, so sources come from this copy;
    // otherwise a later source id could already hold moved values.
    val attrBck = new Array[Array[Double]](nbVertices)
    for ((p, i) <- attr.zipWithIndex) {
      attrBck(i) = p.clone()
    }
    var newV = 0
    for (newRepresententIdx <- newRepresententsIdx){
      for (v <- newRepresententIdx){
        attr(newV) = attrBck(v)
        newV = newV+1
      }
    }

    // The remaining seed vertices get new random attributes
    for (v <- size*k until nbRepresentents){
      for (i <- 0 until mean.size){
        attr(v)(i) = Random.nextGaussian()*dev(i)+mean(i)
      }
    }

  }

  Timer.startTimer("Main")
  while (n != 0) {
    // Every vertex in a batch of m compares against the same representatives; they are refreshed
    // only after the batch.
    val m = randInt(1,n)
    n = n - m

    // Snapshot taken before the step number grows and cloned, because allRepresentents is cleared
    // and refilled after each batch.
    representativesByStep.update(step,allRepresentents.clone())

    step = step + 1
    for (i <- 0 until m) {
      verticesStep(v) = step
      Timer.startTimer("Select Community")
      //Select the closest community
      val cIdx = if (Random.nextDouble()<theta) {
        (Random.nextDouble()*k).toInt
      }
      else {
        var minDist = Double.MaxValue
        var bestCom = -1
        for ((r,c) <- representents.zipWithIndex){
          val d = distance(v, r)
          if (d < minDist){
            bestCom = c
            minDist = d
          }
        }
        bestCom
      }

      Timer.stopTimer("Select Community")
      Timer.startTimer("Add Edges")
      addEdges(v, cIdx)
      Timer.stopTimer("Add Edges")
      communities(cIdx) += v // Bookkeeping of the community of ids
      vertexCommunities(v) = cIdx // Bookkeeping of the community of the vertices
      v = v + 1
    }

    // Update the representents
    Timer.startTimer("New repr")
    representents = communities.map(c => sample(c,nbRep))
    allRepresentents.clear()
    representents.foreach(r => r.foreach(allRepresentents.add(_)))

    for (x <- 0 until k){
      // Representatives of other communities are the only candidates for external edges.
      representativesNotInCommunity(x) = allRepresentents.diff(HashSet(communities(x):_*))
    }
    Timer.stopTimer("New repr")


    timestamp += 1
  }

  addRemainingEdges()

  val runTimeSec = (System.currentTimeMillis()-startTime)/1000.0

  Timer.stopTimer("Main")

  // START ASSERTS
  for ( v <- 0 until nbVertices){
    // A seed alone in its community has no possible internal neighbour, so degree 0 is accepted
    // only when each community has exactly one seed.
    if (graph(v).size == 0 && nbSeedRepresentents/k != 1){
      println("Error, a vertex as a degree of zero. If it is not a seed vertex AND there is only a single seed per community, there is an error.")
      println("Vertex having degree 0: " + v)
      println("SEED: " + selectedSeed)
      println(nbSeedRepresentents/k)
      System.exit(1)
    }
  }

  // END ASSERTS

  def addEdge(v1: Int, v2: Int, cIdx1: Int, cIdx2: Int): Unit = {
    if (graph(v1).contains(v2)){
      nbDoubleEdge += 1
    }
    else {
      nbEdges += 1
      graph(v1).add(v2)
      graph(v2).add(v1)
      degrees(v1) += 1
      degrees(v2) += 1

      comDegSum(cIdx2) -= degreesLog(v2)

      // Degree 0 or 1 maps to 0.3 instead of log(1) = 0, so weakly linked vertices still count;
      // degree 3 gives about 1.10.
      degreesLog(v1) = if (degrees(v1) < 2) 0.3 else math.log(degrees(v1))
      degreesLog(v2) = if (degrees(v2) < 2) 0.3 else math.log(degrees(v2))

      comDegSum(cIdx2) += degreesLog(v2)
    }
  }

  def addEdges(v: Int, cIdx: Int): Unit = {

    val maxNbEdgesInternal = math.min(maxInternalEdges, communities(cIdx).size)
    val nbEdgesInternal = randIntPowerLaw(maxNbEdgesInternal, powerLawExponent)

    // Internal neighbours are drawn with probability degreesLog / comDegSum(cIdx); v is not in
    // communities(cIdx) yet, so comDegSum(cIdx) is the total over the candidates.
    while(graph(v).size != nbEdgesInternal) {
      val idx = Random.nextDouble() * comDegSum(cIdx)
      var acc = 0.0
      val v2 = communities(cIdx).find { c => acc += degreesLog(c); acc >= idx }.getOrElse(communities(cIdx).last)
      addEdge(v, v2, cIdx, cIdx)
    }

    // Capped by the candidate count because addEdge ignores duplicates and the loop below only
    // stops once the degree target is reached.
    val maxNbEdgesExternal = math.min(representativesNotInCommunity(cIdx).size, math.min(maxExternalEdges, nbEdgesInternal))
    // The +1/-1 shift lets the external count go one below randIntPowerLaw's minimum.
    val nbEdgesExternal = randIntPowerLaw(maxNbEdgesExternal+1, powerLawExponent)-1

    while(graph(v).size != nbEdgesInternal + nbEdgesExternal) {
      val v2 = weightedProbability(representativesNotInCommunity(cIdx).toList, distance(v, _: Int))
      addEdge(v,v2,cIdx, vertexCommunities(v2)) // Bookkeeping of the edges
    }

    // A new vertex's degreesLog is still 0.0 before its edges, so only its final value is added.
    comDegSum(cIdx) += degreesLog(v)
  }

  /**
    * Distance between two vertices (according to there attributes)
    */
  def distance(v1: Int, v2: Int) : Double = {
    Stat.distance(attr(v1),attr(v2))
  }

  /**
    * Distance between a vertex and a set of vertices (according to there attributes)
    */
  def distance(v1: Int, communityRepresentent: HashSet[Int]) : Double = {
    var minDistance = Double.MaxValue // Minimum distance between `v1` and an element of the set`communityRepresentent`
    var sumDistances = 0.0

    // Consider the average distance + the minimum distance so as to favor the creation of communities with a dense subgraph
    // (so with close vertices)
    for (v2 <- communityRepresentent){
      val curDistance = distance(v1, v2)
      minDistance = math.min(curDistance,minDistance)
      sumDistances += curDistance
    }
    sumDistances/communityRepresentent.size + minDistance
  }

  def addRemainingEdges(): Unit = {
    Timer.startTimer("MTE")
    while (nbEdges < minimumTotalEdges) {
      /** Storing the neighborhood intersection size for each pair of vertices having
        * a least one common neighbor and belonging to the same community.
        */
      Timer.startTimer("Compute neighborhood intersection")
      val verticesNeighborhoodIntersectionSizes : mutable.HashMap[(Int,Int),Int] = mutable.HashMap[(Int,Int),Int]()
      for (v1 <- 0 until nbVertices){
        // Only non-adjacent pairs v1 < v2 in the same community are candidates.
        for (v2 <- (v1+1) until nbVertices if !graph(v1).contains(v2)){
          if (vertexCommunities(v1) == vertexCommunities(v2)){
            val intersectionSize = graph(v1).intersect(graph(v2)).size
            if (intersectionSize > 0){
              verticesNeighborhoodIntersectionSizes.update((v1,v2),intersectionSize)
            }
          }
        }
      }
      Timer.stopTimer("Compute neighborhood intersection")

      // Leave the loop if there is no more edge to add
      if (verticesNeighborhoodIntersectionSizes.size == 0){
        Timer.stopTimer("MTE")
        return
      }

      // Pairs with the most common neighbours come first, limited to the remaining deficit; the
      // outer loop recomputes because new edges create new common neighbours.
      for (((v1,v2),_) <- verticesNeighborhoodIntersectionSizes
        .toList
        .sortBy(_._2)
        .reverse.take(minimumTotalEdges-nbEdges)) {
          verticesNeighborhoodIntersectionSizes.remove((v1,v2))
          graph(v1).add(v2)
          graph(v2).add(v1)
          nbEdges += 1
      }
    }
    Timer.stopTimer("MTE")
  }
}
