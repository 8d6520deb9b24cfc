/*
 * Names a set of graph and clustering measures, reads each one's value from a GraphMeasures and a
 * Generator1, and gathers the values over repeated runs. A caller seeds a HashMap with the wanted
 * measures as keys and empty lists as values, passes each run's results through appendMeasures,
 * then reduces the lists to mean and standard deviation with meanStdDev. measuresByType groups the
 * measures into three named sets in a fixed order.
 */
package xps

import algo.Generator1
import measures.GraphMeasures

import scala.math._
import scala.collection.mutable.HashMap
import scala.collection.mutable.LinkedHashMap

/**
 * Each Value's string is its display label, and toString returns it.
 */
object Measure extends scala.Enumeration {
  type Measure = Value
  val ClusteringCoefficient = Value("Clust. Coeff.")
  val RandomClusteringCoefficient = Value("Rand. Clust. Coeff.")
  val NbTriangles = Value("Nb. Triangles")
  val Density = Value("Density")
  val Modularity = Value("Modularity")
  val AvgDegree = Value("Avg. degree")
  val MaxDegree = Value("Max. degree")
  val AvgShortestPathLength = Value("Short. path")
  val Diameter = Value("Diameter")
  val AvgCommunitySize = Value("Avg. com. size")
  val MaxCommunitySize = Value("Max. com. size")
  val MinCommunitySize = Value("Min. com. size")
  val DiffCommunitySize = Value("Dif. com. size")
  val Runtime = Value("Runtime")
  val NbInternalEdges = Value("Wth. edges")
  val NbExternalEdges = Value("Btw. edges")
  val NbEdges = Value("Nb. edges")
  val InternalExternalEdgesRatio = Value("Wth.-Btw. R.")
  val BetweenInertia = Value("Btw inertia")
  val BetweenInertiaRatio = Value("Btw. inertia")
  val WithinInertia = Value("Wth inertia")
  val WithinInertiaRatio = Value("Wth. inertia")
  val RelativeConcentration = Value("Rel. concentration")
  val FractionOfHomophileEdges = Value("Obs. homo.")
  val ExpectedHomophileEdges = Value("Exp. homo.")
  val Homophily = Value("Homo.")
  val HomophilyBetween = Value("Homo. btw.")
  val HomophilyWithin = Value("Homo. wth.")
}

import Measure._

object Measures {
  
  val distanceThreshold = 3.0

  /**
   * Returns a new map and leaves the argument unchanged. Only the keys already present are
   * computed, so an empty map yields an empty map. Each new value is prepended, so each list holds
   * the newest run first.
   */
  def appendMeasures(
    measures: HashMap[Measure, List[Double]],
    m: GraphMeasures, g: Generator1): HashMap[Measure, List[Double]] = {
    measures.map { case (k, v) => (k, getValue(k, m, g) :: v) }
  }

  /**
   * Most cases read a field directly. DiffCommunitySize is derived: community sizes of max 12 and
   * min 3 give 9. RelativeConcentration and Homophily have no case here, so they reach the
   * default, which prints a warning and returns 0.0.
   */
  def getValue(
    measureType: Measure,
    m: GraphMeasures,
    g: Generator1) = measureType match {
      case AvgDegree => m.avgDegree
      case MaxDegree => m.maxDegree
      case AvgShortestPathLength => m.avgShortestPath
      case AvgCommunitySize => m.avgCommunitySize
      case MaxCommunitySize => m.maxCommunitySize
      case MinCommunitySize => m.minCommunitySize
      case DiffCommunitySize => m.maxCommunitySize - m.minCommunitySize
      case BetweenInertia => m.betweenInertia
      case BetweenInertiaRatio => m.betweenInertiaRatio
      case WithinInertia => m.withinInertia
      case WithinInertiaRatio => m.withinInertiaRatio
      case NbEdges => m.nbEdges
      case NbInternalEdges => m.nbInternalExternalEdges._1
      case NbExternalEdges => m.nbInternalExternalEdges._2
      case InternalExternalEdgesRatio => m.internalExternalEdgesRatio
      case Runtime => g.runTimeSec
      case Density => m.density
      case Diameter => m.diameter
      case Modularity => m.modularity
      case ClusteringCoefficient => m.clusteringCoefficient
      case RandomClusteringCoefficient => m.randomClusteringCoefficient
      case NbTriangles => m.nbTriangles
      case FractionOfHomophileEdges => m.homophilyObserved
      case ExpectedHomophileEdges => m.homophilyExpected
      case HomophilyBetween => m.homophilyBetween
      case HomophilyWithin => m.homophilyWithin
      case _ => println("WARNING: Measure " + measureType + " not found"); 0.0
  }

  /**
   * LinkedHashMap keeps insertion order, so iteration yields Other, Attribute, then Structural.
   */
  val measuresByType = LinkedHashMap(
    "Other Measures" -> List(AvgCommunitySize,
      MaxCommunitySize, MinCommunitySize, DiffCommunitySize, Runtime),
      
    "Attribute Measures" ->
      List(BetweenInertia, BetweenInertiaRatio, WithinInertia,
        WithinInertiaRatio, RelativeConcentration, Homophily,
        HomophilyBetween, HomophilyWithin, ExpectedHomophileEdges,
        FractionOfHomophileEdges),
        
    "Structural Measures" ->
      List(AvgDegree, MaxDegree, AvgShortestPathLength, ClusteringCoefficient,
        RandomClusteringCoefficient, Density, Diameter, InternalExternalEdgesRatio,
        Modularity, NbExternalEdges, NbInternalEdges, NbEdges, NbTriangles))

  /**
   * Uses the sample deviation, dividing by n - 1. For [2, 4, 6] the mean is 4 and the squared
   * deviations sum to 8. Dividing by 2 gives 4, and the square root is 2. A one-element list gives
   * 0/0, so NaN. An empty list also makes the mean NaN.
   */
  def meanStdDev(a: HashMap[Measure, List[Double]]): HashMap[Measure, (Double, Double)] =
    a.map{ case (k, v) => {
      val mean = v.sum / v.length // Mean
      val stdDev = sqrt(v.foldLeft(0.0) ((a, x) => a + (x - mean) * (x - mean)) / (v.length - 1)) // Std Deviations
      (k, (mean, stdDev))
    }}
  
}
