package utils

/**
 * Class which enables the expected runtime/remaining runtime for a program that has a loop
 *
 * @param   nbIteration             Number of iteration of the loop
 * @param   nbIterationBeforeUpdate Number of iteration to do before effective update (used for a better estimation)
 */
class ExpectedRuntime(val nbIteration:Int, val nbIterationBeforeUpdate:Int = 1) {
    /**
     * Sums are kept in Long because they add up millisecond timestamp differences.
     */
    private var deltaSum = 0l
    private var nbIterDone = 0
    private var curDelta = 0l
    /** Estimated runtime, using the current time of execution of one iteration, in ms */
    var expectedRuntime:Option[Double] = None
    /** Estimated remaining time after end of current iteration, in ms */
    var expectedRemainingRuntime:Option[Double] = None
    /** The percentage of the program that is executed (always increasing) */
    var increasingPercentageDone:Option[Double] = None
    /** The percentage of the program that is executed (may be decreasing) */
    var percentageDone:Option[Double] = None
    
    /**
     * Method to call at the beginning of a loop
     */
    def startTask(): Unit = curDelta = System.currentTimeMillis
    
    /**
     * Method to call at the end of a loop
     */
    def endTask(): Unit = {
        // startTask must be called first. Otherwise curDelta is 0 and the whole epoch time is
        // added.
        deltaSum += System.currentTimeMillis - curDelta
        nbIterDone += 1
        val averageTimeRequired = deltaSum.toDouble / nbIterDone.toDouble
        //Do smoothing part
        if (nbIterDone >= nbIterationBeforeUpdate) {
            expectedRemainingRuntime = Some((nbIteration - nbIterDone) * averageTimeRequired)
            expectedRuntime = Some(nbIteration * averageTimeRequired)
            // This reduces to nbIterDone / nbIteration. For example, 4 of 10 iterations at 50 ms
            // gives 300 / 500 remaining, so 40%. An average of 0 ms gives 0 / 0, which is NaN.
            percentageDone = Some((1 - expectedRemainingRuntime.get / expectedRuntime.get) * 100)
            // Starting from 0.0 accepts the first value. A NaN value never passes this test.
            if (increasingPercentageDone.getOrElse(0.0) <= percentageDone.get)
                increasingPercentageDone = percentageDone
        }
    }
}
