/*
 * Turns degree distributions into PDF scatter plots by writing normalized frequency tables and a
 * gnuplot script under /tmp, then running gnuplot on that script. plot draws one distribution,
 * while plot2 overlays several, each with its own data file, legend name and colour. plotGen
 * counts the vertex degrees of a generator's graph and passes them to plot2. The plotting methods
 * share one script path and return gnuplot's standard output.
 */
package xps

import sys.process._
import algo.{CommunitiesInformation, Generator1}
import utils.Colors

import java.io.PrintWriter
import java.awt.Color
import scala.collection.mutable

object PlotDegreeDistrib {

  /**
   * Plots the given distribution
   * @param distribution the distribution as a sequence of (degree, nb vertices of the given degree)
   * @param fileName the output file name (with pdf extension)
   * @param useLogScale specifies if log scale must be used
   */
  def plot(distribution: Array[(Int, Int)], fileName: String, useLogScale: Boolean = true): String = {
    val dataFile = "/tmp/dd.data"
    // Frequencies are counts over the total. For (1,10),(4,3),(7,8) the total is 21, so degree 1
    // gets 10/21 ≈ 0.476.
    val nbVertices = distribution.map(_._2).sum
    val out = new PrintWriter(dataFile)
    distribution.foreach { case (deg, nbVert) =>
      out.println(deg + "\t" + (nbVert.toDouble / nbVertices))
    }
    out.flush()
    out.close()

    val termCmd = "set terminal pdf size 5,4 font 'Helvetica,20'"
    val gridCmd = "set grid y"
    val outCmd = s"set output '$fileName'"
    val xLabelCmd = "set xlabel 'Degree'"
    val yLabelCmd = "set ylabel 'Frequency'"
    val plotCmd = s"plot '$dataFile' using 1:2 t '' lt 7 lw 2 pt 7 ps 0.5 with points"
    val logScale = if (useLogScale) "set logscale xy" else "set nologscale xy"
    val script = List(termCmd, outCmd, gridCmd, xLabelCmd, yLabelCmd, logScale, plotCmd).mkString("\n")

    // The script is written before !! runs it, and !! throws if gnuplot exits with a nonzero code.
    val outTmpFile = new PrintWriter("/tmp/plotDegDist.gp")
    outTmpFile.println(script)
    outTmpFile.flush()
    outTmpFile.close()
    "gnuplot /tmp/plotDegDist.gp" !!
  }

  case class Distribution(name: String, values: Array[(Int, Int)], color: Color)

  def plot2(distributions: Seq[Distribution], fileName: String, useLogScale: Boolean = true): String = {
    var maxDegree = 0
    // Distribution i goes to /tmp/dd$i.data, and the same index links it to its plot clause below.
    distributions.zipWithIndex.foreach { case (d, i) =>
      val nbVertices = d.values.map(_._2).sum
      val out = new PrintWriter(s"/tmp/dd$i.data")
      d.values.foreach { case (deg, nbVert) =>
        // The largest degree across all distributions sets the upper x range.
        maxDegree = math.max(maxDegree, deg)
        // With log scale, raw values are written and gnuplot's log axes transform them. Otherwise
        // natural logs are written and the axes stay linear, so degree 4 becomes about 1.386.
        if (useLogScale) {
          out.println(deg + "\t" + (nbVert.toDouble / nbVertices))
        } else {
          out.println(math.log(deg) + "\t" + math.log(nbVert.toDouble / nbVertices))
        }
      }
      out.flush()
      out.close()
    }

    val termCmd = "set terminal pdf enhanced size 5,4 font 'Helvetica,20'"
    val gridCmd = "set grid ytics"
    val outCmd = s"set output '$fileName'"
    val xRange = if (useLogScale) s"set xrange [1:$maxDegree]" else s"set xrange [0:${math.log(maxDegree)}]"
    // The enhanced terminal renders 10^{%L} as a superscripted power of ten.
    val yLabelLog = if (useLogScale) "set format y '10^{%L}'" else ""
    val xLabelLog = if (useLogScale) "set format x '10^{%L}'" else ""
    val yLabelCmd = if (useLogScale) "set ylabel 'Frequency'" else "set ylabel 'log(Frequency)'"
    val xLabelCmd = if (useLogScale) "set xlabel 'Degree'" else "set xlabel 'log(Degree)'"
    val logScale = if (useLogScale) "set logscale xy" else "set nologscale xy"
    val lineStyle = "lt 7 lw 2 pt 7 ps 0.5"
    // Clauses are joined with a comma and a backslash-newline, so gnuplot reads a single plot
    // command.
    val plotCmd = distributions.zipWithIndex.map { case (d, i) =>
      // The AWT colour becomes hex, so red (255,0,0) gives '#ff0000'.
      s"'/tmp/dd$i.data' using 1:2 t '${d.name}' lt 7 lw 2 lc rgb '${"#%02x%02x%02x".format(d.color.getRed, d.color.getGreen, d.color.getBlue)}' pt 7 ps 1 with points"
    }.mkString("plot ", ", \\\n", "")
    // Unused format commands are empty strings and become blank script lines.
    val script = List(termCmd, outCmd, gridCmd, xLabelCmd, yLabelCmd, xRange, logScale, yLabelLog, xLabelLog, plotCmd).mkString("\n")

    val outTmpFile = new PrintWriter("/tmp/plotDegDist.gp")
    outTmpFile.println(script)
    outTmpFile.flush()
    outTmpFile.close()
    "gnuplot /tmp/plotDegDist.gp" !!
  }

  /**
   * Plots the degree distribution of the whole graph of the given generator
   * @param gen the generator holding the graph
   * @param fileName the output file
   * @param useLogScale specifies if log scale must be used
   */
  def plotGen(gen: Generator1, fileName: String, useLogScale: Boolean = true): Unit = {
    val communitiesInformation = new CommunitiesInformation(gen)
    val colors = Colors.getMatchingColors(gen.k)

    // Build global statistics
    val degDistMap = mutable.HashMap[Int, Int]()
    (0 until gen.nbVertices).foreach{v1 =>
      // A vertex's degree is the size of its adjacency entry, and the map counts vertices for each
      // degree.
      degDistMap(gen.graph.graph(v1).size) = degDistMap.getOrElse(gen.graph.graph(v1).size, 0) + 1
    }
    // Sorting by degree keeps the data file in ascending degree order.
    val wholeGraphDistrib = Distribution("Graph", degDistMap.toArray.sortBy(_._1), Color.black)

    val data = List(wholeGraphDistrib)
    plot2(data, fileName, useLogScale)
  }


  def main(args: Array[String]): Unit = {
    // These demo calls write test.pdf and test2.pdf to the working directory.
    plot(Array((1, 10), (4, 3), (7, 8)), "test.pdf")

    val d1 = Distribution("Graph", Array((1, 10), (4, 3), (7, 8)), Color.black)
    val d2 = Distribution("Com1", Array((1, 5), (5, 4), (7, 6)), Color.red)
    plot2(List(d1, d2), "test2.pdf")
  }

}
