/*
 * Holds one community's vertex set plus mutable within- and between-degree counters.
 */
package algo

import scala.collection.mutable.HashSet

class Community {

  var betweenDegree = 0
  var withinDegree = 0

  val vertices = HashSet[Int]()

  def size = vertices.size

  def addVertex(v: Int) = vertices.add(v)

}
