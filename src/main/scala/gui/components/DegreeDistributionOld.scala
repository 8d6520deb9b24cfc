/*
 * Draws a degree–frequency distribution as a line chart with circular markers on a Swing panel.
 * Painting fills a white background, then draws the axis legends, the zero and maximum labels, and
 * the axes with their ticks. Each (degree, frequency) pair is then mapped to pixels through
 * normalize, consecutive points are joined, and the markers are drawn on top. The maxima are
 * cached fields that setDistribution recomputes, so a new array should go through it. An optional
 * fixed size replaces the panel's reported width and height, which both paint and normalize read.
 */
package gui.components

import javax.swing.JFrame
import java.awt.Color
import java.awt.Graphics
import java.awt.Dimension
import javax.swing.JPanel
import java.awt.Graphics2D
import java.awt.geom.AffineTransform
import java.awt.RenderingHints

class DegreeDistributionOld(
    var distribution: Array[(Int, Int)] = Array((0, 0)),
    defaultSize: Option[Dimension] = None
) extends JPanel {

  /**
   * max throws on an empty array, so the distribution needs at least one pair; the default (0, 0)
   * gives both maxima as 0.
   */
  var maxDegree: Int = distribution.map(_._1).max
  var maxFreq: Int = distribution.map(_._2).max

  val xLegend = "Degree"
  val yLegend = "Freq"

  val borderRight = 20
  val borderLeft = 40
  val borderTop = 20
  val borderBottom = 40

  /**
   * Keeps the cached maxima consistent with the new array but does not request a repaint itself.
   */
  def setDistribution(distribution: Array[(Int, Int)]): Unit = {
    this.distribution = distribution
    this.maxDegree = distribution.map(_._1).max
    this.maxFreq = distribution.map(_._2).max
  }

  override def paint(g: Graphics): Unit = {
    val g2d = g.asInstanceOf[Graphics2D]
    val width = this.getWidth
    val height = this.getHeight

    // background
    g2d.setColor(Color.white)
    g2d.fillRect(0, 0, width, height)

    // anti-aliasing
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
    g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY)

    // draw axes
    g2d.setColor(Color.black)

    // x and y legends
    var xLegendWidth = g2d.getFontMetrics.stringWidth(xLegend)
    var yLegendWidth = g2d.getFontMetrics.stringWidth(yLegend)
    // The transform is saved so the rotation used for the vertical legend can be undone before
    // anything else is drawn.
    val orig = g2d.getTransform

    // After rotating by -90°, drawString's x is the negated device y and its y (15) is the device
    // x, so the text reads bottom to top, starting half its width below the middle.
    g2d.rotate(-Math.PI / 2)
    g2d.drawString(yLegend, -(height + yLegendWidth) / 2, 15)
    g2d.setTransform(orig)

    g2d.drawString(xLegend, (width - xLegendWidth) / 2, height - 10)

    // 0 on x
    g2d.drawString("0", borderLeft - 4, height - borderBottom + 17)
    // 0 on y
    g2d.drawString("0", borderLeft - 15, height - borderBottom + 4)

    // frequency (y axis) scale and num
    var maxFreqTxtLength = g2d.getFontMetrics.stringWidth(maxFreq.toString)
    g2d.drawString(
      maxFreq.toString,
      borderLeft - maxFreqTxtLength - 6,
      borderTop + 5
    )

    // degree (x axis) scale and num
    var maxDegreeTxtLength = g2d.getFontMetrics.stringWidth(maxDegree.toString)
    g2d.drawString(
      maxDegree.toString,
      width - borderRight - maxDegreeTxtLength / 2,
      height - borderBottom + 17
    )

    // y axis
    g2d.drawLine(borderLeft, borderTop, borderLeft, height - borderBottom + 4)
    // x axis
    g2d.drawLine(
      borderLeft - 4,
      height - borderBottom,
      width - borderRight,
      height - borderBottom
    )
    // max x scale
    g2d.drawLine(
      width - borderRight,
      height - borderBottom,
      width - borderRight,
      height - borderBottom + 4
    )
    // max freq scale
    g2d.drawLine(borderLeft - 4, borderTop, borderLeft, borderTop)

    // Each point's position depends on the current size and maxima, so it is recomputed on every
    // paint.
    val coord = distribution.map(a => normalize(a._1, a._2))

    // draw lines
    for (i <- 0 until coord.length - 1) {
      g2d.drawLine(
        coord(i)._1,
        coord(i)._2,
        coord(i + 1)._1,
        coord(i + 1)._2
      )
    }

    // draw points
    val radius = 3
    // Each marker is filled white before its black outline, so it hides the line ends beneath it;
    // with radius 3 the oval is 7 pixels wide, centred on the point.
    for ((x, y) <- coord) {
      g2d.setColor(Color.white)
      g2d.fillOval(x - radius, y - radius, radius * 2 + 1, radius * 2 + 1)
      g2d.setColor(Color.black)
      g2d.drawOval(x - radius, y - radius, radius * 2 + 1, radius * 2 + 1)
    }

  }

  /** Normalize coordinates of the drawed points */
  def normalize(x: Int, y: Int): (Int, Int) = {
    val xLength = this.getWidth - borderLeft - borderRight
    val yLength = this.getHeight - borderTop - borderBottom
    // With width 460 and maxDegree 10, xLength is 400 and degree 5 maps to 5/10*400+40 = 240; with
    // height 300 and maxFreq 8, frequency 2 maps to 300-40-60 = 200.
    val px = x.toDouble / maxDegree * xLength + borderLeft
    val py = this.getHeight - borderBottom - y.toDouble / maxFreq * yLength
    (px.toInt, py.toInt)
  }

  /**
   * Uses the width for both sides, so the preferred shape is square.
   */
  override def getPreferredSize(): Dimension =
    new java.awt.Dimension(this.getWidth, this.getWidth)

  /**
   * With a defaultSize, layout and drawing use the fixed size whatever the panel's real bounds
   * are.
   */
  override def getWidth(): Int =
    defaultSize match {
      case None => super.getWidth
      case Some(v) => v.width
    }

  override def getHeight(): Int =
    defaultSize match {
      case None => super.getHeight
      case Some(v) => v.height
    }

}

object Main2 extends JFrame {
  def main(args: Array[String]): Unit =
    createAndShowGUI()

  def createAndShowGUI(): Unit = {}
}
