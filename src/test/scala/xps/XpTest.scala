/*
 * Runs the experiment drivers on small graphs and checks what they return or write. The checks
 * cover per-measure means and deviations, the data file and gnuplot scripts of a parameter range,
 * and the outputs of a single-dataset run and of a representative-percentage run.
 */
package xps

import java.io.File

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import scala.io.Source

class XpTest {

  @Test def runXpGivesMeanAndDeviationPerMeasure(): Unit = {
    // Each measure maps to a (mean, deviation) pair; a NaN mean or a negative deviation fails.
    val results = Xp.runXp(400, "", nbVertices = 400)
    assertEquals(Xp.measures.toSet, results.keySet)
    for ((mean, dev) <- results.values) {
      assertFalse(mean.isNaN)
      assertTrue(dev >= 0)
    }
  }

  @Test def rangeDataHoldsTheColumnsItsPlotsRead(): Unit = {
    // Two values, 400 and 500; the output folder name below joins the parameter name, start, end
    // and step.
    Parameters.nbVertices.range = 400 to 500 by 100
    Xp.runWithinRange(Parameters.nbVertices)
    val path = Xp.baseDir + "nbVertices_400_500_100/"
    val rows = Source.fromFile(path + "data.dat").getLines().map(_.split("\t")).toList
    assertEquals(List("400", "500"), rows.map(_(0)))
    // Each row is the parameter value followed by a mean and a deviation column per measure, so 1
    // + 2 * measures cells.
    assertTrue(rows.forall(_.length == 1 + 2 * Xp.measures.size))

    val scripts = new File(path).listFiles.filter(_.getName.endsWith(".gp"))
    assertEquals(Xp.measures.size + 3, scripts.length)
    // Every "using 1:N" in a script must name a column that exists in the data, from 2 up to the
    // row width.
    for (script <- scripts; column <- "using 1:(\\d+)".r.findAllMatchIn(Source.fromFile(script).mkString).map(_.group(1).toInt))
      assertTrue(column >= 2 && column <= rows.head.length, script.getName)
    assertTrue(new File(path + "eps/Inertia.pdf").length > 0)
    // The inertia ratios sum to 1, whatever the column order, when the plot reads them.
    val i = Xp.measures.indexOf(Measure.BetweenInertiaRatio)
    val j = Xp.measures.indexOf(Measure.WithinInertiaRatio)
    // Measure i's mean sits at 0-based cell 2 * i + 1, after the parameter cell; for example, i =
    // 2 reads cell 5.
    for (row <- rows) assertEquals(1.0, row(2 * i + 1).toDouble + row(2 * j + 1).toDouble, 1e-9)
  }

  @Test def performXpReturnsEveryListedMeasure(): Unit = {
    val results = XpOneDataset.performXp(ParamSetting("Small", 3, 100, Array(7.0, 1.0), 0.0, 10, 6, 3, 0))
    for (measure <- XpOneDataset.measures) assertTrue(results.contains(measure.toString), measure.toString)
    // The dataset's graph.csv must be written under its name, "Small".
    assertTrue(new File(XpOneDataset.basePath + "Small/graph.csv").exists)
  }

  @Test def representativePercentagesFollowTheVertexCountRun(): Unit = {
    // 50 % of 60 / 3 vertices is 10 representatives per community.
    Parameters2.nbRepPerc.range = 50 to 50
    // 60 is the vertex count, and it also appears in the output folder name read below.
    XpRep.runWithinRange(Parameters2.nbRepPerc, 60)
    val rows = Source.fromFile(XpRep.baseDir + "_repVarying_nVert_60/data.dat").getLines().map(_.split("\t")).toList
    assertEquals(List("50"), rows.map(_(0)))
  }
}
