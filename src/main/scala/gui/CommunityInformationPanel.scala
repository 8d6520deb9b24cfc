package gui

import javax.swing._
import java.awt.{BorderLayout, Color, FlowLayout, GridLayout}

import algo.CommunityInformation
import gui.components.DegreeDistribution
import utils.Colors

/**
 * Panel displaying information about a community
 */
class CommunityInformationPanel(communityInformation: CommunityInformation) extends JPanel {

  // initialize the layout
  this.setLayout(new BorderLayout())

  /**
   * Panel component for the degree distribution
   */
  val degreeDistributionPanel = new DegreeDistribution(None, communityInformation.degreeDistribution)

  /**
   * Panel containing information about attributes (min, max, avg)
   */
  val attrPanel = new JPanel(new GridLayout(0,4))

  // headers
  attrPanel.add(new JLabel(""))
  // GridLayout(0,4) derives the row count from the number of children, so every row must add
  // exactly four labels; the blank first cell sits above the attribute-name column.
  attrPanel.add(new JLabel("<html><b>Min"))
  attrPanel.add(new JLabel("<html><b>Max"))
  attrPanel.add(new JLabel("<html><b>Avg"))

  // fill with min/max/avg data for each attribute
  for(i <- 0 until communityInformation.avgAttrs.length) {
    // The loop runs over avgAttrs, so minAttrs and maxAttrs must hold at least as many entries.
    // Attributes are shown 1-based: index 0 becomes "Attr 1".
    attrPanel.add(new JLabel("<html><b>Attr "+(i+1)+"      "))
    // Three decimals, e.g. 1.23456 is shown as "1.235".
    attrPanel.add(new JLabel("%.3f".format(communityInformation.minAttrs(i))))
    attrPanel.add(new JLabel("%.3f".format(communityInformation.maxAttrs(i))))
    attrPanel.add(new JLabel("%.3f".format(communityInformation.avgAttrs(i))))
  }

  // fill with white background
  attrPanel.setBackground(Color.white)

  /**
   * Panel containing information about the community
   */
  val structuralInformationPanel = new JPanel
  // BoxLayout must be given the same container it lays out.
  structuralInformationPanel.setLayout(new BoxLayout(structuralInformationPanel, BoxLayout.PAGE_AXIS))

  // add number of vertices, edges and attributes
  structuralInformationPanel.add(new JLabel("Nb vertices: " + communityInformation.vertices.size))
  structuralInformationPanel.add(new JLabel("External edges: " + communityInformation.nbExternalEdges))
  structuralInformationPanel.add(new JLabel("Internal edges: " + communityInformation.nbInternalEdges))

  // padding
  structuralInformationPanel.add(new JLabel(" "))
  structuralInformationPanel.add(new JLabel(" "))

  // add panel containing attributes stats
  structuralInformationPanel.add(attrPanel)
  structuralInformationPanel.setBackground(Color.white)

  /**
   * Panel containing the title (colored) for the community
   */
  val titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT))
  // The swatch and the title background both index the colors computed for k communities with idx.
  // Only the value argument differs, so idx must stay below that color list's length.
  titlePanel.add(new SmallVertexPanel(Colors.getMatchingColors(communityInformation.k, value = 0.6f)(communityInformation.idx)))
  // idx is zero-based, so idx 0 is shown as "Community 1".
  titlePanel.add(new JLabel("<html><b>Community " + (communityInformation.idx + 1) + "</b></html>"))

  // background corresponds to the community color
  titlePanel.setBackground(Colors.getMatchingColors(communityInformation.k)(communityInformation.idx))

  /**
   * Panel containing the overall information
   */
  val infoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT))
  // FlowLayout ignores the BorderLayout constraints and places children in add order, so the
  // structural info ends up to the left of the distribution.
  infoPanel.add(structuralInformationPanel, BorderLayout.EAST)
  infoPanel.add(degreeDistributionPanel, BorderLayout.CENTER)
  infoPanel.setBackground(Color.white)

  // background is white
  this.setBackground(Color.white)

  // add the title panel and information panel to the parent
  this.add(titlePanel, BorderLayout.NORTH)
  this.add(infoPanel, BorderLayout.CENTER)
}
