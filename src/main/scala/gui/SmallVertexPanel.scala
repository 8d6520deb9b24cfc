package gui

import java.awt.Color
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.RenderingHints
import javax.swing.JPanel

class SmallVertexPanel(color: Color) extends JPanel {

  /**
    * Draws the vertex as a small filled circle with a black outline, using anti-aliasing.
    */
  override def paint(g: Graphics): Unit = {
    val g2d = g.asInstanceOf[Graphics2D]
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
    g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY)
    g2d.setColor(color)
    // The fill comes before the outline so the black edge stays visible; drawOval spans 10 pixels,
    // one more than the fill.
    g2d.fillOval(0, 0, 9, 9)
    g2d.setColor(Color.black)
    g2d.drawOval(0, 0, 9, 9)
  }
}
