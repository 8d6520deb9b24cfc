/*
 * Command-line entry point that generates a series of attributed graphs with Generator1 and writes
 * each graph's edges, vertex attributes and communities to text files. Defaults for the options
 * come from an optional key=value file read when the object initialises, with built-in values as
 * fallback, and command-line options override them. main parses the arguments, records the chosen
 * settings in a .params file, then builds one graph per consecutive seed. With the -measures flag
 * it also writes each graph's GraphMeasures values and prints meanStdDev of each measure across
 * all runs.
 */
package cli

import java.io.File
import java.io.PrintWriter

import algo.Generator1
import measures.GraphMeasures
import calrivik.Calrivik
import calrivik.argtypes.{ArrayDoubleArg, DoubleArg, FlagArg, IntArg, StringArg}
import utils.Stat.meanStdDev

import scala.io.Source

object GeneratorCLI extends Calrivik {

  val defaultParametersFileName = "parameters.default"

  val sep = File.separator
  // Look for personalized settings
  val defaultParams = scala.collection.mutable.HashMap[String, String]()
  // The file is looked up relative to the working directory. When it is absent, each default below
  // uses its literal fallback.
  if(new File(defaultParametersFileName).exists()){
    val source = Source.fromFile(defaultParametersFileName)
    // Only lines whose very first character is '#' are skipped, so an indented '#' line is parsed
    // as a setting. A later line with the same key overwrites an earlier one.
    for (line <- source.getLines()
         if !line.startsWith("#") && !line.trim.isEmpty) {
      // Only the text between the first and second "=" becomes the value, which may be empty. A
      // non-blank line with no "=" throws an ArrayIndexOutOfBoundsException while the object
      // initialises.
      val elems = line.split("=", -1).map(_.trim)
      defaultParams(elems(0)) = elems(1)
    }
    source.close()
  }
  /**
   * Values are converted here, during object initialisation. A non-numeric or empty value such as
   * 'k=' therefore throws NumberFormatException before main runs. Keys not read below are stored
   * but ignored.
   */
  val defaultK: Int = defaultParams.getOrElse("k", "3").toInt
  val defaultNbVertices: Int = defaultParams.getOrElse("nbVertices", "100").toInt
  val defaultTheta: Double = defaultParams.getOrElse("theta", "0.05").toDouble
  val defaultNbRep: Int = defaultParams.getOrElse("nbRep", "5").toInt
  val defaultMaxInternalEdges: Int = defaultParams.getOrElse("maxInternalEdges", "3").toInt
  val defaultMaxExternalEdges: Int = defaultParams.getOrElse("maxExternalEdges", "2").toInt
  val defaultMinEdges: Int = defaultParams.getOrElse("minEdges", "500").toInt
  /**
   * The value is a comma-separated list, so '7.0,3.5' becomes Array(7.0, 3.5). The whole array is
   * later passed to both Generator1 and GraphMeasures.
   */
  val defaultAttributesDevs: Array[Double] = defaultParams.getOrElse("attributesDevs", "7.0,7.0").split(",").map(_.toDouble)
  val defaultSeed: Int = defaultParams.getOrElse("seed", "0").toInt
  val defaultNbRun: Int = defaultParams.getOrElse("nbRun", "100").toInt

  override val progName = "Generator"
  override val description = s"An attributed graph generator. Default parameters settings are located in the file '$defaultParametersFileName'."

  val outPath = new StringArg("out", help = "Output file name")
  /**
   * The last constructor argument is the default resolved from the parameters file or its
   * fallback. Editing that file changes defaults without changing the command line.
   */
  val k = new IntArg("-K", List("-k"), "Number of communities", defaultK)
  val nbVertices = new IntArg("-nbVertices", List("-n"), "Number of vertices", defaultNbVertices)
  val theta = new DoubleArg("-theta", List("-t"), "Theta, between 0 and 1", defaultTheta)
  val nbRepresentatives = new IntArg("-nbRep", List("-r"), "Number of representatives", defaultNbRep)
  val maxInternalEdges = new IntArg("-maxWthEdges", List("-ei"), "Maximum number of within edges", defaultMaxInternalEdges)
  val maxExternalEdges = new IntArg("-maxBtwEdges", List("-ee"), "Maximum number of between edges", defaultMaxExternalEdges)
  val minimumNbEdges = new IntArg("-minEdges", List("-e"), "Minimum number of edges", defaultMinEdges)
  val seed = new IntArg("-seed", List("-s"), "Random generator seed", defaultSeed)
  val nbRun = new IntArg("-nbRun", List("-nr"), "Number of graphs generated", defaultNbRun)
  val computeMeasures = new FlagArg("-measures", List("-m"), "Compute measures on generated graph", false)
  val attributesDevs = new ArrayDoubleArg("-attributeDev", List("-d"), "Standard deviation value of the attributes, separate the attribute using a ','. E.g., 7.1,3.2", defaultAttributesDevs)

  def main(args: Array[String]): Unit = {
    // On a parse failure the full help is printed and the process exits with status -1 before any
    // file is written.
    if (!parseArgs(args)) {
      println(getFullHelpMessage())
      System.exit(-1)
    }

    // Get values
    val nbVerticesV: Int = nbVertices.getVal
    val kV: Int = k.getVal
    val thetaV: Double = theta.getVal
    val nbRepresentativesV: Int = nbRepresentatives.getVal
    val maxInternalEdgesV: Int = maxInternalEdges.getVal
    val maxExternalEdgesV: Int = maxExternalEdges.getVal
    val minimumNbEdgesV: Int = minimumNbEdges.getVal
    val attributesDevsV: Array[Double] = attributesDevs.getVal
    val seedVal: Int = seed.getVal
    val nbRunV: Int = nbRun.getVal

    // mkdirs creates the out path and any missing parents. The files below use outPath as a name
    // prefix, so 'res/g' yields 'res/g.params' and 'res/g_0.edgeList' inside 'res'.
    new File(outPath.getVal).mkdirs()

    // Settings are written as '#'-prefixed lines, with the attribute deviations joined by ';',
    // before any graph is generated.
    val parametersFile: PrintWriter = new PrintWriter(outPath.getVal + ".params")
    parametersFile.println(s"# K: $kV")
    parametersFile.println(s"# NbVertices: $nbVerticesV")
    parametersFile.println(s"# Theta: $thetaV")
    parametersFile.println(s"# Nb Representatives: $nbRepresentativesV")
    parametersFile.println(s"# Max Within Edges: $maxInternalEdgesV")
    parametersFile.println(s"# Max Between Edges: $maxExternalEdgesV")
    parametersFile.println(s"# Min Total Edges: $minimumNbEdgesV")
    parametersFile.println(s"# Attributes Devs: ${attributesDevsV.mkString(";")}")
    parametersFile.println(s"# Seed: $seedVal")
    parametersFile.println(s"# NbRun: $nbRunV")
    parametersFile.flush()
    parametersFile.close()

    // Runs use consecutive seeds, so seed 10 with nbRun 3 gives seeds 10, 11 and 12, each with its
    // own files. When nbRun is 0, no graph is generated.
    val allMeasures = for (run <- 0 until nbRunV) yield {
      // curSeed is also the file-name suffix. Every run passes identical parameters apart from it,
      // and probaCloseTriangle is fixed at 0.0 rather than exposed as an option.
      val curSeed = run + seedVal
      // Create a new random graph
      val gen: Generator1 = new Generator1(k = kV, nbVertices = nbVerticesV, dev = attributesDevsV, theta = thetaV,
        nbRep = nbRepresentativesV, maxInternalEdges = maxInternalEdgesV, maxExternalEdges = maxExternalEdgesV,
        minimumTotalEdges = minimumNbEdgesV, seed = Option(curSeed), probaCloseTriangle = 0.0)
      val graph = gen.graph

      val graphFile = new PrintWriter(outPath.getVal + s"_$curSeed.edgeList")
      val attrFile = new PrintWriter(outPath.getVal + s"_$curSeed.attributes")
      val classFile = new PrintWriter(outPath.getVal + s"_$curSeed.community")


      // Vertices are written in ascending order. Each vertex produces one attribute line 'v
      // a1,a2', one community line 'v c', and one 'v1 v2' edge line per neighbour in graph(v1).
      for (v1 <- graph.vertices.toArray.sorted) {
        attrFile.println(s"$v1 " + graph.attr(v1).mkString(","))
        classFile.println(s"$v1 " + graph.vertexCommunities(v1))
        graph(v1).foreach { v2 =>
          graphFile.println(s"$v1 $v2")
        }
      }

      // Measures are built on every run, even without -measures, because the loop yields them into
      // allMeasures.
      val measures = new GraphMeasures(graph, attributesDevsV)
      if (computeMeasures.getVal) {
        // Per-run values use 'Name:value' lines, unlike the ';'-separated summary printed after
        // the loop.
        val measuresFile = new PrintWriter(outPath.getVal + s"_$curSeed.measures")
        measuresFile.println(s"Modularity:${measures.modularity}")
        measuresFile.println(s"Within Inertia:${measures.withinInertiaRatio}")
        measuresFile.println(s"Between Inertia:${measures.betweenInertiaRatio}")
        measuresFile.println(s"Clustering Coefficient:${measures.clusteringCoefficient}")
        measuresFile.println(s"Average Degree:${measures.avgDegree}")
        measuresFile.println(s"Nb Vertices:${measures.nbVertices}")
        measuresFile.println(s"Nb Edges:${measures.nbEdges}")
        measuresFile.println(s"Nb Within Edges:${measures.nbWithinEdges}")
        measuresFile.println(s"Nb Between Edges:${measures.nbBetweenEdges}")
        measuresFile.flush()
        measuresFile.close()
      }

      // Writers are closed at the end of each run, so no more than four output files are open at
      // once.
      attrFile.flush()
      attrFile.close()
      graphFile.flush()
      graphFile.close()
      classFile.flush()
      classFile.close()

      // The loop's value is this measures object, so allMeasures holds one entry per run in seed
      // order.
      measures
    }

    // Each summary line is 'Name;first;second', using the pair meanStdDev returns over all runs.
    // Integer counts are converted to Double first so the same function applies.
    if (computeMeasures.getVal) {
      var m = meanStdDev(allMeasures.map(_.modularity))
      println(s"Modularity;${m._1};${m._2}")
      m = meanStdDev(allMeasures.map(_.withinInertiaRatio))
      println(s"Within Inertia;${m._1};${m._2}")
      m = meanStdDev(allMeasures.map(_.betweenInertiaRatio))
      println(s"Between Inertia;${m._1};${m._2}")
      m = meanStdDev(allMeasures.map(_.clusteringCoefficient))
      println(s"Clustering Coefficient;${m._1};${m._2}")
      m = meanStdDev(allMeasures.map(_.avgDegree))
      println(s"Average Degree;${m._1};${m._2}")
      m = meanStdDev(allMeasures.map(_.nbVertices.toDouble))
      println(s"Nb Vertices;${m._1};${m._2}")
      m = meanStdDev(allMeasures.map(_.nbEdges))
      println(s"Nb Edges;${m._1};${m._2}")
      m = meanStdDev(allMeasures.map(_.nbWithinEdges.toDouble))
      println(s"Nb Within Edges;${m._1};${m._2}")
      m = meanStdDev(allMeasures.map(_.nbBetweenEdges.toDouble))
      println(s"Nb Between Edges;${m._1};${m._2}")
    }

  }
}
