/*
 * A single Swing panel reports graph generation: a timestamp counter, a progress bar and the
 * current task's label. generateNewGraph restarts the count at 1 and nextTimestamp raises it;
 * startTask sets the bar's mode, taskAdvance moves it, and allDone shows it full.
 */
package tellaza.components

import java.awt.FlowLayout
import javax.swing.{JProgressBar, JLabel, JPanel}

object ProgressBar extends JPanel(new FlowLayout(FlowLayout.LEFT)) {
  val timestamp = new JLabel("Press Run to generate a new graph")
  var currentTimestamp = 0
  this.add(timestamp)

  val progressBar = new JProgressBar(0, 20)
  this.add(progressBar)

  val progressAction = new JLabel("")
  this.add(progressAction)

  def generateNewGraph(nbTimestamps: Int) = {
    this.currentTimestamp = 1
    this.timestamp.setText("Timestamp " + this.currentTimestamp)
  }

  def nextTimestamp() = {
    this.currentTimestamp += 1
    this.timestamp.setText("Timestamp " + this.currentTimestamp)
  }

  def startTask(label: String, maxValue: Option[Int] = None) = {
    this.progressAction.setText(label)

    if (maxValue.isDefined) {
      this.progressBar.setIndeterminate(false)
      // startTask never resets the bar's value, so a new maximum applies to the value already
      // reached.
      this.progressBar.setMaximum(maxValue.get)
    } else {
      this.progressBar.setIndeterminate(true)
    }
  }

  def allDone() = {
    this.progressAction.setText("")
    this.timestamp.setText("Graph generated")
    this.progressBar.setIndeterminate(false)
    // A maximum and value of 1 draw the bar full, whatever maximum came before.
    this.progressBar.setMaximum(1)
    this.progressBar.setValue(1)
  }

  def taskAdvance(step: Int = 1) = {
    this.progressBar.setValue(this.progressBar.getValue + step)
  }
}
