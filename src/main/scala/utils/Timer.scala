package utils

import scala.collection.mutable

/**
 * Accumulates the wall time spent between startTimer(name) and stopTimer(name) under each name.
 * Several start/stop pairs of one name add up; pairs are matched per thread, so a generation on a
 * background thread and the GUI can time themselves at once.
 */
object Timer {
  private val totals = mutable.LinkedHashMap[String, Long]()
  private val started = mutable.HashMap[(String, Long), Long]()

  def startTimer(name: String): Unit = synchronized {
    started((name, Thread.currentThread.getId)) = System.nanoTime
  }

  def stopTimer(name: String): Unit = synchronized {
    started.remove((name, Thread.currentThread.getId)) foreach { start =>
      totals(name) = totals.getOrElse(name, 0L) + System.nanoTime - start
    }
  }

  def printTimers(): Unit = synchronized {
    for ((name, nanos) <- totals) println(f"$name: ${nanos / 1e9}%.3f s")
  }
}
