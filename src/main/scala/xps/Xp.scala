package xps

import java.io.File
import java.io.PrintWriter
import java.text.SimpleDateFormat
import scala.collection.mutable.HashMap
import algo.Generator1
import measures.GraphMeasures
import utils.LatexHeader
import utils.LatexPackage
import utils.Colors
import utils.Latex

object Parameters {
  var nbVertices = RangeWithDefault(1000 to 10000 by 1000, 1000, "nbVertices", "")
  var nbVerticesMTE = RangeWithDefault(1000 to 10000 by 1000, 1000, "nbVerticesMTE", "")
  var nbAttributes = RangeWithDefault(3 to 9 by 1, 2, "nbAttributes", "Number of attributes")
  var stdDevX = RangeWithDefault(1 to 15 by 2, 7, "stdDevX", "Standard deviation X")
  var stdDevY = RangeWithDefault(1 to 15 by 2, 1, "stdDevY", "Standard deviation Y")
  var theta = RangeWithDefault(0 to 100 by 10, 0, "theta", "")
  var nbRepresentents = RangeWithDefault(10 to 100 by 10, 100, "nbRepresentatives", "Number of representatives")
  var k = RangeWithDefault(2 to 10 by 2, 3, "k", "K")
  var maxInternalEdges = RangeWithDefault(2 to 30 by 2, 6, "EmaxWth", "")
  var maxExternalEdges = RangeWithDefault(0 to 20 by 2, 3, "EmaxBtw", "")
  var minTotalEdges = RangeWithDefault(0 to 10000 by 1000, 0, "MTE", "")
  var nbRepPerc = RangeWithDefault(10 to 100 by 10, 0, "nbRepPerc", "Percentage of representatives")
}

import Parameters._

case class RangeWithDefault(var range: Range, var default: Int, var name: String, val label: String)

object Xp {
  /** Number of different seeds for which we run the generator. */
  val nbSeeds = 10

  /**
   * Order here fixes the data.dat layout: measure i has its mean in column 2i+2 and its deviation
   * in 2i+3.
   */
  val measures = List(Measure.ClusteringCoefficient, Measure.RandomClusteringCoefficient, Measure.Modularity,
    Measure.BetweenInertiaRatio, Measure.WithinInertiaRatio, Measure.ExpectedHomophileEdges, Measure.FractionOfHomophileEdges)

  /* The parameters whose range is run by main. */
  val ranges = List(nbVertices, nbVerticesMTE)

  // Parameters listed with their default values
  val allRanges = List(nbVertices, nbRepresentents, k, maxExternalEdges, maxInternalEdges, nbAttributes, stdDevX, stdDevY, theta, minTotalEdges)


  /**
   * Created before the PrintWriters below because opening a file fails when its directory is
   * missing.
   */
  val dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss:S")

  val baseDir = new File(".").getCanonicalPath + "/xp/varying/"

  new File(baseDir).mkdirs()

  val allResultsOut = new PrintWriter(baseDir + "complete")
  val latex = new Latex(baseDir + "results.tex", Option(LatexHeader("Results", List(LatexPackage("graphics"), LatexPackage("graphicx"), LatexPackage("caption"), LatexPackage("booktabs"), LatexPackage("subfigure")))))

  def main(args: Array[String]) = {

    latex.printSection("Default values")
    latex.printItemize(allRanges.map(r => r.label + ": " + r.default))
    latex.print(s"Moyenne sur $nbSeeds graphes")
    ranges.foreach(runWithinRange)

    latex.printEnding()
    latex.compile
  }

  /**
   * 3.0 prints as "3", 0.4567 as "0.46"; NaN falls to the f-format branch, and infinity passes the
   * test and becomes Int.MaxValue.
   */
  def formatDouble(x: Double) = if (x == Math.floor(x)) String.valueOf(x.toInt) else f"$x%.2f"

  def runDefaultParameters() = {
    var measuresAggregator = HashMap(measures.map(m => (m -> (Nil: List[Double]))): _*)

    for (seed <- 0 until nbSeeds) {
      val k = Parameters.k.default
      val nbVertices = Parameters.nbVertices.default
      val nbAttributes = Parameters.nbAttributes.default
      val stdDevX = Parameters.stdDevX.default // standard deviation along the X axis
      val stdDevY = Parameters.stdDevY.default // standard deviation along the Y axis
      val theta = Parameters.theta.default // in percent, divided by 100 for the generator
      val nbRepresentents = Parameters.nbRepresentents.default // The number of representatives
      val maxInternalEdges = Parameters.maxInternalEdges.default // EmaxWth
      val maxExternalEdges = Parameters.maxExternalEdges.default // EmaxBtw
      val minTotalEdges = Parameters.minTotalEdges.default // MTE
      val devs = Array[Double](stdDevX, stdDevY) // The standard deviations

      // Theta is a percentage here and goes to the generator as a fraction.
      val gen = new Generator1(k, nbVertices, devs, theta.toDouble / 100, nbRepresentents, maxInternalEdges, maxExternalEdges, minTotalEdges, Option(seed), probaCloseTriangle = 0)

      val m = new GraphMeasures(gen.graph, devs)

      measuresAggregator = Measures.appendMeasures(measuresAggregator, m, gen)
    }

    val aggregatedMeasures = Measures.meanStdDev(measuresAggregator)

    latex.printSection("Results for default values")
    latex.print("\\begin{center}")
    // One column per block of ten seeds, e.g. 10 seeds gives 1 column, 25 gives 3.
    val nbColumns = ((nbSeeds - 1) / 10) + 1
    // One left column for the measure name, one per seed column, then Mean and Dev.
    latex.print((for (i <- 0 until nbColumns) yield "c").mkString("\\begin{tabular}{l", "", "cc}"))
    latex.print("\\hline{}")
    latex.print(((for (i <- 0 until nbColumns) yield (i * 10)).mkString("Seed & ", " & ", " & \\textbf{Mean} & Dev \\\\")))
    latex.print("\\hline{}")

    // Sorted so the row order does not depend on HashMap iteration.
    for ((k, v) <- measuresAggregator.toList.sortBy(_._1)) {
      // Shows only seeds 0, 10, 20 and so on, matching the header built above.
      val row = (for (i <- 0 until nbSeeds; if (i % 10 == 0)) yield formatDouble(v(i))).toList
      val row2 = row ::: List("\\textbf{" + formatDouble(aggregatedMeasures(k)._1) + "}", formatDouble(aggregatedMeasures(k)._2))

      latex.print(row2.mkString(s"$k & ", " & ", "\\\\"))
    }

    latex.print("\\hline{}")
    latex.print("\\end{tabular}")
    latex.print("\\end{center}")
  }

  /**
   * For the specified range of parameter "range", run the xp for each value of the range and save
   * the result in a directory whose name is built from "range".
   */
  def runWithinRange(range: RangeWithDefault) = {
    val header = (for (a <- measures) yield List(a + "_mean", a + "_dev")).flatten
    println((range.name :: header).mkString("# ", "\t", ""))

    // Example: nbVertices gives "nbVertices_1000_10000_1000/"; Range.end is the bound as written,
    // so 10000 here.
    val path = baseDir + range.name + "_" + range.range.start + "_" + range.range.end + "_" + range.range.step + "/" // The directory in which we will store the results
    new File(path).mkdirs()
    // The PDFs produced by gnuplot are written into eps, which must exist first.
    new File(path + "eps").mkdirs()
    new File(path + "graph").mkdirs()

    /* The file where the results will be stored. */
    val dataFile = new PrintWriter(path + "data.dat")

    // Each value writes one row to data.dat; column 1 is the value, then a mean and deviation pair
    // per entry of measures, in that order.
    for (v <- range.range) {
      /* For each value in the range, run the generator on different seeds and store the means and standard deviations of the measures in "aggregatedMeasures" */
      val aggregatedMeasures = range match {
        case r if r == Parameters.nbVertices => runXp(v, path, nbVertices = v)
        case r if r == Parameters.nbAttributes => runXp(v, path, nbAttributes = v)
        case r if r == Parameters.stdDevX => runXp(v, path, stdDevX = v)
        case r if r == Parameters.stdDevY => runXp(v, path, stdDevY = v)
        case r if r == Parameters.theta => runXp(v, path, theta = v)
        case r if r == Parameters.nbRepresentents => runXp(v, path, nbRepresentents = v)
        case r if r == Parameters.nbRepPerc => {
          // Example with defaults: 1000 / 3 = 333 representatives at most; v = 50 gives 166.
          val maxNbRep = Parameters.nbVertices.default / Parameters.k.default
          val nbRep = (maxNbRep.toDouble * v.toDouble / 100.0).toInt
          runXp(v, path, nbRepresentents = nbRep)
        }
        case r if r == Parameters.k => runXp(v, path, k = v, stdDevX = v, stdDevY = v) // on fait varier k et l'écart type de la même façon.
        // Passed in the slot that Generator1 receives as minTotalEdges in runDefaultParameters.
        case r if r == Parameters.minTotalEdges => runXp(v, path, maxTotalEdges = v)
        case r if r == Parameters.maxInternalEdges => runXp(v, path, maxInternalEdges = v)
        // maxInternalEdges is pinned to 30 while the between-cluster bound varies.
        case r if r == Parameters.maxExternalEdges => runXp(v, path, maxInternalEdges = 30, maxExternalEdges = v)
        // The edge bound follows the vertex count, e.g. 2000 vertices gives 20000.
        case r if r == Parameters.nbVerticesMTE => runXp(v, path, nbVertices = v, maxTotalEdges = v * 10)
      }
      /*
       * Store the results in "dataFile"
       */
      range match {
        // Theta is stored as the fraction the generator receives, e.g. 30 becomes 0.3.
        case r if r == Parameters.theta => dataFile.println((((v.toDouble) / 100) :: (for (a <- measures) yield List(aggregatedMeasures(a)._1, aggregatedMeasures(a)._2)).flatten).mkString("\t"))
        case _ => dataFile.println((v :: (for (a <- measures) yield List(aggregatedMeasures(a)._1, aggregatedMeasures(a)._2)).flatten).mkString("\t"))
      }
    }

    // Closed before the plots because gnuplot reads data.dat, and unflushed rows would be missing.
    dataFile.flush()
    dataFile.close()

    buildGnuPlotScript2(range.label, "Inertia", List(Measure.BetweenInertiaRatio, Measure.WithinInertiaRatio), path, Option((0.0, 1.0)))
    buildGnuPlotScript2(range.label, "Avg. Clustering Coefficient", List(Measure.ClusteringCoefficient, Measure.RandomClusteringCoefficient), path, Option((0.0, 0.2)))
    buildGnuPlotScript2(range.label, "Homophily", List(Measure.ExpectedHomophileEdges, Measure.FractionOfHomophileEdges), path, Option((0.0, 1.0)))
    buildGnuPlotScript(range.label, path, HashMap[Measure.Value, (Double, Double)](Measure.Modularity -> (0.5, 0.67)))
  }

  /**
   * For the specified parameters, run the generator on "nbSeeds" different seeds and returns the means and
   * standard deviations of the measures as an HashMap keyed by measure.
   */
  def runXp(paramValue: Int, path: String, k: Int = Parameters.k.default, nbVertices: Int = Parameters.nbVertices.default, nbAttributes: Int = Parameters.nbAttributes.default,
            stdDevX: Int = Parameters.stdDevX.default, stdDevY: Int = Parameters.stdDevY.default, theta: Int = Parameters.theta.default,
            nbRepresentents: Int = Parameters.nbRepresentents.default, maxInternalEdges: Int = Parameters.maxInternalEdges.default, maxExternalEdges: Int = Parameters.maxExternalEdges.default,
            maxTotalEdges: Int = Parameters.minTotalEdges.default) = {
    val devs = Array[Double](stdDevX, stdDevY) // The standard deviations

    val paramNames = List("# Seed", "K", "n", "nbAttr", "mean", "stdDev", "theta", "nbRep", "maxInt", "maxExt")
    var measuresAggregator = HashMap(measures.map(m => (m -> (Nil: List[Double]))): _*)

    // Seeds 0 to nbSeeds-1 are used for every parameter value, so each point averages the same
    // seeds.
    for (seed <- 0 until nbSeeds) {
      val gen = new Generator1(k, nbVertices, devs, theta.toDouble / 100, nbRepresentents, maxInternalEdges, maxExternalEdges, maxTotalEdges, Option(seed), probaCloseTriangle = 0)

      val m = new GraphMeasures(gen.graph, devs)

      measuresAggregator = Measures.appendMeasures(measuresAggregator, m, gen)
    }

    println("Pour le shortest path en fonction du nombre de sommets, ajouter courbes alpha * log(nbVertices) en esperant que cela fit bien !!")

    val aggregatedMeasures = Measures.meanStdDev(measuresAggregator)

    // Same layout as the header printed in runWithinRange and as the data.dat rows.
    println((paramValue :: (for (a <- measures) yield List(aggregatedMeasures(a)._1, aggregatedMeasures(a)._2)).flatten).mkString("\t"))

    aggregatedMeasures // Return the means and standard deviations of the measures
  }

  /**
   * Build a GnuPlot script, one for each measure.
   * The generated GnuPlot script is stored in an individual file for each measure.
   *
   * @param xLabel The name of the x-axis.
   * @param path The directory holding the data file, in which the scripts and plots are written.
   * @param yAxisRanges An associative array that specify, when defined, the range of the y-axis for each measure.
   * In the associative array, each value is a couple that store the lower and upper bound for a given measure.
   */
  def buildGnuPlotScript(xLabel: String, path: String, yAxisRanges: HashMap[Measure.Value, (Double, Double)] = HashMap[Measure.Value, (Double, Double)]()) = {
    for ((m, i) <- measures.zipWithIndex) {
      // Used as a file name: "Avg. Clustering Coefficient" becomes "Avg_Clustering_Coefficient".
      // Two names that map to the same string overwrite each other's files.
      val measureName = m.toString.replaceAllLiterally(" ", "_").replaceAllLiterally(".", "")
      val gnuPlotScriptPath = path + measureName + ".gp"
      val dataFile = path + "data.dat"

      val termCmd = "set terminal pdf monochrome size 5,4 font 'Helvetica,25'"
      val gridCmd = "set grid y"
      val outCmd = "set output '" + path + "eps/" + measureName + ".pdf'"
      val xLabelCmd = "set xlabel '" + xLabel + "'"
      val yLabelCmd = "set ylabel '" + m + "'"
      val scaleYCmd = if (yAxisRanges.contains(m)) ("set yrange [" + yAxisRanges(m)._1 + ":" + yAxisRanges(m)._2 + "]") else "set yrange [*:*]"
      val scaleXCmd = "set xrange [*:*]"
      // Errorbars read x, y and y-delta, so the deviation column follows its mean; the line is
      // then drawn over the same means.
      val plotCmd = s"plot '$dataFile' using 1:${i * 2 + 2}:${i * 2 + 3} t '' lt -1 lw 2 with errorbars, " + s"'' using 1:${i * 2 + 2} t '' ls -1 lw 4 with linespoint"

      val script = List(termCmd, outCmd, gridCmd, xLabelCmd, yLabelCmd, scaleYCmd, scaleXCmd, plotCmd).mkString("\n")

      val outTmpFile = new PrintWriter(gnuPlotScriptPath)
      outTmpFile.println(script)
      outTmpFile.flush()
      outTmpFile.close()

      import sys.process._
      ("gnuplot " + gnuPlotScriptPath).!!
    }
  }

  /**
   * Returns gnuplot's standard output; the "!!" call blocks and throws if gnuplot exits non-zero.
   */
  def buildGnuPlotScript2(xLabel: String, yLabel: String, measuresToPlot: List[Measure.Value], path: String, yAxisRange: Option[(Double, Double)] = None): String = {
    val measureName = yLabel.replaceAllLiterally(" ", "_").replaceAllLiterally(".", "")
    val gnuPlotScriptPath = path + measureName + ".gp"
    val dataFile = path + "data.dat"

    val termCmd = "set terminal pdf monochrome dashed size 5,4 font 'Helvetica,25'"

    val colors: Array[String] = Colors.getMatchingColors(measuresToPlot.size).map(color => "#%02x%02x%02x".format(color.getRed, color.getGreen, color.getBlue))
    val gridCmd = "set grid y"
    val outCmd = "set output '" + path + "eps/" + measureName + ".pdf'"
    val xLabelCmd = "set xlabel '" + xLabel + "'"
    val yLabelCmd = "set ylabel '" + yLabel + "'"
    val offsetCmd = ""
    val legendPosition = List("set key out horiz",
      "set key center top",
      "set key box").mkString("\n")

    // Without a given range, the y-axis fits the data exactly.
    val scaleYCmd = if (yAxisRange.isDefined) ("set yrange [" + yAxisRange.get._1 + ":" + yAxisRange.get._2 + "]") else "set autoscale fix"
    val scaleXCmd = "set xrange [*:*]"

    val plotCmd = (for ((m, ii) <- measuresToPlot.zipWithIndex) yield {
      // The data.dat columns are located from the position of m in measures, not in
      // measuresToPlot. ii only picks the line type.
      val i = measures.indexOf(m)

      s"'$dataFile' using 1:${i * 2 + 2}:${i * 2 + 3} lt -1 lw 2 with errorbars t '' , \\\n" +
        s"'' using 1:${i * 2 + 2} lt ${ii + 1} lw 4 with lines t '$m'"
    }).mkString("plot ", ", \\\n", "")

    val script = List(termCmd, outCmd, gridCmd, xLabelCmd, yLabelCmd, legendPosition, scaleYCmd, scaleXCmd, offsetCmd, plotCmd).mkString("\n")

    val outTmpFile = new PrintWriter(gnuPlotScriptPath)
    outTmpFile.println(script)
    outTmpFile.flush()
    outTmpFile.close()

    import sys.process._
    ("gnuplot " + gnuPlotScriptPath).!!
  }
}
