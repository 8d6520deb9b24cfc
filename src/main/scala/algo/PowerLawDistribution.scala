package algo

import scala.collection.mutable.{HashMap => MHashMap}
import scala.util.Random

/** Power-law distribution.
 *
 */
class PowerLawDistribution(mean: Double) {
  /**
   * Keyed by maxValue: the fitted exponent, the weights i^-exp for i = 1..maxValue, and their sum.
   */
  val distributions = MHashMap[Int, (Double, Array[Double], Double)]()

  val delta = math.pow(10, -7)
  val maxTest = 100

  /**
   * We need the exponent for which we have: sum_{i=1}^{max} i^{1 - exp}/sum_{i=1}^{max} i^{-exp} = mean
   * This method therefore returns the exponent given the mean
   * It tries to fit it between delta and maxTest, that is why its result is an approximation.
   *
   * @param mean Mean of the distribution
   * @param maxValue Maximal value it takes
   * @return Exponent of the distribution for which we have sum_{i=1}^{max} i^{1 - exp}/sum_{i=1}^{max} i^{-exp} = mean
   */
  def getExponentGivenMean(mean: Double, maxValue: Int) = {
    var minExp = 0.0
    var maxExp = 50.0

    var nbTest = 0
    var curMean = 0.0
    // delta bounds the error on the mean, not on the exponent. The loop stops after maxTest
    // halvings even if that error is not reached.
    while (nbTest != this.maxTest && math.abs(mean - curMean) > delta) {
      val avgExp = minExp + (maxExp - minExp) / 2

      var s1 = 0.0
      var s2 = 0.0
      for (i <- 1 to maxValue) {
        s1 += math.pow(i, 1 - avgExp)
        s2 += math.pow(i, - avgExp)
      }

      // The mean falls as the exponent grows, so a mean that is too low means the exponent must
      // shrink. This is a bisection over [0, 50].
      if (s1 / s2 < mean) {
        maxExp = avgExp
      }
      else {
        minExp = avgExp
      }
      curMean = s1 / s2
      nbTest = nbTest + 1
    }

    minExp + (maxExp - minExp) / 2
  }

  /**
   * To pick a value, we make it simple: we associate to each integer i between 1 and maxValue the value i^-exp
   * We pick at random in the sum of the i^-exp and return back the value associated
   *
   * @param maxValue Max value we can return
   * @return Integer between 1 and maxValue
   */
  def pickValue(maxValue: Int) = {
    // We determine the exp and the normalization constant, if it is not have already been done
    val distributionParameters = this.distributions.getOrElseUpdate(maxValue, {
      val exp = getExponentGivenMean(this.mean, maxValue)
      val exponentValues = (1 to maxValue).map(i => math.pow(i, -exp)).toArray
      val exponentSum = exponentValues.sum

      (exp, exponentValues, exponentSum)
    })
    val (_, exponentValues, exponentSum) = distributionParameters

    val idx = Random.nextDouble() * exponentSum
    var i = -1
    var acc = 0.0
    // As long as we are below idx, we continue. Note that the values will be in decreasing order,
    // not that it matters.
    while (acc < idx) {
      i = i + 1
      acc += exponentValues(i)
    }

    // Turns the zero-based index into a value. With weights 1, 0.5, 0.33 (sum 1.83), an idx of 1.2
    // stops at i = 1, so the result is 2.
    i + 1
  }
}
