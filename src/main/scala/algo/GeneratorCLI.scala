/*
 * Generates a batch of attributed graphs and reports statistics about them. When the object is
 * first used, it reads the measures to compute from the file "measures" and the default parameters
 * from "parameters.default". Those defaults feed the command-line arguments. main then clears the
 * output directory and runs one generator per seed from 0 to nbRun-1, computing the selected
 * measures on each graph. Every tenth graph is written to its own folder. At the end it writes a
 * parameters summary and two results tables, one semicolon-separated and one comma-separated, each
 * with per-seed values plus the mean and deviation over all runs.
 */
package algo

import java.io.{File, PrintWriter}

import measures.GraphMeasures

import scala.collection.mutable
import scala.io.Source
import calrivik.Calrivik
import calrivik.argtypes.{ArrayDoubleArg, DoubleArg, IntArg}
import xps.{Measure, Measures}

object GeneratorCLI extends Calrivik {
  val defaultParametersFileName = "parameters.default"
  val measuresListFileName = "measures"
  val sep = File.separator

  val measuresSource = Source.fromFile(measuresListFileName)
  /**
   * Each remaining line must have the form "Name = flag", and only lines whose flag is exactly "1"
   * are kept. For example, "X = 1" is selected and "X = 0" is dropped. Name must match a Measure
   * value, or withName throws while the object is initialising.
   */
  val measures: List[Measure.Value] = measuresSource.getLines().filter(!_.startsWith("#")).filterNot(_.trim.isEmpty).map {
    line =>
      line.split("=").map(elem => elem.trim)
  }.filter(_ (1) == "1").map {
    e =>
      Measure.withName(e(0))
  }.toList
  measuresSource.close()

  val defaultParams = new mutable.HashMap[String, String]()
  if (new File(defaultParametersFileName).exists) {
    val source = Source.fromFile(defaultParametersFileName)
    source.getLines().filter(!_.startsWith("#")).filterNot(_.trim.isEmpty).foreach {
      line =>
        // The limit of -1 keeps trailing empty fields, so "key=" maps key to an empty string
        // instead of failing on elems(1). If a key appears more than once, the later line wins.
        val elems = line.split("=", -1).map(elem => elem.trim)
        defaultParams(elems(0)) = elems(1)
    }
    source.close()
  }

  /**
   * Each default falls back to the value written here when the key is missing or the file is
   * absent. A non-numeric value in the file throws during object initialisation.
   */
  val defaultNbRun = defaultParams.getOrElse("nbRun", "100").toInt
  val defaultK = defaultParams.getOrElse("k", "3").toInt
  val defaultNbVertices = defaultParams.getOrElse("nbVertices", "100").toInt
  val defaultTheta = defaultParams.getOrElse("theta", "0.05").toDouble
  val defaultNbRep = defaultParams.getOrElse("nbRep", "5").toInt
  val defaultMaxInternalEdges = defaultParams.getOrElse("maxInternalEdges", "3").toInt
  val defaultMaxExternalEdges = defaultParams.getOrElse("maxExternalEdges", "2").toInt
  val defaultMinEdges = defaultParams.getOrElse("minEdges", "500").toInt
  /**
   * The comma-separated string becomes one Double per entry, so the default gives two deviations,
   * 7.0 and 7.0.
   */
  val defaultAttributesDevs = defaultParams.getOrElse("attributesDevs", "7.0,7.0").split(",").map(_.toDouble)
  override val progName = "Generator"
  override val description = s"An attributed graph generator. Default parameters settings are located in the file '$defaultParametersFileName'. The list of measures to compute is located in the file '$measuresListFileName'"
  val outPath = new calrivik.argtypes.StringArg("outPath", help = "Name of the directory to output the results. The content of the directory will be DELETED.")
  val nbRun = new IntArg("-nbRun", help = "Number of run", default = defaultNbRun)
  val k = new IntArg("-K", List("-k"), "Number of communities", defaultK)
  val nbVertices = new IntArg("-nbVertices", List("-n"), "Number of vertices", defaultNbVertices)
  val theta = new DoubleArg("-theta", List("-t"), "Theta, between 0 and 1", defaultTheta)
  val nbRepresentatives = new IntArg("-nbRep", List("-r"), "Number of representatives", defaultNbRep)
  val maxInternalEdges = new IntArg("-maxIntEdges", List("-ei"), "Maximum number of internal edges", defaultMaxInternalEdges)
  val maxExternalEdges = new IntArg("-maxExtEdges", List("-ee"), "Maximum number of external edges", defaultMaxExternalEdges)
  val minimumNbEdges = new IntArg("-minEdges", List("-e"), "Minimum number of edges", defaultMinEdges)
  val attributesDevs = new ArrayDoubleArg("-attributeDev", List("-d"), "Standard deviation value of the attributes, separate the attribute using a ','. E.g., 7.1,3.2", defaultAttributesDevs)

  def main(args: Array[String]) {

    // With no arguments, outPath is the only argument supplied, so every other option keeps its
    // default.
    val curArgs = if (args.length == 0) {
      // Without arguments, "out" is used as output directory
      Array("out")
    } else args
    if (parseArgs(curArgs)) {
      // Everything already under outPath is removed before any file is opened there.
      deleteRecursive(new File(outPath.getVal))
      Thread.sleep(500)
      new File(outPath.getVal).mkdirs()
      // open parameters file
      val parametersFile: PrintWriter = new PrintWriter(outPath.getVal + sep + "parameters")
      val resultsFile: PrintWriter = new PrintWriter(outPath.getVal + sep + "resultsSemiColonSeparated.csv")
      val resultsFileEn: PrintWriter = new PrintWriter(outPath.getVal + sep + "resultsCommaSeparated.csv")
      val nbRunV = nbRun.getVal
      val nbVerticesV = nbVertices.getVal
      val kV = k.getVal
      val thetaV = theta.getVal
      val nbRepresentativesV = nbRepresentatives.getVal
      val maxInternalEdgesV = maxInternalEdges.getVal
      val maxExternalEdgesV = maxExternalEdges.getVal
      val minimumNbEdgesV = minimumNbEdges.getVal
      val attributesDevsV = attributesDevs.getVal
      parametersFile.println(s"# Nb run: $nbRunV")
      parametersFile.println(s"# K: $kV")
      parametersFile.println(s"# NbVertices: $nbVerticesV")
      parametersFile.println(s"# Theta: $thetaV")
      parametersFile.println(s"# Nb Representatives: $nbRepresentativesV")
      parametersFile.println(s"# Max Internal Edges: $maxInternalEdgesV")
      parametersFile.println(s"# Max External Edges: $maxExternalEdgesV")
      parametersFile.println(s"# Min Edges: $minimumNbEdgesV")
      parametersFile.println(s"# Attributes Devs: ${attributesDevsV.mkString(";")}")
      // Every selected measure starts with an empty list. appendMeasures returns the updated map
      // after each run, which is why this is a var.
      var measuresAggregator = mutable.HashMap[Measure.Value, List[Double]](measures.map(m => m -> Nil): _*)
      for (seed <- 0 until nbRunV) {
        if (seed % 10 == 0) printlne(s"# Generating graph $seed / $nbRunV")
        // The seed is the run index, so run i produces the same graph every time for the same
        // parameters. The probability of closing triangles is fixed at 0.0 here and is not exposed
        // as an argument.
        val gen = new Generator1(k = kV, nbVertices = nbVerticesV, dev = attributesDevsV, theta = thetaV,
          nbRep = nbRepresentativesV, maxInternalEdges = maxInternalEdgesV, maxExternalEdges = maxExternalEdgesV,
          minimumTotalEdges = minimumNbEdgesV, seed = Option(seed.toLong), probaCloseTriangle = 0.0
        )
        val m = new GraphMeasures(gen.graph, gen.dev)
        // Only seeds 0, 10, 20 and so on are written out, each under its own "seed_N" subfolder.
        // This matches the columns selected for the results tables.
        if (seed % 10 == 0) {
          // Output graph
          val out = new Output(gen)
          val outPathGraph = outPath.getVal + sep + s"seed_$seed" + sep
          new File(outPathGraph).mkdirs()
          out.outputCSV(outPathGraph + "graph.csv")
          out.outputGephiCSV(outPathGraph + "graph.gephi")
          out.outputR(outPathGraph + "graph.R", outPathGraph + "groundTruth.R")
          out.toGraphML(outPathGraph + "graph.gml")
          val degDistMap = new mutable.HashMap[Int, Int]()
          for (v <- 0 until gen.nbVertices) {
            degDistMap(gen.graph.graph(v).size) = degDistMap.getOrElse(gen.graph.graph(v).size, 0) + 1
          }
        }

        measuresAggregator = Measures.appendMeasures(measuresAggregator, m, gen)
      }
      val aggregatedMeasures = Measures.meanStdDev(measuresAggregator)

      // With nbRun = 25, the header is "Seed;0;10;20;Mean;Dev".
      val header = (for (i <- 0 until nbRunV if (i % 10 == 0)) yield i).mkString("Seed;", ";", ";Mean;Dev")
      val headerEn = (for (i <- 0 until nbRunV if (i % 10 == 0)) yield i).mkString("Seed,", ",", ",Mean,Dev")
      println(header)
      resultsFile.println(header)
      resultsFileEn.println(headerEn)
      // Rows are ordered by Measure value, using the Enumeration ordering.
      for ((k, v) <- measuresAggregator.toList.sortBy(_._1)) {
        // The Mean and Dev columns come from all runs, not only the seeds shown in the row. Values
        // are prepended by appendMeasures, so seed i's value is v(nbRunV - 1 - i).
        val row = ((for (i <- 0 until nbRunV if (i % 10 == 0)) yield formatDouble(v(nbRunV - 1 - i))).toList) ::: List(formatDouble(aggregatedMeasures(k)._1), formatDouble(aggregatedMeasures(k)._2))
        println(row.mkString(k.toString + ";", ";", ""))
        resultsFile.println(row.mkString(k.toString + ";", ";", ""))

        // This builds the same row as above, but formatDoubleEn keeps the decimal separator from
        // clashing with the comma delimiter.
        val rowEn = ((for (i <- 0 until nbRunV if (i % 10 == 0)) yield formatDoubleEn(v(nbRunV - 1 - i))).toList) ::: List(formatDoubleEn(aggregatedMeasures(k)._1), formatDoubleEn(aggregatedMeasures(k)._2))
        resultsFileEn.println(rowEn.mkString(k.toString + ",", ",", ""))
      }
      println("Flush the files")
      parametersFile.flush()
      parametersFile.close()
      resultsFileEn.flush()
      resultsFileEn.close()
      resultsFile.flush()
      resultsFile.close()
      printlne("Everything is done, but the pdf generator library does not want to stop yet... You can safely stop the program after a few seconds using Ctrl-C, or wait until it stops.")
    } else {
      // When argument parsing fails, the help text is printed and the process exits with status -1
      // without touching outPath.
      println(getFullHelpMessage)
      System.exit(-1)
    }
  }

  /**
   * Children are deleted before their parent, because File.delete does not remove a non-empty
   * directory. If the path does not exist, it is not a directory and the failed delete is ignored.
   */
  def deleteRecursive(path: java.io.File) {
    if (path.isDirectory) for (subPath <- path.listFiles) deleteRecursive(subPath)
    path.delete
  }

  def formatDouble(x: Double): String =
    // A whole number prints without decimals, so 3.0 becomes "3". Other values are rounded to two
    // places with the default locale, so 2.345 may print as "2.35" or "2,35". NaN fails the
    // equality test and goes through the format branch.
    if (x == Math.floor(x)) "" + x.toInt else f"$x%.2f"

  def formatDoubleEn(x: Double): String =
    // This version replaces any locale comma with a period, so 2.345 always prints as "2.35".
    if (x == Math.floor(x)) "" + x.toInt else f"$x%.2f".replaceAllLiterally(",", ".")

  def printlne(x: String) =
    // Progress messages go to standard error, which keeps them apart from the results table
    // printed on standard output.
    System.err.println(x)

}
