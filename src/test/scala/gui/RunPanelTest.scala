package gui

import algo.CommunitiesInformation
import gui.graph.GraphView
import javax.swing.JLabel
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class RunPanelTest {

  @Test def runHandsItsDistributionAndCommunitiesToTheirPanels(): Unit = {
    // The window is not shown: the measures panel and the graph view's size are what it would give.
    Main.measuresView = new MeasurePanel
    GraphView.setSize(400, 400)
    RunPanel.kField setValue 5
    RunPanel.run()

    val distribution = Main.degreeDistribution.dataset
    val degrees = (0 until distribution.getItemCount(0)).map(distribution.getXValue(0, _))
    assertEquals(degrees.sorted, degrees)
    assertEquals(1.0, (0 until degrees.size).map(distribution.getYValue(0, _)).sum, 1e-9)

    val sections = Main.communitiesInformationPanel.container.getComponents.map(_.asInstanceOf[CommunityInformationPanel])
    assertEquals(5, sections.length)
    val sizes = sections.map(_.structuralInformationPanel.getComponent(0).asInstanceOf[JLabel].getText.stripPrefix("Nb vertices: ").toInt)
    assertEquals(RunPanel.gen.nbVertices, sizes.sum)
    for ((section, community) <- sections zip new CommunitiesInformation(RunPanel.gen).communitiesInformation) {
      val chart = section.degreeDistributionPanel.dataset
      val points = (0 until chart.getItemCount(0)).map(i => (chart.getXValue(0, i).toInt, math.round(chart.getYValue(0, i) * RunPanel.gen.nbVertices).toInt))
      assertEquals(community.degreeDistribution.toSeq, points)
    }
  }
}
