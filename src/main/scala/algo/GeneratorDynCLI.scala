/*
 * Builds an attributed graph from command-line options whose defaults come from a key=value file,
 * then evolves it over several timestamps and prints measures for each one. When the object
 * initializes, it reads the defaults file and then declares the options, which take their defaults
 * from those values. main parses the arguments before reading any option value, empties and
 * recreates the output directory, records the parameters, and runs Generator1 with MacroDynamic on
 * the same graph. outputGraph draws a graph as a community-coloured PDF, and the remaining helpers
 * format numbers and delete files.
 */
package algo

import collection.mutable.HashMap
import math._
import calrivik.Calrivik
import utils.{Colors, PdfOutput}
import java.io.{File, PrintWriter}
import measures.GraphMeasures
import calrivik.argtypes.IntArg
import calrivik.argtypes.DoubleArg
import calrivik.argtypes.StringArg
import calrivik.argtypes.ArrayDoubleArg
import edu.uci.ics.jung.algorithms.layout.FRLayout
import edu.uci.ics.jung.graph.UndirectedSparseGraph
import java.awt.{Paint, Dimension, Color}
import org.apache.commons.collections15.Transformer
import edu.uci.ics.jung.visualization.decorators.EdgeShape
import edu.uci.ics.jung.visualization.VisualizationImageServer

object GeneratorDynCLI extends Calrivik {

  val defaultParametersFileName = "parameters.default"
  val measuresListFileName = "measures"

  val sep = File.separator

  // We read the default parameters from a file
  val defaultParams = new HashMap[String, String]()
  // The file is looked up relative to the working directory; if it is absent, every default falls
  // back to the literal in its getOrElse below.
  if(new java.io.File(defaultParametersFileName).exists) {
    val source = scala.io.Source.fromFile(defaultParametersFileName)
    for (line <- source.getLines; if(!line.startsWith("#") && !line.trim.isEmpty))
    {
      // The limit of -1 keeps empty trailing fields, so "k=" yields an empty value, while a line
      // without "=" gives a one-element array and elems(1) throws. For "a=b=c" only "b" is kept,
      // and a repeated key overwrites the earlier value.
      val elems = line.split("=", -1).map(_.trim)
      defaultParams(elems(0)) = elems(1)
    }
    source.close()
  }

  /**
   * Each default is parsed while the object initializes, so a malformed value such as "k=abc"
   * throws NumberFormatException before main runs. For example, attributesDevs "1.0,1.0" becomes
   * Array(1.0, 1.0).
   */
  val defaultK = defaultParams.getOrElse("k", "5").toInt
  val defaultNbVertices = defaultParams.getOrElse("nbVertices", "1000").toInt
  val defaultTheta = defaultParams.getOrElse("theta", "0.00").toDouble
  val defaultNbRep = defaultParams.getOrElse("nbRep", "10").toInt
  val defaultAvgWthDegree = defaultParams.getOrElse("avgWthDegree", "6").toInt
  val defaultAvgBtwDegree = defaultParams.getOrElse("avgBtwDegree", "3").toInt
  val defaultMinEdges = defaultParams.getOrElse("minEdges", "0").toInt
  val defaultAttributesDevs = defaultParams.getOrElse("attributesDevs", "1.0,1.0").split(",").map(_.toDouble)

  val defaultProbaMicro = defaultParams.getOrElse("probaMicro", "0.8").toDouble
  val defaultProbaAddVertex = defaultParams.getOrElse("probaAddVertex", "0.8").toDouble
  val defaultProbaRemoveVertex = defaultParams.getOrElse("probaRemoveVertex", "0.1").toDouble
  val defaultProbaUpdateAttributes = defaultParams.getOrElse("probaUpdateAttributes", "0.8").toDouble
  val defaultProbaAddBtwEdges = defaultParams.getOrElse("probaAddBtwEdges", "0.8").toDouble
  val defaultProbaRemoveBtwEdges = defaultParams.getOrElse("probaRemoveBtwEdges", "0.8").toDouble
  val defaultProbaAddWthEdges = defaultParams.getOrElse("probaAddWthEdges", "0.8").toDouble
  val defaultProbaRemoveWthEdges = defaultParams.getOrElse("probaRemoveWthEdges", "0.8").toDouble
  val defaultProbaMacro = defaultParams.getOrElse("probaMacro", "0.8").toDouble
  val defaultNbTimestamps = defaultParams.getOrElse("nbTimestamps", "10").toInt
  val defaultCloseTriangle = defaultParams.getOrElse("closeTriangle", "0").toDouble

  /**
   * These three file keys are mergeCommunities, splitCommunities and changeCommunities, not the
   * probaX spelling used by the other keys.
   */
  val defaultProbaMerge = defaultParams.getOrElse("mergeCommunities", "0.1").toDouble
  val defaultProbaSplit = defaultParams.getOrElse("splitCommunities", "0.1").toDouble
  val defaultProbaChange = defaultParams.getOrElse("changeCommunities", "0.1").toDouble

  override val progName = "Generator"
  override val description = "An attributed graph generator. Default parameters settings are located in the file '" + defaultParametersFileName + "'. The list of measures to compute is located in the file '" + measuresListFileName + "'"

  val outPath = new StringArg("outPath", help = "Name of the directory to output the results. The content of the directory will be DELETED.")

  // Graph Options
  val k = new IntArg("-K",  List[String]("-k"),  "Number of communities", defaultK)
  val nbVertices = new IntArg("-nbVertices",  List[String]("-n"),  "Number of vertices", defaultNbVertices)
  val theta = new DoubleArg("-theta",  List[String]("-t"),  "Theta, between 0 and 1", defaultTheta)
  val nbRepresentatives = new IntArg("-nbRep",  List[String]("-r"),  "Number of representatives", defaultNbRep)
  val avgWthDegree = new IntArg("-avgWthDegree",  List[String]("-eW"),  "Avg. within degree", defaultAvgWthDegree)
  val avgBtwDegree = new IntArg("-avgBtwDegree",  List[String]("-eB"),  "Avg. between degree", defaultAvgBtwDegree)
  val minimumNbEdges = new IntArg("-minEdges",  List[String]("-e"),  "Minimum number of edges", defaultMinEdges)
  val attributesDevs = new ArrayDoubleArg("-attributeDev",  List[String]("-d"),  "Standard deviation value of the attributes, separate the attribute using a ','. E.g., 7.1,3.2", defaultAttributesDevs)
  val closeTriangles = new DoubleArg("-closeTriangle",  List[String]("-c"),  "Probability to close a triangle during edge insertion", defaultCloseTriangle)

  // Dynamic options
  // Micro
  val probaMicro = new DoubleArg("-probaMicro",  List[String]("-pm"),  "Probability to perform micro update", defaultProbaMicro, group = "Micro updates")

  val probaAddVertex = new DoubleArg("-pAddVertex",  List[String]("-pVa"),  "Probability to insert a new vertex", defaultProbaAddVertex, group = "Micro updates")
  val probaRemoveVertex = new DoubleArg("-pRemoveVertex",  List[String]("-pVr"),  "Probability to remove a vertex", defaultProbaRemoveVertex, group = "Micro updates")
  val probaUpdateAttributes = new DoubleArg("-pUpdateAttributes",  List[String]("-pAu"),  "Probability to update vertex attributes", defaultProbaUpdateAttributes, group = "Micro updates")
  val probaAddBtwEdges = new DoubleArg("-pAddBtwEdges",  List[String]("-pBa"),  "Probability to add a between edg", defaultProbaAddBtwEdges, group = "Micro updates")
  val probaRemoveBtwEdges = new DoubleArg("-pRemoveBtwEdges",  List[String]("-pBr"),  "Probability to remove a between edge", defaultProbaRemoveBtwEdges, group = "Micro updates")
  val probaAddWthEdges = new DoubleArg("-pAddWthEdges",  List[String]("-pWa"),  "Probability to add a within edge", defaultProbaAddWthEdges, group = "Micro updates")
  val probaRemoveWthEdges = new DoubleArg("-pRemoveWthEdges",  List[String]("-pWr"),  "Probability to remove a within edge", defaultProbaRemoveWthEdges, group = "Micro updates")

  // Macro
  val nbTimestamps = new IntArg("-nbTimestamps",  List[String]("-T"),  "Number of timestamps", defaultNbTimestamps, group = "Macro updates")

  val probaMerge = new DoubleArg("-pMergeCommunities",  List[String]("-pMc"),  "Probability to merge two communities", defaultProbaMerge, group = "Macro updates")
  val probaSplit = new DoubleArg("-pSplitCommunities",  List[String]("-pSc"),  "Probability to split a community", defaultProbaSplit, group = "Macro updates")
  val probaChange = new DoubleArg("-pChangeCommunities",  List[String]("-pCc"),  "Probability to change the community of a set of vertices", defaultProbaChange, group = "Macro updates")

  def main(args: Array[String]) {

    // With no arguments the program behaves as if it had been given the output directory "out".
    val curArgs = if(args.length == 0) Array("out") else args

    if (parseArgs(curArgs)) {
      // Remove previously generated files
      deleteRecursive(new File(outPath.getVal))
      Thread.sleep(500)
      // Create the output directory if not yet exist
      new File(outPath.getVal).mkdirs()

      // Some initializations
      val parametersFile = new PrintWriter(outPath.getVal + sep + "parameters")
      val resultsFile = new PrintWriter(outPath.getVal+sep + "resultsSemiColonSeparated.csv")
      val resultsFileEn = new PrintWriter(outPath.getVal+sep + "resultsCommaSeparated.csv")

      val nbVerticesV = nbVertices.getVal
      val kV = k.getVal
      val thetaV = theta.getVal
      val nbRepresentativesV = nbRepresentatives.getVal
      val avgWthDegreeV = avgWthDegree.getVal
      val avgBtwDegreeV = avgBtwDegree.getVal
      val minimumNbEdgesV = minimumNbEdges.getVal
      val attributesDevsV = attributesDevs.getVal
      val closeTriangleV = closeTriangles.getVal
      // The arguments are positional. Within and between edges pass remove before add, which
      // differs from the order of the option declarations, so any reordering must follow the
      // MicroProba constructor.
      val microProba = new MicroProba(
        probaMicro.getVal,
          probaAddVertex.getVal,
          probaRemoveVertex.getVal,
          probaUpdateAttributes.getVal,
          probaRemoveWthEdges.getVal,
          probaAddWthEdges.getVal,
          probaRemoveBtwEdges.getVal,
          probaAddBtwEdges.getVal,
          probaMerge.getVal,
          probaSplit.getVal,
          probaChange.getVal
      )

      // Each parameter goes on its own line starting with "#". The attribute deviations are joined
      // with ";", so 1.0,1.0 is written as "1.0;1.0".
      parametersFile.println("# K: " + kV)
      parametersFile.println("# NbVertices: " + nbVerticesV)
      parametersFile.println("# Theta: " + thetaV)
      parametersFile.println("# Nb Representatives: " + nbRepresentativesV)
      parametersFile.println("# Avg. Btw. Degree: " + avgBtwDegreeV)
      parametersFile.println("# Avg. Wth. Degree: " + avgWthDegreeV)
      parametersFile.println("# Min Edges: " + minimumNbEdgesV)
      parametersFile.println("# Attributes Devs: " + attributesDevsV.mkString(";"))

      // ----------------
      // Generate a graph
      // ----------------
      val gen = new Generator1(kV, nbVerticesV, attributesDevsV, thetaV, nbRepresentativesV, avgWthDegreeV, avgBtwDegreeV, minimumNbEdgesV, Option(0L), Option(microProba), probaCloseTriangle = closeTriangleV)
      val graph = gen.graph

      // MacroDynamic receives the graph instance held by gen, so micro and macro updates act on
      // one shared graph.
      val macroDynamic = new MacroDynamic(graph, nbRepresentativesV, microProba)

      println(List("t", "Clustering Coeff.", "Edges", "Vert", "Diameter").mkString("\t"))
      // At t = 0 the freshly generated graph is measured without updates. Each later step applies
      // micro then macro dynamics before measuring, so nbTimestamps 3 prints three rows after two
      // rounds of updates. A value of 0 or less prints only the header.
      for(t <- 0 until nbTimestamps.getVal) {
        if(t > 0) {
          gen.doMicroDynamics()
          macroDynamic.doMacroDynamics()
        }
        // GraphMeasures is rebuilt every step so the figures reflect the graph as it is after that
        // step's updates.
        val m = new GraphMeasures(graph, gen.dev)
        val measures = List(t, m.clusteringCoefficient, m.nbEdges, m.nbVertices, m.diameter)
        println(measures.mkString("\t"))
      }

      parametersFile.flush(); parametersFile.close
      resultsFileEn.flush(); resultsFileEn.close
      resultsFile.flush(); resultsFile.close
    }
    else {
      // When parsing fails, the full help is printed and the process exits with status -1 without
      // touching the output directory.
      println(getFullHelpMessage)
      System.exit(-1)
    }
  }

  def outputGraph(graph:Graph, outPath:String, maxIteration:Int = 400) {
    // The graph is copied into a JUNG graph keyed by the same Int vertices. Edge ids come from a
    // counter starting at 0 and rising by one for each neighbour visited.
    val jungGraph = new UndirectedSparseGraph[Int, Int]()
    graph.vertices.foreach(v => jungGraph.addVertex(v))
    var edgeId = 0
    graph.vertices.foreach(v1 => {
      graph(v1).foreach(v2 => {
        jungGraph.addEdge(edgeId, v1, v2)
        edgeId += 1
      })
    })

    // Fruchterman-Reingold layout with repulsion scaled to 0.1 and stopped after maxIteration
    // steps (400 by default), rendered on an 800 by 800 canvas.
    val layout = new FRLayout(jungGraph)
    layout.setRepulsionMultiplier(0.1)
    layout.setMaxIterations(maxIteration);
    val vs = new VisualizationImageServer[Int,Int](layout, new Dimension(800,800))

    val palette = new HashMap[Int, Color]()
    val colors = Colors.getMatchingColors(graph.nbCommunities)
    // Communities are paired with colours by the iteration order of the partition keys, so key
    // number i gets colors(i).
    for((cIdx, i) <- graph.partition.keys.zipWithIndex) palette(cIdx) = colors(i)

    vs.getRenderContext().setVertexFillPaintTransformer(new Transformer[Int, Paint]() {
      // The fill colour is looked up through the vertex's community. A community missing from the
      // palette makes HashMap.apply throw NoSuchElementException while rendering.
      def transform(v:Int):Paint = palette(graph.vertexCommunities(v))
    })

    vs.getRenderContext().setEdgeShapeTransformer(new EdgeShape.Line());

    // The PDF is written only after the layout reports done, checked every 500 ms.
    while(!layout.done) {
      println("Waiting...")
      Thread.sleep(500)
    }

    PdfOutput.createPdf(vs, outPath)
  }

  /**
   * Children are removed before their parent, because a directory must be empty for File.delete to
   * succeed. A path that does not exist is simply skipped.
   */
  def deleteRecursive(path: File) {
    if (path.isDirectory)
      for (f <- path.listFiles)
        deleteRecursive(f)
    path.delete()
  }

  def formatDouble(x: Double): String = {
    // Whole values print without decimals, so 3.0 gives "3" and 2.345 gives "2.35". "%.2f" follows
    // the default locale, so a comma locale gives "2,35". toInt saturates, so 1e10 prints
    // "2147483647".
    if (x == floor(x)) x.toInt.toString else "%.2f".format(x)
  }

  def formatDoubleEn(x: Double): String = {
    // The comma from a comma-decimal locale is turned back into a dot, so "2,35" becomes "2.35"
    // whatever the default locale.
    if (x == floor(x)) x.toInt.toString else "%.2f".format(x).replaceAllLiterally(",", ".")
  }

  /**
   * Writes to standard error so messages stay apart from the tab-separated measures printed on
   * standard output.
   */
  def printlne(x: String) {
    System.err.println(x)
  }

}
