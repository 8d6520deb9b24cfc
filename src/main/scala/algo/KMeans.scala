package algo

import scala.collection.mutable.HashSet
import utils.Stat

object KMeans {
	def cluster(data: Seq[(Int, Array[Double])], k: Int): (Array[HashSet[Int]], Array[Array[Double]]) = {

		// Initial means are the vectors of the first k points, in data order.
		var means = data.take(k).map(_._2)
		var clusters = Array.fill(k)(HashSet[Int]())

		var converged = false
		while (!converged) {
			// assign each point to the index of its nearest mean
			val newClusters = data.groupBy(
				x => {
					(means.zipWithIndex.map(m => (distance(m._1, x), m._2)) minBy {case (dist, idx) => dist })._2
				})
			// A mean that attracts no point, e.g. the second of two equal starting vectors, stays where
			// it is.
			val newMeans = Array.tabulate(k)(means(_))
			for ((cIdx, points) <- newClusters) {
				newMeans(cIdx) = Stat.gravityCenterOfPoints(points.map( _._2).toArray)
			}

			// Stops only when every new mean lies within 0.0001 of its previous one.
			converged = (newMeans zip means).forall(x => Stat.distance(x._1, x._2) < 0.0001)
			// Clusters are filled from the same grouping that produced the final means.
			if (converged) {
				for ((cIdx, values) <- newClusters)
					clusters(cIdx) = HashSet(values.map(_._1): _*)
			}
			means = newMeans
		}

		(clusters, means.toArray)
	}

	def distance(a: Array[Double], b: (Int, Array[Double])): Double = Stat.distance(a, b._2)
}
