/*
 * Writes numeric series to a tab-separated data file, turns plot settings into a gnuplot script
 * and runs gnuplot on it as an external process. createDataFile writes one row per x value with
 * one column per series. plot refers to those columns and to the line styles GnuplotStyle builds,
 * one per legend entry. Both methods default to fixed paths under /tmp, so when plot gets no data
 * file, createDataFile must first have written the default one.
 */
package utils

import scala.sys.process._
import java.io.FileWriter
import java.awt.Color

/**
 * When a range is given, plot uses its start and end as the axis limits and its step as the tic
 * spacing. isLog turns on a log scale and drops the tic step.
 */
case class Axis(legend: String, range: Option[Range] = None, isLog : Boolean = false)

abstract class GnuPlotOption {
   def getCommands() : Seq[String]
}

/**
 * Only maxRows reaches the script.
 */
case class LegendOption(maxRows: Int, size: Option[Double] = None) extends GnuPlotOption {
  override def getCommands() : List[String] = {
    s"""set key maxrow $maxRows""" :: Nil
  }
}

object LegendPosition extends Enumeration {
  type LegendPosition = Value
  val TopLeft,TopRight, BottomLeft, BottomRight = Value
}

object Grid extends Enumeration {
  type Grid = Value
  val None,Both,Horizontal,Vertical = Value
}

class GnuplotStyle( var lineWidth : Double = 4, var pointSize : Double = 1, var baseColor : Color = new Color(51,51,153) ) {
  var lineWidthIncrease : Double = 0
  var pointSizeIncrease : Double = 0
  var isDefaultPointTypes : Boolean = false
  var colorScale = Vector[String]()
  var pointTypes = Array(8,4,6,12,2,10,1,3,5,7,9,11,13)


  /**
   * Emits one style per series, numbered 1..nbLines to match the ls values in plot. Width and
   * point size grow linearly, e.g. lineWidth 3 with increase 3 gives widths 3 and 6. Custom point
   * types cycle by modulo, so the 14th line reuses the first. colorScale is rebuilt first because
   * it is indexed per line.
   */
  def getStyleCommand(nbLines : Int) : String = {
    buildColorScale(nbLines)

     (for(i <- 0 until nbLines) yield {
       val pointType = if (isDefaultPointTypes) s"${i+1}" else s"${pointTypes(i % pointTypes.size)}"
       s"set style line ${i+1} linetype ${i+1} pointsize ${pointSize + pointSizeIncrease*i} linewidth ${lineWidth+lineWidthIncrease*i} linecolor ${colorScale(i)} pointtype $pointType"
     }).mkString("\n")
  }

  /**
   * Keeps the base color's saturation and brightness and steps the hue by 1/nbLines, spreading the
   * colors around the hue wheel from the base hue. getRGB gives eight hex digits with the alpha
   * byte first, and substring(2) drops it to leave #rrggbb.
   */
  def buildColorScale(nbLines : Int) {
    colorScale = Vector[String]()
    val hsbColorArray = Color.RGBtoHSB(baseColor.getRed, baseColor.getGreen, baseColor.getBlue, new Array[Float](3))

    var hue : Float = hsbColorArray(0)
    val saturation : Float = hsbColorArray(1)
    val value : Float = hsbColorArray(2)
    val deltaHue : Float = 1.0f / nbLines.toFloat

    for (i <- 0 until nbLines) {
      val newColor = "#"+Integer.toHexString(Color.getHSBColor(hue, saturation, value).getRGB).substring(2)
      colorScale = colorScale :+ ("rgb '"+newColor+"'")
      hue += deltaHue % 1.0f
    }
  }
}

object Gnuplot{

  val tmpDataFileName = "/tmp/data.dat"

  def plot(legend : Vector[String], xAxis : Axis, yAxis : Axis, output : String,
           dataFile : Option[String] = None, style : GnuplotStyle = new GnuplotStyle(), grid : Grid.Grid = Grid.Horizontal,
           legendPosition : LegendPosition.LegendPosition = LegendPosition.TopLeft, options : List[LegendOption] = Nil) : Int = {
    val splitted_output = output.split("\\.")
    // The terminal is chosen from the text after the last dot, ignoring case. An output with no
    // dot or an unknown extension falls through to the plain eps terminal.
    val terminal = splitted_output.last.toLowerCase() match {
      case "eps" => "postscript eps enhanced solid font 'Helvetica,18' size 10cm, 7cm"
      case "png" => "png"
      case "tex" => "epslatex size 3.5,2.62"
      case "svg" => "svg"
      case _ => "eps"
    }

    val dataFileName = if(dataFile.isDefined) dataFile.get else tmpDataFileName

    // Series idx reads column idx+2 because column 1 of the data file holds x. It uses line style
    // idx+1 from getStyleCommand.
    val plotCommand = (for((legend, idx) <- legend.zipWithIndex) yield {
      s"'$dataFileName' using 1:${idx+2} title '$legend' ls ${idx+1}"
    }).mkString(", ")

    val grid_cmd : String = grid match {
      case Grid.Both => "set grid"
      case Grid.Horizontal => "set grid ytics"
      case Grid.Vertical => "set grid xtics"
      case Grid.None => ""
    }

    val legend_cmd : String = "set key " +
      (legendPosition match {
        case LegendPosition.BottomLeft => "bottom left"
        case LegendPosition.BottomRight => "bottom right"
        case LegendPosition.TopLeft => "top left"
        case LegendPosition.TopRight => "top right"
      })

    val setLogScaleX = if(xAxis.isLog) "set logscale x" else ""
    val setLogScaleY = if(yAxis.isLog) "set logscale y" else ""

    val xrange_cmd : String = xAxis.range match {
      case None => ""
      case Some(range) => { "set xrange ["+range.start+":"+range.end+"]\n" +
                            (if(xAxis.isLog) "" else "set xtics "+range.step+"\n")
                          }
    }

    val yrange_cmd : String = yAxis.range match {
      case None => ""
      case Some(range) => { "set yrange ["+range.start+":"+range.end+"]\n" +
                            (if(yAxis.isLog) "" else "set ytics "+range.step+"\n")
                          }
    }

    val ylabel_cmd : String = if(!yAxis.legend.isEmpty) "set ylabel '"+yAxis.legend+"' font ',28'" else ""
    val xlabel_cmd : String = if(!xAxis.legend.isEmpty) "set xlabel '"+xAxis.legend+"' font ',28'" else ""

    // Order matters: legend_cmd comes after set key center top, so its position overrides that
    // one. Empty strings only add blank lines to the script.
    var commands =
      "set terminal "+terminal ::
      "set termoption dashed" ::
      "set output '"+output+"'" ::
      grid_cmd ::
      xlabel_cmd ::
      ylabel_cmd ::
      xrange_cmd ::
      yrange_cmd ::
      setLogScaleX ::
      setLogScaleY ::
      "set key horiz" ::
      "set key center top" ::
      legend_cmd ::
      "set style data linespoints"  ::
      style.getStyleCommand(legend.size) ::
      "plot "+plotCommand ::
      Nil

      // Each option's commands are prepended, so with options A then B the script starts with B's
      // lines, then A's, then the base commands.
      options.foreach { option =>
        commands = (option.getCommands ++ commands).toList
      }

    val script = commands.mkString("\n")
    // The script always goes to the same /tmp file, and plot returns gnuplot's exit code.
    val scriptFile =  new FileWriter("/tmp/script.gp")
    scriptFile.write(script)
    scriptFile.close()

    ("gnuplot /tmp/script.gp").!
  }

  /**
   * Each row is x, a tab, then one tab-separated value per series. Without xValues the range runs
   * from 0 to the longest length inclusive, so series of length 3 give rows 0..3, the last holding
   * only NaN. An empty data array makes max throw.
   */
  def createDataFile( data : Array[Vector[Double]], xValues : Option[Range] = None, dataFileName : Option[String] = None){
    val dataFile = if(dataFileName.isDefined) new FileWriter(dataFileName.get) else new FileWriter(tmpDataFileName)
    val xRange : Range = if(xValues.isDefined) xValues.get else 0 to data.map(_.size).max

    // series shorter than the x range are padded with NaN
    for((x, idx) <- xRange.zipWithIndex)
      dataFile.write(data.map(values => if(idx >= values.size) Double.NaN else values(idx)).mkString(x+"\t", "\t", "\n"))

    dataFile.close()
  }

  def main(args: Array[String]) {

    val data = Array(Vector(12d, 13d, 42d), Vector(125d, 46d, 120d))
    val legend = Vector("$\\mathfrak{s} = 50$", "$\\mathfrak{s} = 100$")
    val style = new GnuplotStyle(3)
    style.lineWidthIncrease = 3

    // 4 to 8 by 2 gives x values 4, 6 and 8, one per point of each three-value series. The x axis
    // below uses the same range.
    createDataFile(data, Option(4 to 8 by 2))

    Gnuplot.plot(legend, xAxis = Axis("Nb vert", Option(4 to 8 by 2)),
      yAxis = Axis("Runtime (sec)"), output = "/tmp/plot2.tex", grid = Grid.Horizontal, style = style,
      options = List(LegendOption(2)))
  }

}
