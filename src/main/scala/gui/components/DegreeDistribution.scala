/*
 * Shows a degree distribution as a JFreeChart plot inside a Swing panel, with log or linear axes.
 * Construction runs top to bottom: the dataset is filled, then the chart, plot and renderer are
 * built, and only then can setLogarithmic run, because it replaces the axes on the plot. The mouse
 * wheel zooms around the cursor, and outputPdf writes the panel at its current size.
 */
package gui.components
import javax.swing._

import algo.Generator1
import org.jfree.chart._
import org.jfree.chart.axis.{LogarithmicAxis, NumberAxis}
import org.jfree.chart.plot.XYPlot
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer
import org.jfree.data.xy.DefaultXYDataset

import java.awt._
import java.awt.geom.Ellipse2D

import utils.{PdfOutput, SwingEvents}
import SwingEvents._

class DegreeDistribution(gen: Option[Generator1] = None, distribution: Array[(Int, Int)] = Array((1,1)), isLogarithmic: Boolean = true) extends JPanel(new BorderLayout) {

  val dataset = new DefaultXYDataset
  /**
   * Each pair is (degree, count), and the count is divided by the generator's vertex count, so (3,
   * 50) with 1000 vertices becomes the point (3, 0.05). With None nothing is added. Reusing key 0
   * replaces the earlier series rather than adding another.
   */
  def setDistribution(distribution:Array[(Int,Int)], generator: Option[Generator1]) {
    for (gen <- generator) {
      val dataX = new Array[Double](distribution.length)
      val dataY = new Array[Double](distribution.length)
      for (((x, y), i) <- distribution.zipWithIndex) {
        // degree 0 is shifted so that it can be shown on a logarithmic axis
        dataX(i) = if (x == 0) 0.0001 else x
        dataY(i) = y.toDouble / gen.nbVertices
      }

      dataset.addSeries(0, Array(dataX, dataY))
    }
  }

  def setLogarithmic(isLogarithmic: Boolean) {
    if (isLogarithmic) {
      plot.setDomainAxis(new LogarithmicAxis("Degree"))
      plot.setRangeAxis(new LogarithmicAxis("Frequency"))
    }else {
      plot.setDomainAxis(new NumberAxis("Degree"))
      plot.setRangeAxis(new NumberAxis("Frequency"))
    }
  }

  def outputPdf(fileName: String) {
    PdfOutput createPdf(this, fileName, Option(this.getSize))
  }

  // Runs during construction, before plot is assigned, so this step must not touch plot.
  setDistribution(distribution, gen)

  val chart = ChartFactory.createXYLineChart("", "", "", dataset)
  chart.setBackgroundPaint(Color.white)
  val plot = chart.getXYPlot
  chart.removeLegend()

  val renderer = new XYLineAndShapeRenderer()
  renderer.setSeriesShape(0, new Ellipse2D.Double(-3.0, -3.0, 6.0, 6.0))
  renderer.setSeriesStroke(0, new BasicStroke(2))
  renderer.setSeriesPaint(0, Color.darkGray)
  renderer.setSeriesShapesVisible(1, false)
  renderer.setSeriesStroke(1, new BasicStroke(1))
  renderer.setSeriesPaint(1, Color.red)

  plot.setRenderer(0, renderer)
  plot.setRenderer(1, renderer)

  // Must stay after the plot val above, which would still be null if this ran earlier.
  setLogarithmic(isLogarithmic)
  plot.setBackgroundPaint(Color.white)
  plot.setRangeGridlinePaint(Color.lightGray)
  plot.setDomainGridlinePaint(Color.lightGray)

  val chartPanel = new ChartPanel(chart)
  chartPanel.setBackground(Color.white)
  chartPanel.setDisplayToolTips(true)
  this.add(chartPanel)

  chartPanel.onMouseWheelMove(e => {
    val zoomPoint = e.getPoint
    // A positive rotation zooms in and a negative one zooms out at the cursor, while zero does
    // nothing.
    if (e.getWheelRotation > 0) {
      chartPanel.zoomInBoth(zoomPoint.getX, zoomPoint.getY)
    }else if (e.getWheelRotation < 0) {
      chartPanel.zoomOutBoth(zoomPoint.getX, zoomPoint.getY)
    }
  })

  // middle button resets the zoom
  chartPanel.onClick(e => if(e.getButton == 2) chartPanel.restoreAutoBounds())
}

object TestChart extends JFrame("Test JChart") {
  /**
   * The frame opens at 800x600 with no chart added.
   */
  def main(args: Array[String]) {
    this.setSize(800, 600)
    this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE)
    this.setVisible(true)
  }
}
