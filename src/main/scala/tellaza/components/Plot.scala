/*
 * Wraps a JFreeChart XY line chart with a fixed drawing size, hover tooltips and a strip of
 * switches below it. Data enters dataset 0 through setDistribution, and an optional second dataset
 * goes on a right-hand axis through setSecondRangeAxis. The Log X and Log Y switches swap the
 * domain or range axis between logarithmic and linear, reapplying integer tick units when
 * requested. The switch states are saved and loaded under keys prefixed by label.
 */
package tellaza.components

import java.awt.{BasicStroke, BorderLayout, Color, FlowLayout, Rectangle}
import java.awt.geom.Ellipse2D
import javax.swing._

import gui.components.{ RoundedSwitch, Savable, SavableManager}
import org.jfree.chart.annotations.XYLineAnnotation
import org.jfree.chart._
import org.jfree.chart.axis.{NumberAxis, LogarithmicAxis}
import org.jfree.chart.labels.XYToolTipGenerator
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer
import org.jfree.data.xy.{XYDataset, DefaultXYDataset}
import utils.SwingEvents._
import utils.PdfOutput

import scala.collection.JavaConversions._

class Plot(val label : String, isLogarithmic : Boolean, xLabel : String, yLabel : String, width : Int, ratio : Double, drawLine : Boolean = true, useIntDomainAxis : Boolean = true, useIntRangeAxis : Boolean = false, legend : List[(String, Color)] = Nil, drawDiagonalLine : Boolean = false) extends JPanel(new BorderLayout()) with Savable {
  val dataset = new DefaultXYDataset()

  val chart = ChartFactory.createXYLineChart("", "", "", dataset)
  chart.setBackgroundPaint(Color.white)

  val plot = chart.getXYPlot
  plot.setRangePannable(false)

  // Without a legend list the chart shows none. Otherwise each (label, color) pair becomes a fixed
  // entry drawn as a 10x10 square.
  if (legend.isEmpty) {
    chart.removeLegend()
  } else {
    val chartLegend = new LegendItemCollection()
    val shape = new Rectangle(10, 10)
    for ((label, color) <- legend) {
      chartLegend.add(new LegendItem(label, null, null, null, shape, color))
    }
    plot.setFixedLegendItems(chartLegend)
  }
  
  val renderer = new XYLineAndShapeRenderer()
  // The shape is a 6-pixel circle centred on the data point. Series 2 of dataset 0 is painted
  // orange.
  renderer.setSeriesShape(0, new Ellipse2D.Double(-3,-3,6,6))
  renderer.setSeriesStroke(0, new BasicStroke(2))
  renderer.setSeriesPaint(0, Color.darkGray)
  renderer.setSeriesLinesVisible(0, drawLine)
  renderer.setSeriesPaint(2, Color.ORANGE)
  renderer.setToolTipGenerator(new XYToolTipGenerator {
    override def generateToolTip(xyDataset: XYDataset, series: Int, item: Int): String = {
      "x: " + xyDataset.getXValue(series, item) + " ; y: " + xyDataset.getYValue(series, item)
    }
  })

  val renderer2 = new XYLineAndShapeRenderer()
  // renderer2 draws dataset 1, whose one series (position 0) goes to the second range axis.
  renderer2.setSeriesShape(0, new Ellipse2D.Double(-3,-3,6,6))
  renderer2.setSeriesStroke(0, new BasicStroke(2))
  renderer2.setSeriesPaint(0, Color.orange)

  plot.setRenderer(0, renderer)
  plot.setRenderer(1, renderer2)

  setLogarithmic(isLogarithmic)

  if (useIntDomainAxis) {
    plot.getDomainAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits())
  }
  if (useIntRangeAxis) {
    plot.getRangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits())
  }

  plot.setBackgroundPaint(Color.white)
  plot.setRangeGridlinePaint(Color.lightGray)
  plot.setDomainGridlinePaint(Color.lightGray)
  
  // Unbuffered, so that outputPdf can paint the chart into an SVG graphics, which has no device
  // configuration for a buffer image.
  val chartPanel = new ChartPanel(chart, false)

  chartPanel.setBackground(Color.white)
  chartPanel.setDisplayToolTips(true)
  chartPanel.setInitialDelay(0)
  chartPanel.setDismissDelay(Int.MaxValue)
  
  /**
   * Each call puts a new dataset and axis at index 1, replacing any earlier ones. Mapping dataset
   * 1 to axis 1 scales it independently of the left axis.
   */
  def setSecondRangeAxis(label : String, distributionX : Array[Double], distributionY : Array[Double], serie : Int = 1) = {
    val dataset2 = new DefaultXYDataset()
    dataset2.addSeries(serie, Array(distributionX, distributionY))
    val axis2 = new NumberAxis(label)
    plot.setRangeAxis(1, axis2);
    plot.setDataset(1, dataset2);
    plot.mapDatasetToRangeAxis(1, 1);
    axis2.setAutoRange(true)
  }
  
  def setDistribution(distributionX : Array[Double], distributionY : Array[Double], serie : Int = 1) = {
    // Row 0 holds the x values and row 1 the y values, so both arrays must have the same length.
    // Adding under an existing serie key replaces that series in DefaultXYDataset.
    dataset.addSeries(serie, Array(distributionX, distributionY))

    if (drawDiagonalLine) {
      // Every annotation is cleared before the new diagonal is added, so only one line remains.
      // With x max 50 and y max 40, it runs from (1,1) to (50,40). An empty array makes max throw.
      plot.getAnnotations.foreach(a => plot.removeAnnotation(a.asInstanceOf[XYLineAnnotation]))
      plot.addAnnotation(new XYLineAnnotation(1, 1, distributionX.max, distributionY.max))
    }
  }

  val optionPanel = new JPanel(new FlowLayout())

  val logX = new RoundedSwitch()
  // Each switch replaces only its own axis, so the other axis keeps its type.
  logX.onAction(e => setLogarithmicX(logX.isSelected))

  val logY = new RoundedSwitch()
  logY.onAction(e => setLogarithmicY(logY.isSelected))

  optionPanel.add(new JLabel("Log X"))
  optionPanel.add(logX)
  optionPanel.add(new JLabel("Log Y"))
  optionPanel.add(logY)

  optionPanel.add(new JLabel("Update"))

  /**
   * Its state is persisted under label + ".autoUpdate" and defaults to on.
   */
  val plotAutoUpdate = new RoundedSwitch()
  optionPanel.add(plotAutoUpdate)

  add(chartPanel, BorderLayout.CENTER)
  add(optionPanel, BorderLayout.SOUTH)

  optionPanel.setBorder(BorderFactory.createLineBorder(Color.black))

  /**
   * Replaces both axes. Integer tick units are reapplied only in the linear branch.
   */
  def setLogarithmic(isLogarithmic : Boolean): Unit = {
    if (isLogarithmic) {
      plot.setDomainAxis(new org.jfree.chart.axis.LogarithmicAxis(xLabel))
      plot.setRangeAxis(new org.jfree.chart.axis.LogarithmicAxis(yLabel))
    } else {
      plot.setDomainAxis(new org.jfree.chart.axis.NumberAxis(xLabel))
      plot.setRangeAxis(new org.jfree.chart.axis.NumberAxis(yLabel))
      if (useIntDomainAxis) {
        plot.getDomainAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits())
      }
      if (useIntRangeAxis) {
        plot.getRangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits())
      }
    }
    repaint()
  }
  def setLogarithmicX(isLogarithmic : Boolean): Unit = {
    if (isLogarithmic) {
      plot.setDomainAxis(new LogarithmicAxis(xLabel))
    } else {
      plot.setDomainAxis(new NumberAxis(xLabel))
    }
    // Unlike setLogarithmic, integer tick units are applied whether or not the axis is
    // logarithmic.
    if (useIntDomainAxis) {
      plot.getDomainAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits())
    }
    repaint()
  }
  def setLogarithmicY(isLogarithmic : Boolean): Unit = {
    if (isLogarithmic) {
      plot.setRangeAxis(new LogarithmicAxis(yLabel))
    } else {
      plot.setRangeAxis(new NumberAxis(yLabel))
    }
    if (useIntRangeAxis) {
      plot.getRangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits())
    }
    repaint()
  }

  /**
   * The value is truncated, so width 600 with ratio 0.5 gives 300, and width 333 with ratio 0.5
   * gives 166.
   */
  val plotHeight = (width*ratio).toInt
  
  // A middle-button click resets both axes to fit the data.
  chartPanel.onClick(e => if (e.getButton == 2) chartPanel.restoreAutoBounds())
  chartPanel.setPreferredSize(new java.awt.Dimension(width, plotHeight))

  // With equal minimum and maximum sizes, the chart is always laid out at exactly width by
  // plotHeight and then scaled to the panel, so fonts and spacing stay consistent.
  chartPanel.setMaximumDrawHeight(plotHeight)
  chartPanel.setMinimumDrawHeight(plotHeight)
  chartPanel.setMaximumDrawWidth(width)
  chartPanel.setMinimumDrawWidth(width)
  // Zooming is turned off: mouse-drag zoom is disabled, and the zoom factors are set to zero.
  chartPanel.setMouseZoomable(false)
  chartPanel.setDisplayToolTips(true)
  chartPanel.setRangeZoomable(false)
  chartPanel.setZoomInFactor(0.0)
  chartPanel.setZoomOutFactor(0.0)
  chartPanel.setMouseZoomable(false, false)

  /**
   * Exports the whole panel, switches included, at its current on-screen size.
   */
  def outputPdf(fileName : String): Unit = PdfOutput.createPdf(this, fileName, Option(getSize))

  override def save(): Unit = {
    SavableManager.save(label + ".logX", logX.isSelected)
    SavableManager.save(label + ".logY", logY.isSelected)
    SavableManager.save(label + ".autoUpdate", plotAutoUpdate.isSelected)
  }
  override def load(): Unit = {
    // Stored log states fall back to the constructor's isLogarithmic flag, and auto-update falls
    // back to on.
    logX.setSelected(SavableManager.load(label + ".logX", isLogarithmic))
    logY.setSelected(SavableManager.load(label + ".logY", isLogarithmic))
    plotAutoUpdate.setSelected(SavableManager.load(label + ".autoUpdate", true))
  }
}
