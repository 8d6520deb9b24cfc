package xps

import java.io.File

import algo.{CommunitiesInformation, Generator1, Output}
import measures.GraphMeasures
import utils.{Latex, LatexHeader, LatexPackage}
import utils.Serializer.serialize

import scala.collection.mutable

/**
 * Settings used to run one experiment
 * @param name:name of the experiment
 * @param k: number of communities
 * @param nbVertices: number of vertices to generate
 * @param nbRep: number of times te method will run
 * @param dev: standard deviation of the generated normal distributions
 * @param theta: scale factor
 * @param maxInternalEdges: maximum number of within-community edges to create
 * @param maxExternalEdges: maximum number of between-community edges to create
 * @param minimumTotalEdges: minimum number of edges to create
 * @param seed: optional random number generator seed
 */
case class ParamSetting(name: String,
                        var k: Int,
                        var nbVertices: Int,
                        dev: Array[Double],
                        theta: Double,
                        var nbRep: Int,
                        var maxInternalEdges: Int,
                        var maxExternalEdges: Int,
                        var minimumTotalEdges: Int,
                        seed: Option[Long] = Option(1L),
                        italicAttrMeasure: Boolean = false,
                        italicStructMeasure: Boolean = false
            )

/**
 * Code used to perform one experiment and its results
 */
object XpOneDataset {

  /**
   * measures to print
   */
  val measures = List(Measure.AvgDegree, Measure.MaxDegree, Measure.AvgShortestPathLength, Measure.BetweenInertiaRatio,Measure.ClusteringCoefficient
            ,Measure.Diameter,Measure.HomophilyBetween,Measure.HomophilyWithin,Measure.Modularity,Measure.NbExternalEdges,Measure.NbInternalEdges
            ,Measure.NbEdges,Measure.WithinInertiaRatio,Measure.ExpectedHomophileEdges,Measure.FractionOfHomophileEdges)

  /**
   * Default value for the number of iterations
   */
  val defNbRep = 100
  val basePath = "./xp3/"

  // Created when the object initialises, before the Latex writer below opens results.tex inside
  // this directory.
  new File(basePath).mkdirs

  /**
   * The title shows defNbRep. Each setting's own nbRep is not reflected in it.
   */
  val latex = new Latex(basePath+"results.tex", Option(new LatexHeader("Results NbRep = "+defNbRep, List(
    new LatexPackage("graphics"),
    new LatexPackage("graphicx"),
    new LatexPackage("caption"),
    new LatexPackage("booktabs"),
    new LatexPackage("subfigure")
   ))))

  /**
   * Reference setting. Each other setting changes one or two of its fields, and both tables bold
   * any cell that differs from this setting's value.
   */
  val refSetting = ParamSetting("Ref", 3, 1000, Array[Double](7d, 1d), 0.0, defNbRep, 6,3,0)

  //standard deviations
  val refSetting2 = ParamSetting("Dev1", 3, 1000, Array[Double](7d, 7d), 0.0, defNbRep, 6,3,0)
  val refSetting3 = ParamSetting("Dev2", 3, 1000, Array[Double](7d, 10d), 0.0, defNbRep, 6,3,0)

  //within
  val refSetting4 = ParamSetting("Wth1", 3, 1000, Array[Double](7d, 1d), 0.0, defNbRep, 10,3,0)
  val refSetting5 = ParamSetting("Wth2", 3, 1000, Array[Double](7d, 1d), 0.0, defNbRep, 14,3,0)
  val refSetting18 = ParamSetting("Wth3", 3, 1000, Array[Double](7d, 1d), 0.0, defNbRep, 20,3,0)

  //between
  val refSetting6 = ParamSetting("MTE1", 3, 1000, Array[Double](7d, 1d), 0, defNbRep, 6,3,5000)
  val refSetting7 = ParamSetting("MTE2", 3, 1000, Array[Double](7d,1d), 0.0, defNbRep, 6,3,10000)
  val refSetting8 = ParamSetting("Btw1", 3, 1000, Array[Double](7d, 1d), 0.0, defNbRep, 14,0,0)
  val refSetting9 = ParamSetting("Btw2", 3, 1000, Array[Double](7d, 1d), 0.0, defNbRep, 14,3,0)
  val refSetting10 = ParamSetting("Btw3", 3, 1000, Array[Double](7d, 1d), 0.0, defNbRep, 14,12,0)
  /**
   * Changes three fields from the reference: 14 internal edges, 12 external edges and theta 0.5.
   */
  val refSetting16 = ParamSetting("Both", 3, 1000, Array[Double](7d, 1d), 0.5, defNbRep, 14,12,0)   //between + theta = 0.5

  //vertices
  val refSetting11 = ParamSetting("Vert1", 3, 1500, Array[Double](7d, 1d), 0.0, defNbRep, 6,3,0)
  val refSetting12 = ParamSetting("Vert2", 3, 2000, Array[Double](7d, 1d), 0.0, defNbRep, 6,3,0)

  //theta
  val refSetting13 = ParamSetting("$\\theta_1$", 3, 1000, Array[Double](7d, 1d), 0.1, defNbRep, 6,3,0)
  val refSetting14 = ParamSetting("$\\theta_2$", 3, 1000, Array[Double](7d, 1d), 0.3, defNbRep, 6,3,0)
  val refSetting15 = ParamSetting("$\\theta_3$", 3, 1000, Array[Double](7d, 1d), 0.5, defNbRep, 6,3,0)
  val refSetting17 = ParamSetting("$\\theta_4$", 3, 1000, Array[Double](7d, 1d), 1, defNbRep, 6,3,0)

  /**
   * Changes two fields from the reference: 2000 vertices and a minimum of 20000 edges.
   */
  val refSetting19 = ParamSetting("Both2", 3, 2000, Array[Double](7d, 1d), 0, defNbRep, 6,3,20000)

  //list of all the settings, grouped per line of the table results
  val paramListRows = Array(
    Array(refSetting,refSetting13, refSetting14, refSetting15, refSetting17,  refSetting8 ,refSetting9, refSetting10, refSetting16 ),
    Array(refSetting,refSetting4, refSetting5, refSetting18, refSetting6,refSetting7, refSetting11, refSetting12, refSetting19)
  )

  /**
   * List of the parameters to print in the latex table
   */
  val paramNames  = List("k", "Nb. Vert.", "Mean 1", "Mean 2", "Std. dev. 1", "Std. dev. 2", "Theta"
      , "Nb. Rep.", "Wth. edges", "Btw. edges", "Min. edges")

  /**
   * Used to get the different values of each parameters to print them in the latex array
   * @param setting: setting of parameter of the current xp
   * @param paramaterName: name of the parameter we are querying
   * @return the string value for the given parameter
   */
  def getParamValue(setting : ParamSetting,paramaterName : String) : String = paramaterName match {
      case "k"              => setting.k.toString
      case "Nb. Vert."      => setting.nbVertices.toString
      case "Nb. Rep."       => setting.nbRep.toString
      // Generator1 draws every attribute around 0.
      case "Mean 1" | "Mean 2" => "0"
      // Assumes dev holds at least two entries.
      case "Std. dev. 1"    => setting.dev(0).toString
      case "Std. dev. 2"    => setting.dev(1).toString
      case "Theta"          => setting.theta.toString
      case "Wth. edges"     => setting.maxInternalEdges.toString
      case "Btw. edges"     => setting.maxExternalEdges.toString
      case "Min. edges"     => setting.minimumTotalEdges.toString
  }

  /**
   * Print the table summarizing the parameters used for our experiments
   * Creates a table with one column for the parameter names plus one column per setting of a row
   */
  def printParameters() : Unit = {
    latex.print("\\begin{table}")
    latex.print("\\begin{center}")
    // One left-aligned column for the labels plus one centred column per setting. The count comes
    // from row 0, so every row of paramListRows must be the same length (9 here).
    latex.print("\\begin{tabular}{l"+"c"*paramListRows(0).length+"}")

    paramListRows.foreach{
      case pList => {
        latex.print("\\toprule")
        // The " & " prefix leaves the label column empty in the header row.
        latex.print(pList.map(p => p.name).mkString(" & ", " & ", " \\\\"))
        latex.print("\\midrule")
        latex.print("\\midrule")
        //for each parameter
        paramNames.foreach(paramName => {
          // The reference setting is the first entry of every row, so its column is never bold.
          val refValue = getParamValue(refSetting,paramName)
          latex.print(pList.map(p => {
            val curValue = getParamValue(p,paramName)
            if(refValue == curValue)
              curValue
            else
              "\\textbf{"+curValue+"}"
          }).mkString(paramName+" & ", " & ", "\\\\"))
        })
        latex.print("\\bottomrule")
      }
    }
    latex.print("\\end{tabular}")
    latex.print("\\caption{Measures}")
    latex.print("\\label{tab:settings}")
    latex.print("\\end{center}")
    latex.print("\\end{table}")
  }

  /**
   * Both tables go into the same file, so printEnding must run after them and compile runs last.
   */
  def main(args: Array[String]): Unit = {
    printParameters()
    latex.print("\\begin{table}")
    latex.print("\\begin{center}")
    latex.print("\\begin{tabular}{l"+"c"*paramListRows(0).length+"}")
    //for each group of parameters
    for ((pList,idx) <- paramListRows.zipWithIndex) {
      //perform the xp
      val results = pList.map(p => performXp(p))
      // Rows are saved separately as resultsXp0 and resultsXp1. refSetting appears in both rows,
      // so it is generated twice.
      serialize(results,"resultsXp"+idx)
      // This relies on refSetting being the first setting of each row.
      val referenceResult = results(0)
      latex.print("\\toprule")
      latex.print(pList.map(p => p.name).mkString(" & ", " & ", " \\\\"))

      //for each category of measures
      for ((measureCategory, x) <- Measures.measuresByType if (measureCategory != "Other Measures")) {
        latex.print("\\midrule")
        latex.print("\\multicolumn{8}{l}{" + measureCategory + "} \\\\")
        latex.print("\\midrule")

        //for each measure
        for (measure <- x if measures.contains(measure)) {
          latex.print(results.map(r => {
            // Formatted strings are compared, so differences smaller than the printed precision
            // are not bolded.
            val observedResult = Xp.formatDouble(r(measure.toString))
            if (Xp.formatDouble(referenceResult(measure.toString)) == observedResult)
              observedResult
            else
              "\\textbf{" + observedResult + "}"
          })
          .mkString(measure.toString + " & ", " & ", "\\\\"))
        }
      }
      latex.print("\\bottomrule")
    }

    latex.print("\\end{tabular}")
    latex.print("\\caption{Measures computed for the graph generated according the parameters presented Table~\\ref{tab:settings}}")
    latex.print("\\end{center}")
    latex.print("\\end{table}")

    latex.printEnding()
    latex.compile
  }

  /**
   * Perform generation according to the given settings, write the graph in a CSV file and compute the measures
   * @param params settings to use
   * @return the value of each computed measure, by measure name
   */
  def performXp(params: ParamSetting): mutable.HashMap[String, Double] = {

    //perform xp
    println(params)

    val outPath = basePath+params.name+"/"
    new File(outPath).mkdirs

    val gen = new Generator1(params.k, params.nbVertices, params.dev, params.theta, params.nbRep
      ,params.maxInternalEdges,params.maxExternalEdges,params.minimumTotalEdges
      ,params.seed, probaCloseTriangle = 0.0)
    val m = new GraphMeasures(gen.graph, params.dev)
    new CommunitiesInformation(gen).communitiesInformation
    val out = new Output(gen)

    //write in a CSV
    out.outputCSV(outPath+"graph.csv")

    //for each category of measures
    val measuresResult = new mutable.HashMap[String, Double]()
    // This filter and the measures list must match the ones in main. Otherwise main looks up keys
    // that were never stored.
    for ((measureCategory, x) <- Measures.measuresByType if (measureCategory != "Other Measures")) {
      //for each measure
      for (measure <- x if measures.contains(measure)) {
        // The key is measure.toString, which is the same key main uses to read the value back.
        measuresResult(measure.toString) = Measures.getValue(measure, m, gen)
      }
      measuresResult("Runtime (sec)") = gen.runTimeSec
    }
    measuresResult
  }

}
