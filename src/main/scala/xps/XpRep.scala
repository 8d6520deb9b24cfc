/*
 * Sweeps one generator parameter. For each value it builds synthetic graphs with Generator1 over
 * several seeds and records the mean and standard deviation of each graph measure. For every swept
 * value, runWithinRange calls runXp and writes one row to data.dat; only after the sweep is the
 * file closed and handed to gnuplot through the two plot builders. buildLatex then writes an
 * include.tex for the sweep and adds an \input of it to the shared results.tex. main finishes and
 * compiles that document last, so every sweep must run before printEnding.
 */
package xps

import java.io.{File, PrintWriter}
import java.text.SimpleDateFormat

import algo.Generator1
import measures.GraphMeasures
import utils.{Colors, _}

import Measure._
import scala.collection.mutable.HashMap
import scala.sys.process._
import scala.language.postfixOps

/**
 * Sweepable generator settings, each holding the values to try and a default used when it is not
 * swept; the shown code reads range, default, name and label from them.
 */
object Parameters2 {
  var nbVertices      = new RangeWithDefault(500 to 2000 by 500          , 1000 , "nbVertices"     , "Number of vertices")
  var nbAttributes    = new RangeWithDefault(3 to 9 by 1                 , 2    , "nbAttributes"   , "Number of attributes")
  var stdDevX         = new RangeWithDefault(1 to 15 by 2                , 7    , "stdDevX"        , "Standard deviation X")
  var stdDevY         = new RangeWithDefault(1 to 15 by 2                , 1    , "stdDevY"        , "Standard deviation Y")
  var theta           = new RangeWithDefault(0 to 100 by 10              , 0    , "theta"          , "Theta")
  var nbRepresentents = new RangeWithDefault(10 to 100 by 10             , 100  , "nbRepresentatives"    , "Number of representatives")
  var k               = new RangeWithDefault(2 to 10 by 2                , 3    , "k"              , "K")
  var maxInternalEdges= new RangeWithDefault(2 to 30 by 2                , 6    , "maxIntEdges"    , "Max Internal Edges")
  var maxExternalEdges= new RangeWithDefault(0 to 20 by 2                , 3    , "maxEntEdges"    , "Max External Edges")
  var minTotalEdges   = new RangeWithDefault(0 to 10000 by 1000          , 0    , "minTotEdges"    , "Min Total Edges")
  var nbRepPerc       = new RangeWithDefault(10 to 100 by 10             , 0    , "nbRepPerc"      , "Percentage of representatives")
}
object XpRep {

  import Parameters2._

  /**
   * Seeds 0 until nbSeeds are passed to Generator1, so each plotted point aggregates this many
   * graphs.
   */
  val nbSeeds = 10
  /**
   * Order matters: measure i fills data.dat columns 2i+2 (mean) and 2i+3 (deviation), which both
   * plot builders rely on; AvgDegree uses columns 2 and 3, FractionOfHomophileEdges columns 26 and
   * 27.
   */
  val measures = List(AvgDegree, BetweenInertiaRatio, ClusteringCoefficient, RandomClusteringCoefficient,
    HomophilyBetween, HomophilyWithin, Modularity, NbExternalEdges, NbInternalEdges, NbEdges, WithinInertiaRatio,
    ExpectedHomophileEdges, FractionOfHomophileEdges)

  val ranges = List(Parameters.nbRepPerc)
  /**
   * Only used to print default values at the top of the report; none of these is swept here.
   */
  val allRanges = List(k, maxExternalEdges, maxInternalEdges, nbAttributes, stdDevX, stdDevY, theta, minTotalEdges)

  val dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss:S")
  val baseDir = new java.io.File(".").getCanonicalPath +"/xp/"
  // Runs when the object is first initialised, so the output tree exists before any sweep writes
  // into it.
  new File(baseDir).mkdirs()
  /**
   * Opening the writer at initialisation creates or truncates the file.
   */
  val allResultsOut = new PrintWriter(baseDir+"complete")

  val latex: Latex = new Latex(s"${baseDir}results.tex", Option(LatexHeader("Results", List(
    LatexPackage("graphics"),
    LatexPackage("graphicx"),
    LatexPackage("caption"),
    LatexPackage("booktabs"),
    LatexPackage("subfigure")
  ))))

  /**
   * Whole values lose their decimals and others keep two: 3.0 gives "3", 2.456 gives "2.46".
   */
  def formatDouble(x: Double) = if (x == x.floor) x.toInt.toString else f"$x%.2f"

  /**
    * Main
    * @param args Args
    */
  def main(args: Array[String]) {
    latex.printSection("Default values")
    latex.printItemize(allRanges.map(r => r.label + ": " + r.default))
    latex.print("Moyenne sur " + nbSeeds + " graphes")

    // The report is ended and compiled only once, after every vertex count and range has added its
    // section.
    for (nbVertX <- List(30000)) {
      for (range <- ranges) {
        runWithinRange(range,nbVertX)
      }
      Timer.printTimers()
    }
    latex.printEnding()
    latex.compile()
  }

  def runWithinRange(range: RangeWithDefault, nbVertX: Int): Unit = {
    val header = measures.map(a => List(a.toString + "_mean", a.toString + "_dev")).flatten
    println((range.name :: header).mkString("# ", "\t", ""))

    val path = s"${baseDir}_repVarying_nVert_$nbVertX/"

    // Create dirs
    new File(path).mkdirs()
    new File(s"${path}eps").mkdirs()
    new File(s"${path}graph").mkdirs()

    // Create files
    val dataFile = new PrintWriter(path + "data.dat")

    // Run experiments
    for (v <- range.range) {
      // The match has one guarded case, taken only when range equals Parameters2.nbRepPerc; Scala
      // throws a MatchError for any other range.
      range match {
        case _ if range == Parameters2.nbRepPerc =>
          // Integer division on the vertex count run and the default k: 30000 / 3 = 10000. With
          // v = 30 this gives nbRep = (10000.0 * 30 / 100).toInt = 3000.
          val maxNbRep = nbVertX / Parameters2.k.default
          val nbRep = (maxNbRep.toDouble * v / 100).toInt
          val aggregatedMeasures = runXp(v, path, nbRepresentents = nbRep, nbVertices = nbVertX)
          // One row per swept value: v, then mean and deviation for each measure in the order of
          // measures.
          dataFile.println((v :: measures.map(a => List(aggregatedMeasures(a)._1, aggregatedMeasures(a)._2)).flatten).mkString("\t"))
      }
    }
    // Closed before the plot builders run, because gnuplot reads this file.
    dataFile.flush()
    dataFile.close()

    // Ratio measures get a fixed [0, 1] y axis; the output PDF is named from the y label, here
    // Inertia.pdf.
    buildGnuPlotScript2(range.label,
      "Inertia",
      List(BetweenInertiaRatio, WithinInertiaRatio),
      path,
      Option((0.0, 1.0))
    )
    buildGnuPlotScript2(range.label,
      "Clustering Coeff.",
      List(ClusteringCoefficient, RandomClusteringCoefficient),
      path
    )
    buildGnuPlotScript2(range.label,
      "Homophily",
      List(ExpectedHomophileEdges,FractionOfHomophileEdges,HomophilyBetween, HomophilyWithin),
      path,
      Option((0.0, 1.0))
    )
    // Produces one PDF per measure, in addition to the three grouped plots above.
    buildGnuPlotScript(range.label, path)
    // Runs after plotting because the LaTeX section includes the generated PDFs.
    buildLatex(range, path, nbVertX)
  }

  def runXp(paramValue: Int, path: String, k: Int = Parameters2.k.default,
            nbVertices: Int = Parameters2.nbVertices.default,
            nbAttributes: Int = Parameters2.nbAttributes.default,
            stdDevX: Int = Parameters2.stdDevX.default,
            stdDevY: Int = Parameters2.stdDevY.default,
            theta: Int = Parameters2.theta.default,
            nbRepresentents: Int = Parameters2.nbRepresentents.default,
            maxInternalEdges: Int = Parameters2.maxInternalEdges.default,
            maxExternalEdges: Int = Parameters2.maxExternalEdges.default,
            maxTotalEdges: Int = Parameters2.minTotalEdges.default): HashMap[Measure.Measure, (Double, Double)] = {

    // Standard deviations for the two axes, shared by the generator and the measure computation.
    val devs = Array[Double](stdDevX, stdDevY)
    val parameters = List("# Seed", "K", "n", "nbAttr", "mean", "stdDev", "theta", "nbRep", "maxInt", "maxExt")

    // Each measure starts with an empty list; appendMeasures returns a new map that replaces this
    // one on every seed.
    var measuresAggregator: HashMap[Measure.Measure, List[Double]] = HashMap(measures.map(m => m -> Nil): _*)
    for (seed <- 0 until nbSeeds) {
      // Generate the graph
      Timer.startTimer("Gen")
      // theta is given as a percentage and passed as a fraction: 30 becomes 0.3.
      val gen = new Generator1(k, nbVertices, devs, theta.toDouble / 100,
        nbRepresentents, maxInternalEdges,
        maxExternalEdges, maxTotalEdges, Option(seed), probaCloseTriangle = 0.0)
      Timer.stopTimer("Gen")

      // Compute measures
      val m = new GraphMeasures(gen.graph, devs)
      Timer.startTimer("Measures")
      measuresAggregator = Measures.appendMeasures(measuresAggregator, m, gen)
      Timer.stopTimer("Measures")
    }
    // Collapses each measure's per-seed list to its (mean, standard deviation) pair.
    val aggregatedMeasures = Measures.meanStdDev(measuresAggregator)
    // Echoes to stdout the same row format written to data.dat.
    println((paramValue :: measures.map(a => List(aggregatedMeasures(a)._1, aggregatedMeasures(a)._2)).flatten).mkString("\t"))
    aggregatedMeasures
  }

  def buildGnuPlotScript(xLabel: String, path: String): Unit = {
    for ((m,i) <- measures.zipWithIndex) {
      val dataFile = path + "data.dat"
      val termCmd = "set terminal pdf font 'Helvetica,20'"
      val gridCmd = "set grid y"
      // Builds the file name from the measure's text: "Clustering Coeff." would become
      // "Clustering_Coeff".
      val measureName = m.toString.replaceAllLiterally(" ", "_").replaceAllLiterally(".", "")
      val outCmd = s"set output '$path" + s"eps/$measureName.pdf'"
      val xLabelCmd = s"set xlabel '$xLabel'"
      val yLabelCmd = s"set ylabel '$m'"
      val offsetCmd = "set offsets 1, 1, 0, 0"
      val scaleCmd = "set autoscale fix"
      // First clause draws error bars from x:mean:deviation; the second reuses the same file ('')
      // to join the means with a line.
      val plotCmd = "plot '" + dataFile + "' using 1:" + (i * 2 + 2) + ":" + (i * 2 + 3) +
        " t '' lt 1 lw 2 lc rgb '#CC0033'  with errorbars, " +
        "'' using 1:" + (i * 2 + 2) + " t '' lt 1 lw 2 lc rgb '#CC0033' with linespoint"
      val script = List(termCmd, outCmd, gridCmd, xLabelCmd, yLabelCmd, scaleCmd, offsetCmd, plotCmd).mkString("\n")
      // Every iteration rewrites the same temporary script; this works because !! waits for
      // gnuplot to exit, and it throws if gnuplot fails.
      val outTmpFile = new PrintWriter("/tmp/plot.gp")
      outTmpFile.println(script)
      outTmpFile.flush()
      outTmpFile.close()
      "gnuplot /tmp/plot.gp" !!
    }
  }

  /**
   * Draws several measures on one chart with one colour each, names the PDF after yLabel and
   * returns gnuplot's output.
   */
  def buildGnuPlotScript2(xLabel: String,
                          yLabel: String,
                          measuresToPlot: List[Measure.Value], path: String,
                          yAxisRange: Option[(Double, Double)] = None): String = {
    val dataFile = path + "data.dat"
    // Options
    val termCmd = "set terminal pdf size 5,4 font 'Helvetica,20'"
    // Converts each colour to a gnuplot hex string: RGB (204, 0, 51) gives "#cc0033".
    val colors = Colors.getMatchingColors(measuresToPlot.size).map(c => f"#${c.getRed}%02x${c.getGreen}%02x${c.getBlue}%02x")
    val gridCmd = "set grid y"
    val measureName = yLabel.replaceAllLiterally(" ", "_").replaceAllLiterally(".", "")
    val outCmd = s"set output '$path" + s"eps/$measureName.pdf'"
    val xLabelCmd = s"set xlabel '$xLabel'"
    val yLabelCmd = s"set ylabel '$yLabel'"
    val offsetCmd = ""
    val legendPosition =
      List("set key out horiz",
        "set key center top",
        "set key box").mkString("\n")
    // With a range, the y axis is fixed to it; otherwise gnuplot fits the axis tightly to the
    // data.
    val scaleCmd = if (yAxisRange.isDefined) {
      s"set yrange [${yAxisRange.get._1}:${yAxisRange.get._2}]"
    } else {
      "set autoscale fix"
    }

    val plotCmd = (for ((m,ii) <- measuresToPlot.zipWithIndex) yield {
      // i is the measure's position in measures, which selects its data.dat columns; ii is its
      // position in this plot and only picks the colour.
      val i = measures.indexOf(m)
      "'" + dataFile + "' using 1:" + (i * 2 + 2) + ":" + (i * 2 + 3) +
        " t '' lt 1 lw 2 lc rgb '" + colors(ii) + "' with errorbars, " +
        "\\\n'' using 1:" + (i * 2 + 2) + " lt 1 lw 3 lc rgb '" + colors(ii) + "' with lines title '" + m.toString + "'"
    }).mkString("plot ", ", \\\n", "")
    // offsetCmd is empty, so it only adds a blank line to the script.
    val script = List(termCmd, outCmd, gridCmd, xLabelCmd, yLabelCmd, legendPosition, scaleCmd, offsetCmd, plotCmd ).mkString("\n")
    val outTmpFile = new PrintWriter("/tmp/plot2.gp")
    outTmpFile.println(script)
    outTmpFile.flush()
    outTmpFile.close()
    "gnuplot /tmp/plot2.gp" !!
  }

  /**
    * Build the Latex file related to the experiment
    * @param range     The range
    * @param path      The path
    * @param nbVert    The number of vertices
    */
  def buildLatex(range: RangeWithDefault, path: String, nbVert: Int): Unit = {
    // close = true makes the include file complete before the main document references it.
    Latex.use(s"${path}include.tex", close = true) { outLatex =>
      outLatex.print(s"\\newpage")
      outLatex.printSection(s"NbVertices: $nbVert")
      // The first three names match the yLabels given to buildGnuPlotScript2; the others must
      // match names buildGnuPlotScript derives from measure text.
      outLatex.print(s"\\includegraphics[width=.5\\linewidth]{${path}eps/Homophily.pdf}")
      outLatex.print(s"\\includegraphics[width=.5\\linewidth]{${path}eps/Inertia.pdf}")
      outLatex.newLine()
      outLatex.print(s"\\includegraphics[width=.5\\linewidth]{${path}eps/Clustering_Coeff.pdf}")
      outLatex.print(s"\\includegraphics[width=.5\\linewidth]{${path}eps/Avg_degree.pdf}")
      outLatex.newLine()
      outLatex.print(s"\\includegraphics[width=.5\\linewidth]{${path}eps/Modularity.pdf}")
      outLatex.print(s"\\includegraphics[width=.5\\linewidth]{${path}eps/Btw_edges.pdf}")
      outLatex.newLine()
      outLatex.print(s"\\includegraphics[width=.5\\linewidth]{${path}eps/Wth_edges.pdf}")
      outLatex.print(s"\\includegraphics[width=.5\\linewidth]{${path}eps/Nb_edges.pdf}")
    }

    // Adds the per-sweep include to results.tex, which main compiles after all sweeps.
    latex.print(s"\\input{${path}include.tex}")
  }
}
