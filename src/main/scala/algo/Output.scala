/*
 * Exports the graph built by a Generator1 to files: a commented CSV with the generation parameters
 * and the vertices and edges, plain edge lists for Gephi and R with a community file, GraphML, and
 * PDF drawings coloured by community. Most exports walk the vertex ids 0 until gen.nbVertices and
 * each vertex's adjacency gen.graph.graph(v1), writing one record per adjacency entry. Each method
 * opens its own writer, so the methods share no state apart from the generator and can be called
 * in any order.
 */
package algo

import java.awt.Color
import java.awt.Dimension
import java.awt.Paint
import java.io._
import java.io.FileWriter

import edu.uci.ics.jung.algorithms.layout.FRLayout
import edu.uci.ics.jung.graph.UndirectedSparseGraph
import edu.uci.ics.jung.io.GraphMLWriter
import edu.uci.ics.jung.visualization.VisualizationImageServer
import edu.uci.ics.jung.visualization.decorators.EdgeShape
import org.apache.commons.collections15.Transformer
import utils.{ PdfOutput, Colors }

/**
 * All data comes from gen, whose graph must already be filled before any export is called.
 */
class Output(gen: Generator1) {

  /**
   * Outputs a graph to a file with associated graph parameters
   *
   * @param file The file path
   */
  def outputCSV(file: String) = {
    // The PrintWriter creates or truncates the file; header lines start with "#" to keep them
    // apart from the data sections.
    val out: PrintWriter = new PrintWriter(file)
    out.println("# Parameters")
    out.println("# Random Seed: " + gen.selectedSeed)
    out.println("# Nb communities: " + gen.k)
    out.println("# Nb Vertice: " + gen.nbVertices)
    out.println("# Standard Deviation: " + gen.dev.mkString(","))
    out.println("# Nb Representents: " + gen.nbRep)
    out.println("# Max. Within Edges: " + gen.maxInternalEdges)
    out.println("# Max. Between Edges: " + gen.maxExternalEdges)
    out.println("# Theta: " + gen.theta)
    out.println("# MTE: " + gen.minimumTotalEdges)
    out.println("#")
    out.println("# Vertices")
    for (v1 <- 0 until gen.nbVertices)
      // A vertex line is id;first attribute;second attribute;community, so vertex 3 with
      // attributes 0.5 and 1.2 in community 1 gives "3;0.5;1.2;1".
      out.println(v1 + ";" + gen.graph.attr(v1)(0) + ";" + gen.graph.attr(v1)(1) + ";" + gen.graph.vertexCommunities(v1))
    out.println("#")
    out.println("# Edges")
    for (v1 <- 0 until gen.nbVertices)
      for (v2 <- gen.graph.graph(v1))
        // An edge is written once for each time it appears in an adjacency list, as "v1;v2".
        out.println(v1 + ";" + v2)

    out.flush()
    out.close()
  }

  /**
   * Renders a graph with Jung and writes it to a PDF file
   *
   * @param graph The graph to output
   * @param outPath The file path
   */
  def toJungGraph(graph: Graph, outPath: String) = {
    // Edge ids come from a running counter, so every adjacency entry gets its own Int id.
    val jungGraph = new UndirectedSparseGraph[Int, Int]()

    for (v <- graph.vertices)
      jungGraph.addVertex(v)

    var edgeId = 0;
    for (v1 <- graph.vertices)
      for (v2 <- graph(v1)) {
        jungGraph.addEdge(edgeId, v1, v2)
        edgeId += 1;
      }

    val layout = new FRLayout(jungGraph);
    layout.setRepulsionMultiplier(0.1)

    val vs = new VisualizationImageServer[Int, Int](layout, new Dimension(800, 800))

    // Community numbers index this palette, so each vertex's community must be below its length or
    // transform throws.
    val palette: Array[Color] = Colors.getMatchingColors(gen.k)

    val vertexPaint = new Transformer[Int, Paint]() {
      def transform(v: Int): Paint = {
        return palette(graph.vertexCommunities(v))
      }
    }

    vs.getRenderContext.setVertexFillPaintTransformer(vertexPaint);
    vs.getRenderContext.setEdgeShapeTransformer(new EdgeShape.Line());

    // Wait until the layout is done
    while (!layout.done) {
      println("Waiting...")
      Thread.sleep(500)
    }

    PdfOutput.createPdf(vs, outPath)
  }

  /**
   * Works like toJungGraph, but takes its vertices from 0 until gen.nbVertices and its edges from
   * gen.graph.
   */
  def toJungGraphBck(outPath: String) = {
    val jungGraph = new UndirectedSparseGraph[Int, Int]()

    for (v <- 0 until gen.nbVertices)
      jungGraph.addVertex(v)

    var edgeId = 0;
    for (v1 <- 0 until gen.nbVertices)
      for (v2 <- gen.graph.graph(v1)) {
        jungGraph.addEdge(edgeId, v1, v2)
        edgeId += 1;
      }

    val vertexPaint = new Transformer[Int, Paint]() {
      // The palette is built once, when the transformer is created, not on each transform call.
      val palette: Array[Color] = Colors.getMatchingColors(gen.k)

      def transform(v: Int): Paint = {
        return palette(gen.graph.vertexCommunities(v))
      }
    }

    val layout = new FRLayout(jungGraph);
    layout.setRepulsionMultiplier(0.1)

    val vs = new VisualizationImageServer[Int, Int](layout, new Dimension(800, 800))
    vs.getRenderContext.setVertexFillPaintTransformer(vertexPaint);
    vs.getRenderContext.setEdgeShapeTransformer(new EdgeShape.Line());

    // Wait until the layout is done
    while (!layout.done) {
      println("Waiting...")
      Thread.sleep(500)
    }

    PdfOutput.createPdf(vs, outPath)
  }

  def outputPlotXY(file: String) {
  }

  /**
   * Converts a graph to GraphML format
   *
   * @param file The file path
   */
  def toGraphML(file: String) = {
    // This adds the same vertices and edges as toJungGraphBck, but writes them as GraphML instead
    // of drawing them.
    val jungGraph = new UndirectedSparseGraph[Int, Int]()
    for (v <- 0 until gen.nbVertices)
      jungGraph.addVertex(v)

    var edgeId = 0;
    for (v1 <- 0 until gen.nbVertices) {
      for (v2 <- gen.graph.graph(v1)) {
        jungGraph.addEdge(edgeId, v1, v2)
        edgeId += 1
      }
    }

    val writer: GraphMLWriter[Int, Int] = new GraphMLWriter[Int, Int]();
    writer.save(jungGraph, new FileWriter(file));
  }

  // Used for Gephi visualization
  def outputGephiCSV(file: String) = {
    val out: PrintWriter = new PrintWriter(file)

    for (v1 <- 0 until gen.nbVertices)
      for (v2 <- gen.graph.graph(v1))
        // Each line is "v1,v2" with no header row.
        out.println(v1 + "," + v2)

    out.flush()
    out.close()
  }

  // Writes the edge list as space-separated vertex pairs, and each vertex with its community
  def outputR(fileGraph: String, fileGT: String) =
    {
      // Each line in the graph file is a space-separated "v1 v2" pair.
      val out: PrintWriter = new PrintWriter(fileGraph)

      for (v1 <- 0 until gen.nbVertices)
        for (v2 <- gen.graph.graph(v1))
          out.println(v1 + " " + v2)

      out.flush()
      out.close()

      val gt: PrintWriter = new PrintWriter(fileGT)
      for (v1 <- 0 until gen.nbVertices)
        // Each line in the ground-truth file is "vertex community".
        gt.println(v1 + " " + gen.graph.vertexCommunities(v1))
      gt.close()
    }
}
