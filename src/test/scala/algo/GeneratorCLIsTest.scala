/*
 * Runs the batch and dynamic generator command lines end to end into a temporary folder that
 * already holds a stale seed_50 folder, then checks the files and rows they produce. The batch
 * test rebuilds seed 10 with an explicit Generator1 and expects the CLI's seed-10 column to hold
 * the same measures.
 */
package algo

import java.io.{ByteArrayOutputStream, File}
import java.nio.file.Files

import measures.GraphMeasures
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import xps.{Measure, Measures}

import scala.io.Source

class GeneratorCLIsTest {

  /**
   * Leaves a stale seed_50 folder with an empty graph.csv, which both command lines are expected
   * to clear from the output folder.
   */
  def staleOutDir() = {
    val out = Files.createTempDirectory("out").toFile
    new File(out, "seed_50").mkdirs()
    new File(out, "seed_50/graph.csv").createNewFile()
    out
  }

  @Test def batchColumnsShowTheSeedsTheyNameAndExportsEverySeedFolder(): Unit = {
    val out = staleOutDir()
    // 11 runs are asked for, yet the header expected is "Seed,0,10,Mean,Dev", so only seeds 0 and
    // 10 get columns.
    GeneratorCLI.main(Array(out.getPath, "-nbRun", "11", "-n", "100"))
    assertFalse(new File(out, "seed_50").exists)

    val rows = Source.fromFile(new File(out, "resultsCommaSeparated.csv")).getLines().toList
    assertEquals("Seed,0,10,Mean,Dev", rows.head)
    val gen = new Generator1(3, 100, Array(7.0, 7.0), 0.05, 5, 3, 2, 500, Option(10L), probaCloseTriangle = 0.0)
    val m = new GraphMeasures(gen.graph, gen.dev)
    // Each row after the header starts with a measure name, and its third cell (index 2, the
    // seed-10 column) must equal the recomputed value in the same format. Runtime is skipped
    // because timings differ between runs.
    for (row <- rows.tail; cells = row.split(","); measure = Measure.withName(cells(0)) if measure != Measure.Runtime)
      assertEquals(GeneratorCLI.formatDoubleEn(Measures.getValue(measure, m, gen)), cells(2), cells(0))

    for (seed <- Seq(0, 10); file <- Seq("graph.csv", "graph.gephi", "graph.R", "groundTruth.R", "graph.gml"))
      assertTrue(new File(out, s"seed_$seed/$file").length > 0, s"seed_$seed/$file")
    val groundTruth = Source.fromFile(new File(out, "seed_10/groundTruth.R")).getLines().toList
    assertEquals((0 until 100).map(v => s"$v ${gen.graph.vertexCommunities(v)}"), groundTruth)
  }

  @Test def dynamicPrintsOneRowPerTimestamp(): Unit = {
    val out = staleOutDir()
    val printed = new ByteArrayOutputStream()
    // Console.withOut captures what the command line prints. After the header row, each row's
    // first tab-separated cell is its timestamp, 0.0 to 2.0 for -T 3.
    Console.withOut(printed)(GeneratorDynCLI.main(Array(out.getPath, "-n", "60", "-T", "3")))
    val rows = printed.toString.split("\n").filter(_.nonEmpty)
    assertEquals(List("0.0", "1.0", "2.0"), rows.tail.map(_.split("\t")(0)).toList)
    assertFalse(new File(out, "seed_50").exists)
    assertTrue(new File(out, "parameters").exists)
  }
}
