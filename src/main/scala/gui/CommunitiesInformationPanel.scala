package gui

import java.awt.BorderLayout
import javax.swing.{JScrollPane, BoxLayout, JPanel, ScrollPaneConstants}

import algo.{Generator1, CommunitiesInformation}

/**
 * Panel with information about multiple communities
 */
class CommunitiesInformationPanel extends JPanel(new BorderLayout()) {

  /**
   * Container for the community information panels
   */
  val container = new JPanel()
  // Panels are stacked vertically, and the scroll pane takes over once they exceed the visible
  // height.
  container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS))

  /**
   * Scroll pane containing the various information panels
   */
  val scrollPane = new JScrollPane(container, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED)

  // add scroll pane to main panel
  this.add(scrollPane, BorderLayout.CENTER)

  /**
   * Update the panel with new information about communities using the provided generator
   * @param gen Generator containing communities information
   */
  def setGenerator(gen: Generator1) = {
    // first remove everything
    container.removeAll()

    // get the information about communities from the generator
    val comunitiesInformation = new CommunitiesInformation(gen).communitiesInformation

    // create one panel per community
    comunitiesInformation.foreach({
      communityInformation => {
        // Panels appear in the order the communities are returned. The earlier removeAll keeps
        // repeated calls from stacking old panels.
        val panel = new CommunityInformationPanel(communityInformation)
        panel.degreeDistributionPanel.setDistribution(communityInformation.degreeDistribution, Option(gen))
        container.add(panel)
      }
    })

    // lay out the new panels and repaint
    this.revalidate()
    this.repaint()
  }
}
