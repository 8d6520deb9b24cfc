/*
 * Shows time series of graph statistics as fourteen plots in a scrolling panel and redraws them
 * whenever the graph changes. The plots are built once as fields and added to a left-aligned flow
 * container, which sits in the centre of this BorderLayout panel. On graphUpdated, one
 * GraphMeasures is built for each snapshot of the dynamic graph, using the leading attribute
 * parameter values. Each plot then gets one array per series, indexed like the snapshots. A
 * progress-bar task is started before each group of measures, and diameter and average shortest
 * path are read only when their plot's auto-update box is ticked.
 */
package tellaza.components

import java.awt.{BorderLayout, Color, FlowLayout}
import javax.swing.{JPanel, JScrollPane, ScrollPaneConstants}

import algo.DynamicGraph
import tellaza.components.listeners.GraphUpdateListener
import measures.GraphMeasures

/**
  * Panel for results
  */
object Measures extends JPanel(new BorderLayout) with GraphUpdateListener {

  /**
   * Common width given to every plot below, each also using ratio 0.75, so changing it resizes the
   * whole grid at once.
   */
  val plotWidth: Int = 300

  /**
   * Despite the field name, series 1 holds vertex counts only; graphUpdated adds edge counts on a
   * second range axis as series 2.
   */
  val nbVerticesEdgesPlot = new Plot(
    "Nb Vertices",
    isLogarithmic = false,
    xLabel = "Timestamp",
    yLabel = "Nb Vertices",
    width = plotWidth,
    ratio = 0.75,
    useIntRangeAxis = true
  )

  /**
   * Holds two series: the within-inertia ratio as series 1 (black) and the between ratio as series
   * 2 (red), in the same order as the legend.
   */
  val inertiaWithinPlot = new Plot(
    "Inertia",
    isLogarithmic = false,
    xLabel = "Timestamp",
    yLabel = "Inertia",
    width = plotWidth,
    ratio = 0.75,
    legend = List(("Within", Color.black), ("Between", Color.red))
  )

  /**
   * Observed homophily goes in series 1 and expected homophily in series 2, matching the legend
   * order black then red.
   */
  val homophiliesPlot = new Plot(
    "Homophily",
    isLogarithmic = false,
    xLabel = "Timestamp",
    yLabel = "Homophily",
    width = plotWidth,
    ratio = 0.75,
    legend = List(("Observed Homo.", Color.black), ("Expected. Homo.", Color.red))
  )

  /**
   * Series 2 (red) carries the random clustering coefficient, plotted beside the observed one.
   */
  val clusteringCoefficientPlot = new Plot(
    "Clustering Coefficient",
    isLogarithmic = false,
    xLabel = "Timestamp",
    yLabel = "Clustering Coefficient",
    width = plotWidth,
    ratio = 0.75,
    legend = List(("Clust. Coeff.", Color.black), ("Rand. Clust. Coeff.", Color.red))
  )

  val diameterPlot = new Plot("Diameter",
    isLogarithmic = false,
    xLabel = "Timestamp",
    yLabel = "Diameter",
    width = plotWidth,
    ratio = 0.75,
    useIntRangeAxis = true)

  val avgDegreePlot = new Plot("Average Degree",
    isLogarithmic = false,
    xLabel = "Timestamp",
    yLabel = "Average Degree",
    width = plotWidth,
    ratio = 0.75)

  /**
   * Unlike the other plots, x is the vertex count and y the edge count, not the timestamp; it uses
   * a log scale, unjoined points and a diagonal reference line.
   */
  val nbEdgesVerticesPlot = new Plot(
    "Densification",
    isLogarithmic = true,
    xLabel = "Nb Vertices",
    yLabel = "Nb Edges",
    width = plotWidth,
    ratio = 0.75,
    drawLine = false,
    useIntRangeAxis = true,
    drawDiagonalLine = true)

  val modularityPlot = new Plot("Modularity",
    isLogarithmic = false,
    xLabel = "Timestamp",
    yLabel = "Modularity",
    width = plotWidth,
    ratio = 0.75)

  val nbCommunityPlot = new Plot(
    "Nb Communities",
    isLogarithmic = false,
    xLabel = "Timestamp",
    yLabel = "Nb Communities",
    width = plotWidth,
    ratio = 0.75,
    useIntRangeAxis = true)

  val avgShortestPathPlot = new Plot(
    "Avg. Shortest Path",
    isLogarithmic = false,
    xLabel = "Timestamp",
    yLabel = "Avg. Shortest Path",
    width = plotWidth,
    ratio = 0.75,
    useIntRangeAxis = true)

  val communitiesSizesPlot = new Plot(
    "Community Size",
    isLogarithmic = false,
    xLabel = "Timestamp",
    yLabel = "Community Size",
    width = plotWidth,
    ratio = 0.75,
    useIntRangeAxis = true)

  val componentsSizesPlot = new Plot(
    "Component Size",
    isLogarithmic = false,
    xLabel = "Timestamp",
    yLabel = "Component Size",
    width = plotWidth,
    ratio = 0.75,
    useIntRangeAxis = true)

  val nbComponentsPlot = new Plot(
    "Nb. Components",
    isLogarithmic = false,
    xLabel = "Timestamp",
    yLabel = "Nb. Components",
    width = plotWidth,
    ratio = 0.75,
    useIntRangeAxis = true)

  // Edges plot

  val edgesPlot = new Plot(
    "Nb Edges",
    isLogarithmic = false,
    xLabel = "Timestamp",
    yLabel = "Nb Edges",
    width = plotWidth,
    ratio = 0.75,
    legend = List(("Edges Within", Color.black), ("Edges Between", Color.red)),
    useIntRangeAxis = true
  )

  // Assemble all plots in a container

  val plotsContainer: JPanel = new JPanel(new FlowLayout(FlowLayout.LEADING))
  // The order of these add calls sets the reading order of the plots in the flow layout.
  plotsContainer add nbVerticesEdgesPlot
  plotsContainer add diameterPlot
  plotsContainer add communitiesSizesPlot
  plotsContainer add componentsSizesPlot
  plotsContainer add clusteringCoefficientPlot
  plotsContainer add avgDegreePlot
  plotsContainer add modularityPlot
  plotsContainer add nbCommunityPlot
  plotsContainer add avgShortestPathPlot
  plotsContainer add inertiaWithinPlot
  plotsContainer add homophiliesPlot
  plotsContainer add nbEdgesVerticesPlot
  plotsContainer add edgesPlot
  plotsContainer add nbComponentsPlot
  plotsContainer.setBackground(Color.white)

  // Wrapping the container in a scroll pane keeps every plot reachable when the window is smaller
  // than the grid.
  add(new JScrollPane(plotsContainer, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER)

  // Update all plots on graph update
  override def graphUpdated(g: DynamicGraph): Unit = {
    // X values are 1-based, so 3 timestamps give [1.0, 2.0, 3.0]; every measure array below must
    // have the same length for the series to line up.
    val timestampsValues = (0 until g.nbTimestamps).map(_.toDouble + 1).toArray
    // Keeps only as many attribute parameters as the count field says; a field reading 2 passes
    // the values of the first two to each GraphMeasures.
    val devs = Parameters.attributesParams.take(Parameters.nbAttributesField.value.toInt).map(_.value)
    // One measures object per snapshot, in order, so element i pairs with x value i + 1.
    val measures = g.graphs.toArray.map(new GraphMeasures(_, devs))

    ProgressBar startTask "Measures - Diameter"

    // When auto-update is off, the plot gets the single point (1, 1), and the diameter of the
    // snapshots is never read.
    if (diameterPlot.plotAutoUpdate.isSelected) {
      val diameters = measures map (_.diameter.toDouble)
      diameterPlot.setDistribution(timestampsValues, diameters)
    } else {
      diameterPlot.setDistribution(Array(1.0), Array(1.0))
    }

    // Nb vertices/edges

    val nbVertices = measures map (_.nbVertices.toDouble)
    val nbEdges = measures map (_.nbEdges.toDouble)

    nbVerticesEdgesPlot.setDistribution(timestampsValues, nbVertices)
    // Edge counts share the timestamp x values but use their own y axis, because they can grow on
    // a different scale from vertex counts.
    nbVerticesEdgesPlot.setSecondRangeAxis("Nb Edges", timestampsValues, nbEdges, serie = 2)

    // Densification

    nbEdgesVerticesPlot.setDistribution(nbVertices, nbEdges)

    // Clustering coefficient

    ProgressBar startTask "Measures - Clustering Coefficient"

    val clusteringCoefficients = measures map (_.clusteringCoefficient)
    val randClusteringCoefficients = measures map (_.randomClusteringCoefficient)
    clusteringCoefficientPlot.setDistribution(timestampsValues, clusteringCoefficients)
    clusteringCoefficientPlot.setDistribution(timestampsValues, randClusteringCoefficients, serie = 2)

    // Avg. degree

    ProgressBar startTask "Measures - Average Degree"

    val avgDegrees = measures map (_.avgDegree)
    avgDegreePlot.setDistribution(timestampsValues, avgDegrees)

    // Modularity plot

    ProgressBar startTask "Measures - Modularity"

    val modularities = measures map (_.modularity)
    modularityPlot.setDistribution(timestampsValues, modularities)

    // Nb Communities plot

    ProgressBar startTask "Measures - Nb Communities"

    // Community counts are converted to Double because setDistribution takes Double arrays, as for
    // the other count measures.
    val nbCommunities = measures map (_.nbCommunities.toDouble)
    nbCommunityPlot.setDistribution(timestampsValues, nbCommunities)

    // Inertia plot

    ProgressBar startTask "Measures - Inertia"

    val inertiaWithins = measures map (_.withinInertiaRatio)
    val inertiaBetweens = measures map (_.betweenInertiaRatio)
    inertiaWithinPlot.setDistribution(timestampsValues, inertiaWithins)
    inertiaWithinPlot.setDistribution(timestampsValues, inertiaBetweens, serie = 2)

    // Homophily plot

    ProgressBar startTask "Measures - Homophily"

    // These are computed in expected-then-observed order but plotted the other way round so the
    // series match the legend.
    val expectedHomophilies = measures map (_.homophilyExpected)
    val observedHomophilies = measures map (_.homophilyObserved)
    homophiliesPlot.setDistribution(timestampsValues, observedHomophilies)
    homophiliesPlot.setDistribution(timestampsValues, expectedHomophilies, serie = 2)

    // Edges plot

    ProgressBar startTask "Measures - Nb Edges"

    // Within-community and between-community edge counts become series 1 and 2 of the edges plot.
    val edgesWithin = measures map (_.nbWithinEdges.toDouble)
    val edgesBetween = measures map (_.nbBetweenEdges.toDouble)
    edgesPlot.setDistribution(timestampsValues, edgesWithin)
    edgesPlot.setDistribution(timestampsValues, edgesBetween, serie = 2)

    // Avg. Shortest Path plot

    ProgressBar startTask "Measures - Avg. Shortest Path"

    // Same switch as the diameter plot: when it is unticked the placeholder point (1, 1) is shown
    // and no shortest paths are read.
    if(avgShortestPathPlot.plotAutoUpdate.isSelected) {
      val avgShortestPaths = measures map (_.avgShortestPath)
      avgShortestPathPlot.setDistribution(timestampsValues, avgShortestPaths)
    } else {
      avgShortestPathPlot.setDistribution(Array(1.0), Array(1.0))
    }

    // Communities sizes plot

    ProgressBar startTask "Measures - Community Size"

    // The first size is read with no length check, so every snapshot needs at least one community.
    // The second and third fall back to 0.0, so sizes [5, 3] give 5, 3 and 0.
    val communitiesSizesPlotFirst = measures map (_.communitySizes(0).toDouble)
    val communitiesSizesPlotSecond = measures map { m =>
      if(m.communitySizes.length >= 2) m.communitySizes(1).toDouble
      else 0.0
    }
    val communitiesSizesPlotThird = measures map { m =>
      if(m.communitySizes.length >= 3) m.communitySizes(2).toDouble
      else 0.0
    }
    communitiesSizesPlot.setDistribution(timestampsValues, communitiesSizesPlotFirst)
    communitiesSizesPlot.setDistribution(timestampsValues, communitiesSizesPlotSecond, serie = 2)
    communitiesSizesPlot.setDistribution(timestampsValues, communitiesSizesPlotThird, serie = 3)

    // Nb components plot

    ProgressBar startTask "Measures - Nb. Connected components"

    // The number of components is the length of the component size list, so this and the size plot
    // below come from the same data.
    val nbComponents = measures map (_.connectedComponentsSizes.length.toDouble)
    nbComponentsPlot.setDistribution(timestampsValues, nbComponents)

    // Components sizes plot

    ProgressBar startTask "Measures - Connected components Size"

    // As with communities, entry 0 is read unchecked, while entries 1 and 2 become 0.0 when a
    // snapshot has fewer components. For example, sizes [7] give 7, 0 and 0.
    val componentSizesPlotFirst = measures map (_.connectedComponentsSizes(0).toDouble)
    val componentSizesPlotSecond = measures map { m =>
      if(m.connectedComponentsSizes.length >= 2) m.connectedComponentsSizes(1).toDouble
      else 0.0
    }
    val componentSizesPlotThird = measures map { m =>
      if(m.connectedComponentsSizes.length >= 3) m.connectedComponentsSizes(2).toDouble
      else 0.0
    }
    componentsSizesPlot.setDistribution(timestampsValues, componentSizesPlotFirst)
    componentsSizesPlot.setDistribution(timestampsValues, componentSizesPlotSecond, serie = 2)
    componentsSizesPlot.setDistribution(timestampsValues, componentSizesPlotThird, serie = 3)
  }
}
