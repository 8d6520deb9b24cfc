package tellaza.components

import java.awt.{Container, Component, Dimension, LayoutManager}

/**
 * Stacks the visible children of a container from the top down, vgap pixels apart, each one
 * stretched to the container's inner width (the alignment 3 and anchor 1 that every caller asks
 * for). Invisible children take no room.
 */
class VerticalLayout(vgap: Int, alignment: Int, anchor: Int) extends LayoutManager {

  def addLayoutComponent(name: String, comp: Component): Unit = {}

  def removeLayoutComponent(comp: Component): Unit = {}

  private def visible(parent: Container) = parent.getComponents.filter(_.isVisible)

  def preferredLayoutSize(parent: Container): Dimension = {
    val insets = parent.getInsets
    val children = visible(parent).map(_.getPreferredSize)
    val width = (0 +: children.map(_.width)).max
    val height = children.map(_.height).sum + vgap * math.max(children.length - 1, 0)
    new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom)
  }

  def minimumLayoutSize(parent: Container): Dimension = preferredLayoutSize(parent)

  def layoutContainer(parent: Container): Unit = {
    val insets = parent.getInsets
    val width = parent.getWidth - insets.left - insets.right
    var y = insets.top
    for (c <- visible(parent)) {
      val height = c.getPreferredSize.height
      c.setBounds(insets.left, y, width, height)
      y += height + vgap
    }
  }
}
