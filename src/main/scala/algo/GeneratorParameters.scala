/*
 * Holds the settings of a dynamic graph generator, turns them into a compact run-name string, and
 * writes or reads them as "key:value" text lines. The save method writes one line per field,
 * adding the MicroProba lines only when dynamicParameters is set. The file-based read parses those
 * lines into a map and rebuilds the object, so its keys must match the ones save writes. The other
 * read copies the same settings directly from a GeneratorDyn.
 */
package algo

import java.io.PrintWriter

import utils.FileUtils

import scala.collection.mutable.HashMap

case class GeneratorParameters(
                                seed: Long,
                                k: Int,
                                nbVertices: Int ,
                                nbRep: Int,
                                theta: Double,
                                nbAttributes: Int,
                                devs: Array[Double],
                                averageDegree: Boolean,
                                maxEdgesWithin: Int,
                                maxEdgesBetween: Int,
                                mte: Int,
                                nbTimestamps: Int,
                                dynamicParameters : Option[MicroProba]
                              ) {

  /**
   * Builds a name from the settings. Theta and each deviation are formatted to two decimals: theta
   * 0.5 gives "th0.50", and devs Array(1.0, 2.25, 3.0) with nbAttributes 2 gives "dev1.00,2.25".
   * The dynamic suffix stays empty when dynamicParameters is None.
   */
  override def toString: String = {
    val thetaStr = f"${theta}%.2f"
    val devsStr = devs.take(nbAttributes).map(a => f"${a}%.2f").mkString(",")
    var dynamicParametersStr = ""
    dynamicParameters.foreach{ d =>
      dynamicParametersStr = s"_pMicro${d.probaMicro}_pSplit${d.probaSplit}_pMerge${d.probaMerge}_pMigrate${d.probaChange}_ratioAddVert${d.addVertices}"
    }
    s"k${k}_n${nbVertices}_t${nbTimestamps}_nRep${nbRep}_th${thetaStr}_dev${devsStr}_eWth${maxEdgesWithin}_eBtw${maxEdgesBetween}_mte${mte}_seed${seed}${dynamicParametersStr}"
  }

  /**
   * Each key written here is looked up by name in read, so renaming one side breaks the other.
   * Line order does not matter because read stores the values in a map.
   */
  def save(fileName: String) = {
    FileUtils.using(fileName) { w =>
      w.println("seed:"+this.seed)
      w.println("k:"+this.k)
      w.println("nbVertices:"+this.nbVertices)
      w.println("nbRep:"+this.nbRep)
      w.println("theta:"+this.theta)
      w.println("nbAttributes:"+this.nbAttributes)
      // Deviations are joined with ";" because ":" already separates the key from its value.
      w.println("devs:"+this.devs.mkString(";"))
      w.println("averageDegree:"+ this.averageDegree)
      w.println("maxEdgesWithin:"+ this.maxEdgesWithin)
      w.println("maxEdgesBetween:"+this.maxEdgesBetween)
      w.println("mte:"+ this.mte)
      w.println("nbTimestamps:"+this.nbTimestamps)
      dynamicParameters.foreach{ d =>
        w.println("probaMicro:"+ d.probaMicro)
        w.println("probaMerge:"+ d.probaMerge)
        w.println("probaSplit:"+ d.probaSplit)
        w.println("probaChange:"+ d.probaChange)
        w.println("addBetweenEdges:"+d.addExternalEdges)
        w.println("addWithinEdges:"+ d.addInternalEdges)
        w.println("addVertices:"+ d.addVertices)
        w.println("removeBetweenEdges:"+d.removeExternalEdges)
        w.println("removeWithinEdges:"+d.removeInternalEdges)
        w.println("removeVertices:"+d.removeVertices)
        w.println("updateAttributes:"+d.updateAttributes)
      }
    }
  }
}

object GeneratorParameters {

  /**
   * Each line is split on ":" into a key and the piece after the first colon. A line without a
   * colon throws an index error, and a repeated key keeps its last value.
   */
  def read(fileName: String): GeneratorParameters = {
    var p:HashMap[String,String] = HashMap[String,String]()
    val source = scala.io.Source.fromFile(fileName)
    try source.getLines.foreach{ line =>
      p(line.split(":")(0)) = line.split(":")(1)
    } finally source.close()
    // All the probability keys are required here. A file saved with dynamicParameters None lacks
    // them, so the lookup throws NoSuchElementException.
    val microProba = MicroProba(p("probaMicro").toDouble,p("addVertices").toDouble,p("removeVertices").toDouble,
      p("updateAttributes").toDouble,p("removeWithinEdges").toDouble,p("addWithinEdges").toDouble,
      p("removeBetweenEdges").toDouble,p("addBetweenEdges").toDouble,p("probaMerge").toDouble,p("probaSplit").toDouble,
      p("probaChange").toDouble)

    GeneratorParameters(p("seed").toLong,p("k").toInt,p("nbVertices").toInt,p("nbRep").toInt,p("theta").toDouble,p("nbAttributes").toInt,
      p("devs").split(";").map(_.toDouble),p("averageDegree").toBoolean,p("maxEdgesWithin").toInt,
      p("maxEdgesBetween").toInt,p("mte").toInt,p("nbTimestamps").toInt,Option(microProba)
    )
  }

  /**
   * Option(gen.microProba) yields None when the generator's microProba is null.
   */
  def read(gen: GeneratorDyn): GeneratorParameters = {
    // nbAttributes always equals the number of deviations.
    GeneratorParameters(seed = gen.selectedSeed,k=gen.k,nbVertices= gen.nbVertices,nbRep=gen.nbRep,theta=gen.theta,
      nbAttributes=gen.dev.size,devs=gen.dev,averageDegree = gen.useAverageDegree,maxEdgesWithin = gen.avgWthDegree,
      maxEdgesBetween = gen.avgBtwDegree, mte =gen.minimumTotalEdges , nbTimestamps = gen.nbTimestamps,
      dynamicParameters = Option(gen.microProba))
  }
}
