package tellaza.components

import java.awt._
import java.awt.event.MouseEvent
import java.awt.event.MouseAdapter
import javax.swing._
import tellaza.Main
import tellaza.components.listeners.GraphUpdateListener
import algo.{Graph, DynamicGraph}
import scala.collection.mutable
import utils.SwingEvents._
import utils.Colors

/**
* A panel displaying the evolution of the community structure over time.
*/
class CommunityDynamics extends JPanel with GraphUpdateListener {

  val padding = 60
  val minNodeSize = 20
  val maxNodeSize = 50
  val minVerticalspacingBetweenNodes = 80
  val paddingTop = 40
  val paddingBottom = 40

  // Informations about the selected community
  var selectedCommunity:Option[(Int, Graph, Int, Int, Int)] = None

  var requiredWidth = 1024
  var requiredHeight = 1024

  def getDimension() = {
    new Dimension(requiredWidth, requiredHeight)
  }

  override def getPreferredSize() = getDimension()

  this.onMove({ (e:MouseEvent) =>
    val px = e.getX()
    val py = e.getY()
    // A point matches when it lies inside the circle, within half the diameter w of its center.
    // HashSet order decides which of several overlapping matches is picked.
    selectedCommunity = communitiesLocation.find({ case(cIdx, graph, x, y, w) =>
      val dx = px-x
      val dy = py-y
      val dist = math.sqrt(dx * dx + dy * dy)

      dist < w / 2.0
    })

    selectedCommunity.foreach { c =>
      val (cIdx, graph, _, _, _) = c
      println(c._1)
      println("Nb vertices added: " + graph.microCommunitiesUpdates(cIdx).nbVerticesAdded)
      println("Nb vertices removed: " + graph.microCommunitiesUpdates(cIdx).nbVerticesRemoved)
    }

    repaint()
  })

  // Locations of the communities on the screen. Needed for interactive access.
  // (c,g,x,y,w) = (Community index, graph, center x, center y, width)
  val communitiesLocation = mutable.HashSet[(Int, Graph, Int, Int, Int)]()
  var g = new DynamicGraph()
  var maxNbCommunities = 0
  var largestCommunitySize = 0
  var smallestCommunitySize = 0

  override def graphUpdated(g: DynamicGraph) {
    this.g = g
    // Flooring at 2 keeps maxNbCommunities-1 at least 1, so the division in getY never divides by
    // zero. max and min throw on an empty collection, so g.graphs and their partitions must not
    // all be empty.
    maxNbCommunities = math.max(2, g.graphs.map(_.partition.size).max)
    largestCommunitySize = g.graphs.flatMap(_.partition.values.map(_.size)).max
    smallestCommunitySize = g.graphs.flatMap(_.partition.values.map(_.size)).min

    // For 3 communities: 3*50 + 2*80 + 40 + 40 = 390.
    requiredHeight = maxNbCommunities * maxNodeSize + (maxNbCommunities-1) * minVerticalspacingBetweenNodes + paddingTop + paddingBottom
    this.repaint()
  }

  /**
  * Width of a community (=diameter of the corresponding circle) on the screen.
  */
  def getCommunityWidth(size: Int) = {
    // Linear map of size onto [minNodeSize, maxNodeSize]. With sizes ranging from 2 to 12, size 7
    // gives 20 + 30*5/10 = 35; when every community has the same size, each gets minNodeSize.
    minNodeSize+(maxNodeSize-minNodeSize).toDouble * (size-smallestCommunitySize) / math.max(1, largestCommunitySize-smallestCommunitySize)
  }

  /**
  * Horizontal coordinate on the screen for placing elements at time "t".
  */
  def getX(t: Int) = {
    // t=0 maps to padding and the last timestamp to getWidth-padding. With width 1024 and 5
    // timestamps, t=2 gives 60 + 904*0.5 = 512. A single timestamp stays at padding.
    padding + (getWidth-2*padding)*(t.toDouble / math.max(1, g.nbTimestamps-1))
  }

  def getY(pos: Int, nbCom: Int) = {
    val h = getHeight()-2*padding-paddingBottom
    // Integer division. For getHeight 390: h = 390-120-40 = 230, and with maxNbCommunities 3,
    // ySpacing is 115.
    val ySpacing = h / (maxNbCommunities-1)
    // The offset centers a column with fewer communities. With nbCom 1 and the numbers above, pos
    // 0 gives 0 + 60 + 230/2 = 175.
    pos*ySpacing + padding + (h-(nbCom-1)*ySpacing)/2
  }

  /**
  * Draws a box listing the given measures below the point (px, y).
  */
  def drawInformations(g: Graphics2D, measures: mutable.HashMap[String, Double], px: Int, y: Int, nodeDiameter: Int) {
    val columnPadding = 20
    val rowPadding = 5
    val topBottomPadding = 10
    val measuresArray = measures.toArray
    val font = g.getFont
    val fontMetric = g.getFontMetrics
    val maxNbRows = 5

    val nbRows = math.min(maxNbRows, measuresArray.length)

    // Compute the required height
    val height = nbRows * (font.getSize+rowPadding) + topBottomPadding*2

    // Compute the required width
    var width = 0
    // Measures split into columns of at most 5. Seven measures give columns of 5 and 2.
    var columnWidths = (for(column <- measuresArray.grouped(maxNbRows)) yield {
      var columnMaxWidth = 0
      for((measureName, measureValue) <- column) {
        val valStr = if(measureValue == math.floor(measureValue)) measureValue.toInt.toString else f"$measureValue%.3f"
        columnMaxWidth = math.max(columnMaxWidth, fontMetric.stringWidth(measureName+": "+valStr))
      }
      width += columnMaxWidth + columnPadding
      columnMaxWidth
    }).toArray

    val py = y + nodeDiameter + 5

    // Keeps the box 20px from both edges. If the box is wider than getWidth-40, the right bound
    // wins.
    val topX = math.min(math.max(20, px-width/2), getWidth()-20-width)
    val topY = py

    val triangleWidth = (width * 0.1).toInt
    val triangleHeight = triangleWidth/2

    // The black round rectangle
    val prevColor = g.getColor()
    g.setColor(Color.black)
    g.fillRoundRect(topX, py, width, height, 10, 10)

    val pyt = py + (height - triangleWidth)/2
    val shapeTopBottomX = Array(px-triangleWidth/2,px,px+triangleWidth/2)
    val shapeLeftX = Array(px,px-triangleHeight,px)
    val shapeRightX = Array(px,px+triangleHeight,px)

    val shapeBottomY = Array(py+height,py+height+triangleHeight,py+height)
    val shapeTopY = Array(py,py-triangleHeight,py)
    val shapeLeftRightY = Array(pyt,pyt-triangleHeight/2,pyt)

    // Pointer triangle above the box, with its apex triangleHeight above py.
    g.fillPolygon(shapeTopBottomX, shapeTopY, 3)

    g.setColor(Color.white)
    var curX = topX+10
    for(
      (column, i) <- measuresArray.grouped(maxNbRows).zipWithIndex
    ) {
      if(i != 0) {
        curX += columnWidths(i-1) + columnPadding
      }
      var curY = topY+topBottomPadding + font.getSize
      for((measureName, measureValue) <- column) {
        val valStr = if(measureValue == math.floor(measureValue)) measureValue.toInt.toString else f"$measureValue%.3f"
        g.drawString(measureName+": "+valStr, curX, curY)
        curY += font.getSize + rowPadding
      }
    }

    g.setColor(prevColor)
  }

  /**
  * Draws text horizontally centered on x, just below y
  */
  def centerText(g: Graphics2D, t: String, x: Int, y: Int, boxed: Boolean = false) {
    val w = g.getFontMetrics().stringWidth(t)
    val h = g.getFontMetrics().getHeight()
    val padding = 3
    val px = x-w/2
    if(boxed) {
      g.setColor(Color.white)
      g.fillRoundRect(px-padding, y+padding, w+2*padding-1, h+padding-3, 4,4)
      g.setColor(Color.darkGray)
      g.drawRoundRect(px-padding, y+padding, w+2*padding-1, h+padding-3, 4,4)
    }
    // The baseline at y+h puts the text just below y.
    g.drawString(t, px, y+h)
  }

  def getXYAlongLine(x1:Int, y1:Int, x2:Int, y2:Int, ratio:Double) = {
    ((x1 + (x2-x1) * ratio).toInt, (y1 + (y2-y1) * ratio).toInt)
  }

  override def paint(graphics: Graphics) {
    val g2d = graphics.asInstanceOf[Graphics2D]
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
    g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY)

    // Init
    val boldFont = g2d.getFont().deriveFont(Font.BOLD)
    val stdFont = g2d.getFont()
    g2d.setColor(Color.white)
    // super.paint is not called, so the background must be filled here.
    g2d.fillRect(0, 0, this.getWidth, this.getHeight)
    // Clearing on each paint keeps hit-testing in step with the layout drawn last.
    communitiesLocation.clear()
    g2d.setColor(Color.black)

    // Draw communities
    for(
      (graph, t) <- g.graphs.zipWithIndex
    ) {
      val xt = getX(t).toInt
      centerText(g2d, s"t${t+1}", xt, 10, false);

      // For each community in each graph
      for(((cIdx, com), pos) <- graph.partition.zipWithIndex) {
        val width = getCommunityWidth(com.size).toInt
        val yt = getY(pos, graph.partition.size)
        val xc2 = (xt-width/2)
        val yc2 = (yt-width/2)

        // Draw edges to next time point
        g2d.setStroke(new BasicStroke(2))
        // The last timestamp has no next graph, so g.graphs(t+1) would be out of range.
        if(t != g.nbTimestamps-1) {
          val nextPartitions = g.graphs(t+1).partition

          for(
            ((nextCIdx,comNext), posNext) <- nextPartitions.zipWithIndex
          ) {
            // Links are drawn only between communities sharing vertices, labelled with the shared
            // count.
            val nbCommonVertices = (com intersect comNext).size
            if(nbCommonVertices != 0) {
              val xt2 = getX(t+1).toInt
              val yt2 = getY(posNext, nextPartitions.size)

              // Line
              g2d.drawLine(xt, yt, xt2, yt2)

              // Label
              val (xl, yl) = getXYAlongLine(xt, yt, xt2, yt2, 3.0/7)

              // Labels use a 1px stroke. The 2px stroke is restored for the remaining links.
              g2d.setStroke(new BasicStroke(1))
              centerText(g2d, nbCommonVertices.toString(), xl, yl-10, true);
              g2d.setStroke(new BasicStroke(2))
            }
          }
        }

        val curColor = g.communityColors(cIdx)

        // Main circle
        g2d.setColor(curColor)
        g2d.fillOval(xc2.toInt, yc2.toInt, width, width)

        // Circle
        g2d.setColor(Color.black)
        g2d.drawOval(xc2.toInt, yc2.toInt, width, width)

        // Save coordinates for interactive access of micro-communities
        communitiesLocation.add((cIdx, graph, (xc2+width/2).toInt, (yc2+width/2).toInt, width))

        // Label
        g2d.setStroke(new BasicStroke(1))
        centerText(g2d, com.size.toString(), xt, yc2.toInt+width, true)

        // Write community index
        g2d.setColor(Colors.getTextColor(curColor))
        g2d.setFont(boldFont)
        centerText(g2d, cIdx.toString(), xt, yt-10, false);
        g2d.setFont(stdFont)

        g2d.setColor(Color.black)
      }
    }

    if(selectedCommunity.isDefined) {
      val (cIdx,graph,xc,yc,wc) = selectedCommunity.get
      val updates = graph.microCommunitiesUpdates(cIdx)
      drawInformations(g2d, mutable.HashMap[String, Double]("Size"->graph.partition(cIdx).size,
        "Vertices added"->updates.nbVerticesAdded, "Vertices removed"->updates.nbVerticesRemoved,
        "Attributes updated"->updates.nbAttrUpdated, "Within edges added"->updates.nbWithinEdgesAdded,
        "Within edges removed"->updates.nbWithinEdgesRemoved), xc, yc, wc);
    }
  }

}

class HandScrollListener extends MouseAdapter {

  val pp = new Point()

  override def mouseDragged(e: MouseEvent) {
    val vport = Main.communityDynamicsScrollPane.getViewport()

    // Get the current mouse position.
    val cp = e.getPoint()

    // Determine how much the mouse moved since the initial press.
    val vp = vport.getViewPosition()
    // pp is in component coordinates, so it stays on the grabbed content point while the view
    // moves. Dragging right scrolls the view left.
    vp.translate(pp.x-cp.x, pp.y-cp.y)

    // Scroll the area in the viewport, never past its top-left corner.
    vp.setLocation(math.max(0, vp.x), math.max(0, vp.y))
    vport.setViewPosition(vp)
  }

  override def mousePressed(e: MouseEvent) {
    pp.setLocation(e.getPoint())
  }
}
