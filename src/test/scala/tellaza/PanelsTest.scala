/*
 * Exercises tellaza GUI panels without showing them. The tests cover saving the collapsed state,
 * loading parameters into the run panel, replacing a typed seed, the community-dynamics drawing
 * and PDF export. Several tests change shared singletons such as RunPanel's fields and the stored
 * preferences, so they restore or remove what they set.
 */
package tellaza

import java.awt.Graphics
import java.awt.image.BufferedImage
import java.io.File
import javax.swing.JPanel

import algo.{DynamicGraph, GeneratorParameters, GraphBuilder, MicroProba}
import gui.components.SavableManager
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import tellaza.components.{CollapsablePanel, CommunityDynamics, Parameters, RunPanel}
import utils.{FileUtils, PdfOutput}

class PanelsTest {

  @Test def collapsedSectionStaysCollapsedAfterLoad(): Unit = {
    val section = new CollapsablePanel("Test section")
    section.setCollapsed(false)
    Thread.sleep(500)
    section.save()
    val reopened = new CollapsablePanel("Test section")
    reopened.load()
    assertFalse(reopened.componentPanel.isVisible)
    // Removes the stored preference, whose key is built from the section title, so it does not
    // carry over to other runs.
    SavableManager.pref.remove("isCollapsed.Test section")
  }

  @Test def loadedParametersSetTheSeedThatRunReads(): Unit = {
    val micro = MicroProba(0.8, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1)
    Parameters.loadStaticFromParamters(GeneratorParameters(4242, 3, 100, 10, 0.1, 2, Array(7.0, 7.0), false, 3, 2, 500, 10, Option(micro)))
    // The first parameter value, 4242, must appear as the run panel's seed text.
    assertEquals("4242", RunPanel.seedField.getText)
  }

  @Test def aTypedSeedIsReplacedByTheOneDrawn(): Unit = {
    RunPanel.useSeed setSelected true
    // "abc" is not a number, so after run the field must show the seed the current generator
    // actually selected. The finally block restores "1" for other tests.
    RunPanel.seedField setText "abc"
    try {
      RunPanel.run()
      assertEquals(RunPanel.currentGenerator.get.selectedSeed.toString, RunPanel.seedField.getText)
    } finally RunPanel.seedField setText "1"
  }

  @Test def communitiesOfOneSizeAreDrawnAtTheSmallestSize(): Unit = {
    // Two communities of two vertices, each an edge, at two timestamps.
    val file = File.createTempFile("equal", ".graph")
    FileUtils.using(file.getPath) { w =>
      // Vertices 0 and 1 form community 0 and vertices 2 and 3 form community 1, each pair joined
      // by one edge written both ways.
      for (v <- 0 until 4) w.println(s"$v;$v.0|0.0;${v / 2}")
      w.println("# Edges")
      for ((v1, v2) <- Seq(0 -> 1, 1 -> 0, 2 -> 3, 3 -> 2)) w.println(s"$v1;$v2")
    }
    val g = new DynamicGraph
    // Two identical snapshots give two communities at each of two timestamps, so four entries are
    // expected in communitiesLocation.
    for (_ <- 0 until 2) g.addGraph(GraphBuilder.readGraph2(file.getPath, 2))
    val view = new CommunityDynamics
    view.setSize(1024, 600)
    view.graphUpdated(g)
    view.paint(new BufferedImage(1024, 600, BufferedImage.TYPE_INT_RGB).getGraphics)
    assertEquals(4, view.communitiesLocation.size)
    // Every community has the same size, so each width, the fifth tuple element, must be
    // minNodeSize.
    for ((_, _, _, _, width) <- view.communitiesLocation) assertEquals(view.minNodeSize, width)
  }

  @Test def aPanelThatIsNotShownIsDrawnAtThePdfSize(): Unit = {
    var painted = (0, 0)
    val panel = new JPanel { override def paint(g: Graphics): Unit = painted = (getWidth, getHeight) }
    PdfOutput.createPdf(panel, File.createTempFile("panel", ".pdf").getPath)
    new File(".graph-tmp.svg").delete()
    // The panel is never shown and so has size 0 by 0; the export must still paint it at 800 by
    // 800.
    assertEquals((800, 800), painted)
  }
}
