/*
 * Builds per-community statistics from the generated graph, one entry per community index from 0
 * until gen.k, all computed eagerly at construction. Each entry gathers the vertices labelled with
 * that index, then derives edge counts, per-attribute extremes and means, and a degree histogram
 * from the adjacency and attribute data.
 */
package algo

import scala.collection.mutable.HashSet
import scala.collection.mutable.HashMap

class CommunitiesInformation(gen: Generator1){
  val communitiesInformation:Array[CommunityInformation] = 
    (0 until gen.k).map(k => {
      val communityVertices = 
        HashSet((0 until gen.nbVertices).toList.filter(gen.graph.vertexCommunities(_) == k): _*)
        
      // Each internal edge is seen from both endpoints, so the sum is halved; a triangle gives
      // 2+2+2=6, hence 3 edges.
      val nbInternalEdges = 
        communityVertices.toList.map(v => 
          gen.graph.graph(v).intersect(communityVertices).size).sum/2
        
      // Not halved: each outgoing edge is counted once, from its endpoint inside the community.
      val nbExternalEdges = 
        communityVertices.toList.map(v => 
          gen.graph.graph(v).diff(communityVertices).size).sum

      val nbAttr = gen.dev.length
      val minAttrs = Array.fill(nbAttr)(Double.MaxValue)
      val maxAttrs = Array.fill(nbAttr)(Double.MinValue)
      val avgAttrs = Array.fill(nbAttr)(0.0)

      communityVertices.foreach(v =>
        for(i <- 0 until nbAttr){
          minAttrs(i) = math.min(gen.graph.attr(v)(i), minAttrs(i))
          maxAttrs(i) = math.max(gen.graph.attr(v)(i), maxAttrs(i))
          avgAttrs(i) += gen.graph.attr(v)(i)
        }
      )
      // An empty community leaves 0.0 divided by 0, giving NaN averages.
      for(i <- 0 until nbAttr)
        avgAttrs(i) /= communityVertices.size

      val degDistMap = HashMap[Int, Int]()
      communityVertices.foreach(v => {
        val d = gen.graph.graph(v).size
        degDistMap(d) = degDistMap.getOrElse(d, 0) + 1
      })
      // Pairs of (degree, vertex count), ascending by degree.
      val degreeDistribution = degDistMap.toArray.sortBy(_._1)

      CommunityInformation(
        gen.k, k,
        communityVertices,
        degreeDistribution,
        nbInternalEdges, nbExternalEdges,
        minAttrs, maxAttrs, avgAttrs)
    }).toArray
}

case class CommunityInformation(
  k:Int, idx:Int,
  vertices: HashSet[Int],
  degreeDistribution:Array[(Int,Int)],
  nbInternalEdges:Int,
  nbExternalEdges:Int,
  minAttrs:Array[Double],
  maxAttrs:Array[Double],
  avgAttrs:Array[Double])
