/*
 * Fixture data for measure tests: main calls testInertia, and testGravityCenter calls
 * computeModularity, each building local points, adjacency sets or community labels.
 */
package measures

import scala.collection.mutable.HashSet

object TestMeasures {

	val stubGraph : Array[HashSet[Int]] = new Array(0)
	
	val stubAttr : Array[Array[Double]] = Array.fill(1){Array(0.0)}
	
	val stubCommunities : Array[Int] = new Array(0)

	def main(args : Array[String]) = {
		testInertia
	}

	def computeModularity() {
		// Adjacency sets for seven nodes; entry i lists the neighbours of node i.
		val g0 = Array(	HashSet(1, 2), 
						HashSet(0, 2, 3, 5), 
						HashSet(0, 1, 3, 4), 
						HashSet(1, 2, 6), 
						HashSet(2, 6), 
						HashSet(1), 
						HashSet(3, 4))

		val corresp0 =Array(1,1,1,1,2,2,2)
	} 

	def testInertia() = {
		val pts = Array(Array(4.0, 2.0, 3.0),
						Array(7.0, 3.0, 8.0),
						Array(3.0, 5.0, 8.0), 
						Array(6.0, 2.0, 5.0),						
						Array(7.0, 4.0, 12.0),
						Array(9.0, 8.0, 6.0))

		// One community label per point in pts: the first four are 0, the last two 1.
		val comm = Array(0,0,0,0,1,1)
		// Shadows the object-level stubGraph; its six slots start as null.
		val stubGraph = new Array[HashSet[Int]](pts.length)
	}

	def testGravityCenter() = {
		val pts = Array(Array(4.0, 2.0, 3.0),
				Array(7.0, 3.0, 8.0),
				Array(3.0, 5.0, 8.0), 
				Array(6.0, 2.0, 5.0))
		computeModularity
	}
}
