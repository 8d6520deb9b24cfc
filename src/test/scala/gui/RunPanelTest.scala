package gui

import algo.CommunitiesInformation
import edu.uci.ics.jung.algorithms.layout.{KKLayout, LayoutDecorator, StaticLayout}
import gui.graph.{GraphLayouts, GraphOptions, GraphView}
import javax.swing.{JFrame, JLabel}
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

  @Test def isolatedVerticesKeepTheirColourWhenBetweenVerticesAreHighlighted(): Unit = {
    Main.measuresView = new MeasurePanel
    GraphView.setSize(400, 400)
    // Five communities of one representative among 10 vertices leave some vertices alone.
    RunPanel.nbVerticesField setValue 10
    RunPanel.kField setValue 5
    RunPanel.nbRepresententsField setValue 1
    RunPanel.minimalTotalEdgesField setValue 0
    RunPanel.useSeed setSelected true
    RunPanel.seedField setText "1"
    try {
      RunPanel.run()
      assertTrue(RunPanel.gen.graph.vertices.exists(RunPanel.gen.graph.degree(_) == 0))
      GraphOptions.highlightBetweenEdges setSelected true
      val paint = GraphView.viewer.getRenderContext.getVertexFillPaintTransformer
      for (v <- RunPanel.gen.graph.vertices) assertNotNull(paint.transform(v))
    } finally {
      GraphOptions.highlightBetweenEdges setSelected false
      RunPanel.nbVerticesField setValue 100
      RunPanel.kField setValue 3
      RunPanel.nbRepresententsField setValue 10
      RunPanel.minimalTotalEdgesField setValue 500
    }
  }

  @Test def stoppingFreezesTheLayoutSelectedLast(): Unit = {
    Main.measuresView = new MeasurePanel
    // Shown, so that the layouts have the viewer's size to work in; with 1000 vertices they take
    // seconds to finish.
    val frame = new JFrame
    frame.add(GraphView)
    frame.setSize(600, 600)
    frame.setVisible(true)
    RunPanel.nbVerticesField setValue 1000
    try {
      RunPanel.run()
      Thread.sleep(300)
      // Each layout's thread first lays it out for 0.5 s, then polls every 0.5 s:
      // Fruchterman-Reingold at 0.5, 1 and 1.5 s, Kamada-Kawai (selected at 0.6 s) at about 1.1 and
      // 1.6 s. The stop at 1.3 s comes before both next polls.
      GraphOptions.layouts setSelectedItem GraphLayouts.fruchtermanReingold
      Thread.sleep(600)
      GraphOptions.layouts setSelectedItem GraphLayouts.kamadaKawai
      Thread.sleep(700)
      // The viewer shows each layout through a caching decorator.
      val kamadaKawai = GraphView.viewer.getGraphLayout.asInstanceOf[LayoutDecorator[Int, Int]].getDelegate
      assertTrue(kamadaKawai.isInstanceOf[KKLayout[_, _]])
      // The stop button: a thread freezes the layout it computes at its next poll.
      GraphOptions.doComputeLayout = false
      def shown = GraphView.viewer.getGraphLayout.asInstanceOf[LayoutDecorator[Int, Int]].getDelegate
      val deadline = System.currentTimeMillis + 10000
      while (!shown.isInstanceOf[StaticLayout[_, _]] && System.currentTimeMillis < deadline) Thread.sleep(100)
      val frozen = shown
      assertTrue(frozen.isInstanceOf[StaticLayout[_, _]])
      // The frozen positions are Kamada-Kawai's, give or take the step it may make while stopping.
      for (v <- RunPanel.gen.graph.vertices) assertTrue(kamadaKawai.transform(v).distance(frozen.transform(v)) < 5)
    } finally {
      frame.dispose()
      RunPanel.nbVerticesField setValue 100
    }
  }
}
