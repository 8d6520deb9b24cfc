/*
 * Draws a horizontal separator with a bold title. A short gradient stub is on the left, then the
 * title, then a line that fades out toward the right edge, all painted at a fixed baseline by an
 * inner panel.
 */
package gui.components

import java.awt.Graphics
import javax.swing.JPanel
import java.awt.Color
import java.awt.Font
import java.awt.GradientPaint
import java.awt.RenderingHints
import java.awt.Graphics2D
import java.awt.BasicStroke
import java.awt.Dimension
import java.awt.BorderLayout

class TitledSeparator(title: String) extends JPanel(new BorderLayout) {

  class Painter() extends JPanel() {
    val baseColor = new Color(65, 65, 65);
    val lightColor = new Color(237, 237, 237);
    val leftWidth = 5
    
    override def paint(g: Graphics) {
      val g2d = g.asInstanceOf[Graphics2D];

      g2d.setRenderingHint(
        RenderingHints.KEY_TEXT_ANTIALIASING,
        RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);

      val f = g2d.getFont().deriveFont(Font.BOLD, 14f);
      g2d.setFont(f);
      g2d.setStroke(new BasicStroke(1.0f))
      val titleWidth = g2d.getFontMetrics(f).stringWidth(title);

      val h = 17;

      // The stub runs from x=5 to x=10 and fades from light to dark.
      g2d.setPaint(new GradientPaint(0f, 0f, lightColor, 5 + leftWidth, 0f, baseColor));
      g2d.drawLine(5, h, 5 + leftWidth, h);

      g2d.setColor(baseColor);
      // The text starts at x=15, and its baseline is 5 pixels below the line.
      g2d.drawString(title, 10 + leftWidth, h + 5);

      // With a title 60 pixels wide, the line starts at x=80 and the gradient darkens from x=85,
      // then fades to light at the width minus 5.
      g2d.setPaint(new GradientPaint(25 + titleWidth, 0f, baseColor, getWidth - 5, 0f, lightColor));
      g2d.drawLine(leftWidth + 15 + titleWidth, h, getWidth - 5, h);
    }

    /**
     * The panel asks for a height of 30 and a width of 0, and the BorderLayout centre stretches it
     * across.
     */
    override def getPreferredSize() = new Dimension(0, 30);

  }

  add(new Painter, BorderLayout.CENTER);
}
