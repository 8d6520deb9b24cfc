package algo

import scala.collection.mutable.HashMap
import scala.collection.mutable.HashSet
import utils.Stat

object KMedoids {
	/** K-medoids clustering; each resulting cluster keeps only its points closest to its center of gravity,
	  * trimmed to the size of the smallest cluster. */
	def cluster(data: Array[Int], k: Int, attr: HashMap[Int, Array[Double]]): (HashMap[Int, HashSet[Int]]) = {
		// Initial medoids are the first k ids, in data order.
		var medoids = data.take(k)
		var clusters = Array.fill(k)(HashSet[Int]())
		var converged = false

		// Returns the member with the smallest summed distance to the others; an empty cluster
		// yields -1, so step keeps the previous medoid of an empty cluster.
		def medoidOf(cluster: HashSet[Int]) = {
			var newMedoid  = -1
			var bestDistance = Double.MaxValue

			for (p1 <- cluster) {
				var sumDist = 0.0
				for (p2 <- cluster if p1 != p2) {
					sumDist = sumDist + Stat.distance(attr(p1), attr(p2))
				}
				if (sumDist < bestDistance) {
					bestDistance = sumDist
					newMedoid = p1
				}
			}
			newMedoid
		}

		// Convergence means no point landed in a cluster index it was not in on the previous pass.
		def step() {
			converged = true
			val prevCluster = clusters
			clusters = Array.fill(k)(HashSet[Int]())
			// for each point find the best cluster
			for (p <- data) {
				var bestCIdx = -1
				var bestDistance = Double.MaxValue

				for ((medoid, i) <- medoids.zipWithIndex) {
					val d = Stat.distance(attr(p),  attr(medoid))
					// Strict comparison sends ties to the lowest medoid index.
					if (d < bestDistance) {
						bestDistance = d
						bestCIdx = i
					}
				}

				clusters(bestCIdx).add(p)
				if (!prevCluster(bestCIdx).contains(p)) converged = false
			}
			medoids = (clusters zip medoids) map { case (c, m) => if (c.isEmpty) m else medoidOf(c) }
		}

		// The clusters start empty, so with any data the first pass never converges.
		step()
		while (!converged) step()

		// Every cluster keeps only its minClusterSize points nearest its gravity center, e.g.
		// sizes 5, 3, 8 each keep 3.
		val minClusterSize = (clusters.map(c => c.size) min)
		var newClusters = HashMap[Int, HashSet[Int]]()

		for ((p, cIdx) <- clusters.zipWithIndex) {
			val g = Stat.gravityCenterOfPoints(p.toArray.map(attr))
			newClusters(cIdx) = HashSet((p.toArray.map(v => (v, Stat.distance(attr(v), g))).sortBy(_._2) take minClusterSize map(_._1)):_*)
		}

		newClusters
	}

	/**
	Older, simplified implementation of the k-medoids algorithm.
	*/
	def clusterOld(data: Array[Int], k: Int, attr: Array[Array[Double]]): (Array[HashSet[Int]], Array[Int]) = {
		var medoids = data.take(k)
		var clusters = Array.fill(k)(HashSet[Int]())
		var converged = false

		def medoidOf(cluster: HashSet[Int]) = {
			var newMedoid  = -1
			var bestDistance = Double.MaxValue

			for (p1 <- cluster) {
				var sumDist = 0.0
				for (p2 <- cluster if p1 != p2) {
					sumDist = sumDist + Stat.distance(attr(p1), attr(p2))
				}
				if (sumDist < bestDistance) {
					bestDistance = sumDist
					newMedoid = p1
				}
			}
			newMedoid
		}

		while (!converged) {
			converged = true
			val prevCluster = clusters
			clusters = Array.fill(k)(HashSet[Int]())
			// for each point find the best cluster
			for (p <- data) {
				var bestCIdx = -1
				var bestDistance = Double.MaxValue

				for ((medoid, i) <- medoids.zipWithIndex) {
					val d = Stat.distance(attr(p),  attr(medoid))
					if (d < bestDistance) {
						bestDistance = d
						bestCIdx = i
					}
				}

				clusters(bestCIdx).add(p)
				if (!prevCluster(bestCIdx).contains(p)) converged = false
			}
			// An empty cluster (its medoid tied with an earlier one) keeps its medoid.
			medoids = (clusters zip medoids) map { case (c, m) => if (c.isEmpty) m else medoidOf(c) }
		}

		(clusters, medoids)
	}
}
