/*
 * Measures how the generator's run time scales as one parameter is varied. For each range in the
 * list, main writes a file named after the range's label. For each value in the range, it starts
 * from a fixed reference ParamSetting and overrides only the fields tied to that range. It then
 * builds one Generator1 per seed and takes the mean and standard deviation of their runTimeSec.
 */
package xps

import java.io.File

import algo.Generator1
import utils.{FileUtils, Stat}

object XpRuntime {

  /**
   * The label names both the output file and the parameter, and range holds the values swept.
   */
  case class RuntimeRange(label: String, range: Seq[Int])

  val vertRange = RuntimeRange("nbVertices", (10000 to 100000 by 10000))
  val vert2Range = RuntimeRange("nbVertices_MTE", (10000 to 100000 by 10000))
  val wthEdgesRange = RuntimeRange("wthEdges", (1 to 50 by 5))
  val btwEdgesRange = RuntimeRange("btwEdges", (0 to 50 by 5))
  val nbRepRange = RuntimeRange("nbRep", (100 to 1000 by 100))
  val kRange = RuntimeRange("k", 2 :: (10 to 100 by 10).toList)
  val mteRange = RuntimeRange("MTE", (0 to 100000 by 20000).toList)

  /**
   * Seeds run from 0 to nbRun inclusive, so each value is measured 21 times.
   */
  val nbRun = 20

  def main(args: Array[String]) {
    new File("xp/runtime/").mkdirs()

    List(
      vert2Range
    ).foreach {
      range =>
        // Only vert2Range is listed, so only the file xp/runtime/nbVertices_MTE is written.
        FileUtils.using("xp/runtime/" + range.label) { w =>
          for (v <- range.range) {
            var params = ParamSetting(
              "Ref",
              k = 3,
              nbVertices = 10000,
              Array(7, 1),
              0,
              nbRep = 100,
              maxInternalEdges = 6,
              maxExternalEdges = 3,
              minimumTotalEdges = 0,
              seed = Option(1)
            )

            // only the parameter under study varies from the reference setting
            range match {
              case `vertRange` => params.nbVertices = v
              case `wthEdgesRange` => params.maxInternalEdges = v
              case `btwEdgesRange` => params.maxInternalEdges = 50; params.maxExternalEdges = v
              case `nbRepRange` => params.nbRep = v
              case `kRange` => params.k = v
              case `mteRange` => params.minimumTotalEdges = v
              // The minimum edge count scales with the vertex count, so v = 20000 gives 200000
              // minimum total edges.
              case `vert2Range` => params.nbVertices = v; params.minimumTotalEdges = v * 10
            }

            val runTimes = (0 to nbRun).map { seed =>
              val g = new Generator1(
                params.k,
                params.nbVertices,
                params.dev,
                params.theta,
                params.nbRep,
                params.maxInternalEdges,
                params.maxExternalEdges,
                params.minimumTotalEdges,
                Option(seed),
                probaCloseTriangle = 0
              )
              g.runTimeSec
            }
            val (mean, dev) = Stat.meanStdDev(runTimes.map(_.toDouble))


            // Each row is tab-separated: the value, the mean and the standard deviation.
            w.println(s"$v\t$mean\t$dev")
            println(s"$v\t$mean\t$dev")
          }
        }
    }
  }

}
