/*
 * Runs the generator command line for two seeds into files named by a prefix and the seed, then
 * checks their line counts and the edge count in the measures file.
 */
package cli

import java.io.File
import java.nio.file.Files

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import scala.io.Source

class GeneratorCLITest {

  @Test def writesGraphFilesForEachSeed(): Unit = {
    val out = Files.createTempDirectory("cli").toString + "/g"
    // -nbRun 2 starting from -seed 5 gives seeds 5 and 6, and no files for seed 7 may appear.
    GeneratorCLI.main(Array(out, "-n", "80", "-nbRun", "2", "-seed", "5", "-m", "-minEdges", "100"))
    for (seed <- Seq(5, 6)) {
      val edges = Source.fromFile(s"${out}_$seed.edgeList").getLines().toList
      val communities = Source.fromFile(s"${out}_$seed.community").getLines().toList
      assertEquals(80, Source.fromFile(s"${out}_$seed.attributes").getLines().size)
      assertEquals(80, communities.size)
      // With -minEdges 100, each undirected edge takes two edge-list lines, so at least 200 lines
      // are expected. "Nb Edges" is half the line count: for example, 240 lines give 120.
      assertTrue(edges.size >= 200)
      val measures = Source.fromFile(s"${out}_$seed.measures").getLines().map(_.split(":")).map(a => a(0) -> a(1)).toMap
      assertEquals(edges.size / 2.0, measures("Nb Edges").toDouble)
    }
    assertFalse(new File(out + "_7.edgeList").exists)
  }
}
