package utils
import java.awt.Color
import java.awt.Dimension
import java.awt.RenderingHints
import java.io.File

import org.apache.batik.dom.GenericDOMImplementation
import org.apache.batik.svggen.SVGGraphics2D
import org.apache.fop.svg.PDFTranscoder

import org.apache.batik.transcoder._
import java.io.FileOutputStream

import javax.swing.JPanel;

object PdfOutput {

  def createPdf(panel: JPanel, outPath: String, dimension: Option[Dimension] = None) {
    // Get a DOMImplementation.
    val domImpl = GenericDOMImplementation.getDOMImplementation();

    // Create an instance of org.w3c.dom.Document.
    val svgns = "http://www.w3.org/2000/svg";
    val document = domImpl.createDocument(svgns, "svg", null);

    // Create an instance of the SVG Generator.
    val svgGenerator = new SVGGraphics2D(document);

    // With no dimension given, the panel and the SVG canvas are both 800x800.
    val dim = dimension getOrElse new Dimension(800, 800)
    panel.setMinimumSize(dim)
    panel.setPreferredSize(dim)
    // A panel that is not laid out in a shown window has no size of its own to paint at.
    panel.setSize(dim)
    svgGenerator.setSVGCanvasSize(dim)

    svgGenerator.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    panel.setBackground(Color.WHITE)
    // The sizes are set before painting, so the panel is drawn at dim.
    panel.paint(svgGenerator)

    import java.io.OutputStreamWriter;

    val useCSS = true; // we want to use CSS style attributes
    // This fixed temporary file in the working directory is overwritten on every call, so
    // concurrent calls overwrite each other's SVG.
    val fos = new FileOutputStream(new File(".graph-tmp.svg"));
    val out = new OutputStreamWriter(fos, "UTF-8");
    svgGenerator.stream(out, useCSS);
    out.close()

    // The transcoder reads the SVG back by URL, so the stream above must be written out before
    // transcoding.
    val svgUrl = new File(".graph-tmp.svg").toURL().toString()
    // Step 1: Define the transcoder input
    val inputSvgImage = new TranscoderInput(svgUrl);

    // Step 2: Define the PDF output
    val pdfOstream = new FileOutputStream(outPath);
    val outputPdfFile = new TranscoderOutput(pdfOstream);

    // Step 3: Convert SVG into PDF
    val transcoder = new PDFTranscoder()
    
    transcoder.transcode(inputSvgImage, outputPdfFile);

    // Step 4: Close and flush the stream
    pdfOstream.flush();
    pdfOstream.close();

  }
}
