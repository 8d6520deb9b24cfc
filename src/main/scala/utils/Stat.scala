/*
 * Random-number and vector helpers that all draw from the shared global scala.util.Random
 * generator. The weighted pickers use one pattern: draw a uniform point between zero and the total
 * weight, then walk the items and add up their weights until the running total reaches that point.
 * The other methods do sampling without replacement, uniform picks, per-attribute distances,
 * centroids and mean with standard deviation.
 */
package utils

import scala.collection.mutable.ArrayBuffer
import scala.collection.mutable.HashSet
import scala.collection.mutable.{HashMap => MHashMap}
import scala.Array.canBuildFrom

object Stat{

  /**
   * Both bounds are inclusive: randInt(3, 5) calls nextInt(3) and adds 3, giving 3, 4 or 5.
   */
  def randInt(min:Int, max:Int) = util.Random.nextInt(max - min + 1) + min

  /**
   * Picks distinct positions among the eligible items and then maps each position to an item.
   * Every occurrence of doNotPick lowers the counter, so positions count only the other items.
   * Example: items [4, 7, 9] with doNotPick 7 gives positions 0 and 1, which map to 4 and 9. A
   * value of -1 means no item is excluded.
   */
  def sample(items:Array[Int], sampleSize:Int, doNotPick:Int = -1):HashSet[Int] = {
    var i = 0
    val sampleIdx = new HashSet[Int]()
    val result = new HashSet[Int]()
    
    val maxItemsSize = if (doNotPick == -1) items.size else items.size - 1
    
    while(sampleIdx.size != sampleSize && sampleIdx.size != maxItemsSize) // Force to stop when all items have been picked
      sampleIdx.add((util.Random.nextDouble * maxItemsSize).toInt)
      
    for(e <- items){
      if (e == doNotPick)
        i -= 1
      else if (sampleIdx.contains(i)) {
        result.add(e)
      }
      i += 1
    }
    return result
  }

  def sample(items:HashSet[Int], sampleSize:Int):HashSet[Int] = sample(items.toArray, sampleSize, -1)
  def sample(items:ArrayBuffer[Int], sampleSize:Int):HashSet[Int] = sample(items.toArray, sampleSize)
  
  def sample(items:HashSet[Int], sampleSize:Int, doNotPick:Int):HashSet[Int] = sample(items.toArray, sampleSize, doNotPick)
  def sample(items:ArrayBuffer[Int], sampleSize:Int, doNotPick:Int):HashSet[Int] = sample(items.toArray, sampleSize, doNotPick)
  
  
  
  /**
   * Returns x in 1..maxValue with weight x^-exp. Example: maxValue 2 and exp 1 give weights 1 and
   * 0.5, so 1 comes back with probability 2/3.
   */
  def randIntPowerLaw(maxValue:Int, exp:Double) = {
   weightedProbability(1 to maxValue, (x:Int) => math.pow(x, -exp))
  }
  
  /**
   * An empty collection throws, because nextInt(0) rejects a bound of zero.
   */
  def pickAtRandom[I](seq:IndexedSeq[I]):I = seq(util.Random.nextInt(seq.size))
  def pickAtRandom(seq:HashSet[Int]):Int = pickAtRandom(seq.toArray: IndexedSeq[Int])
  def pickAtRandom(seq:Set[Int]):Int = pickAtRandom(seq.toArray: IndexedSeq[Int])
  
  
  
  /**
   * Calls f twice per item, so f must return the same value each time. Example: weights 1 and 3
   * put idx in [0, 4), and the first item wins only when idx is at most 1. Empty items make find
   * return None, and .get then throws.
   */
  def weightedProbability[A](items:Iterable[A], f:(A) => Double):A = {
    var sum = 0.0
    for (v <- items) // Take care of possible negative values
      sum += f(v)
    val idx = util.Random.nextDouble * sum
    var acc = 0.0
    return items.find{i => {acc += f(i); acc >= idx}}.get
  }
  
  /**
   * Uses 1/f as the weight, so small values win. In main, value 1.0 weighs 1 while 70.0 weighs
   * about 0.014.
   */
  def inverseWeightedProbability[A](items:Iterable[A], f:(A) => Double):A = {
    val sumNorm = items.map{a => 1.0 / f(a)}.sum  // normalization factor
    val idx = util.Random.nextDouble * sumNorm  // where to drop the picker
    var acc = 0.0
    return items.find{i => {acc += 1.0 / f(i) ; acc >= idx}}.get // pick
  }
  
  /**
   * The caller must supply the total of f. If sum exceeds the real total, the scan runs past the
   * end of items.
   */
  def weightedProbabilityWithSum[A](items:ArrayBuffer[A], f:(A) => Int, sum:Double):A = {
    val idx = util.Random.nextDouble * sum
    var i = -1
    var acc = 0.0
    while(acc < idx){
      i += 1
      acc += f(items(i))
    }
    items(i)
  }
  
  def weightedProbabilityWithSum(items:HashSet[Int], f:(Int) => Int, sum:Double):Int = {
    val idx = util.Random.nextDouble * sum
    var acc = 0.0
    return items.find{i => {acc += f(i); acc >= idx}}.get
  }
  def weightedProbabilityWithSum(items:Seq[Int], f:(Int) => Int, sum:Double):Int = {
    val idx = util.Random.nextDouble * sum
    var acc = 0.0
    return items.find{i => {acc += f(i); acc >= idx}}.get
  }

  
  /**
   * Sorts the points so that one pass serves them all; each item takes every point inside its
   * weight interval. The result is a set, so an item hit twice counts once, and it may hold fewer
   * than nbItems items.
   */
  def sampleWeightedProbabilityWithSum[A](items:ArrayBuffer[A], f:(A) => Double, sum:Double, nbItems:Int):HashSet[A] = {
    println("Ensure that the sum is correct !!")
    val idxs = (Array.fill(nbItems)(util.Random.nextDouble() * sum)).sorted
    var ii = 0
    var idx = idxs(ii)
    var acc = 0.0
    var i = -1
    val res = new HashSet[A]()
    while (ii < nbItems) {
      i += 1
      acc += f(items(i))
      
      while (acc >= idx && ii != nbItems) {
        ii += 1
        res.add(items(i))
        if (ii != nbItems) {
        idx = idxs(ii)
        }
      }
    }
    return res
  }
  
  /**
   * Loops over a's length, so b must be at least as long.
   */
  def distance(a: Array[Double], b: Array[Double]) = {
    var i = 0
    var d = 0.0
    while (i < a.size) {
      d += ((a(i) - b(i)) * (a(i) - b(i)))
      i += 1
    }
    math.sqrt(d)
  }
  
  def minDistance(a: Array[Double], b: Array[Double]) = {
    var i = 0
    var minD = Double.MaxValue
    while (i < a.size) {
      minD = math.min(math.abs((a(i) - b(i))), minD)
      i += 1
    }
    minD
  }
  
  /**
   * Returns true as soon as any one attribute differs by less than its threshold.
   */
  def isDistanceOnAttrBelow(a: Array[Double], b: Array[Double], thresholds: Array[Double]) = {
    var i = 0
    var belowThreshold = false
    while (i != a.size && !belowThreshold) {
      belowThreshold = math.abs(a(i) - b(i)) < thresholds(i)
      i += 1
    }
    belowThreshold
  }
  
  /**
   * Leaves out the square root, so comparing these values ranks pairs the same way distance does.
   */
  def distanceSquared(a: Array[Double], b: Array[Double]) = {
    var i = 0
    var d = 0.0
    while(i < a.size) {
      d += ((a(i) - b(i)) * (a(i) - b(i)))
      i += 1
    }
    d
  }
  
  /**
   * Since nextDouble is below 1, p of 1 or more always runs f.
   */
  def doWithProbability(p:Double,  f:() => Unit){
    if (util.Random.nextDouble <= p)
      f()
  }
  
  def gravityCenterOfPoints(points:Array[Array[Double]]):Array[Double] = {
    // Reads the dimension from the first point, so an empty array throws.
    val nbAttr = points(0).size
    val sumPoints = Array.fill(nbAttr)(0.0)
    for(a <- points; i <- (0 until nbAttr))
      sumPoints(i) += a(i)
    sumPoints.map{a => a / points.size}
  }
    def gravityCenterOfPoints(points:MHashMap[Int, Array[Double]]):Array[Double] = {
    // Reads the dimension from whichever entry iteration yields first.
    val nbAttr = points.find(a => true).get._2.size
    val sumPoints = Array.fill(nbAttr)(0.0)
    for(a <- points; i <- (0 until nbAttr))
      sumPoints(i) += a._2(i)
    sumPoints.map{a => a / points.size}
  }
    
  /** Return a pair of mean and sample standard deviation. */
  def meanStdDev(v: Seq[Double]) = {
    // The divisor is n - 1, so a single value gives 0/0, which is NaN.
    val mean = v.sum / v.size 
    val stdDev = math.sqrt((v.foldLeft(0.0){ (b, a) => b + (a - mean)*(a - mean)} /(v.size - 1)))
    (mean, stdDev)
  }
  
  def main(args:Array[String]){
    val l = Array(70.0,50.0,20.0,90.0,1.0,30.0)
    val i = (0 until l.length)
    // The array lookup serves as f, so index 4, with value 1.0, is the most likely result.
    println(inverseWeightedProbability(i, l))
  }

}
