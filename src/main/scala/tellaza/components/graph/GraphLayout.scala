package tellaza.components.graph

import edu.uci.ics.jung.algorithms.layout.{FRLayout, Layout}
import edu.uci.ics.jung.graph.Graph

/**
 * A layout choice that can be displayed by the viewer and for which parameters can be set.
 *
 * @param label the display name of the layout
 * @param layoutClass the class of the layout. Must have a constructor that takes a graph as sole parameter.
 */
case class GraphLayout(label: String, layoutClass: Class[_]) {
  /** The layout instance, created lazily */
  var instance: Option[Layout[Int,Int]] = None

  /**
   * Indicates to this GraphLayout instance that the graph has been updated and that its layout instance is no longer
   * adequate
   */
  def setGraphUpdated(): Unit = {
    // The next getInstance call rebuilds the layout against the new graph.
    instance = None
  }

  /**
   * Returns the instance of this layout.
   *
   * If the layout has not yet been created, it is done through the graph constructor of `layoutClass`.
   *
   * @return the layout instance
   */
  def getInstance(): Layout[Int,Int] = {
    // The instance is built at most once per graph, so choosing a layout again keeps its state.
    instance = instance orElse {
      // The constructor parameter type must be exactly Graph, otherwise a NoSuchMethodException is
      // thrown.
      val constructor = layoutClass.getDeclaredConstructor(classOf[Graph[Int,Int]])
      val l = constructor.newInstance(GraphView.jungGraph).asInstanceOf[Layout[Int,Int]]
      l match {
        case fr: FRLayout[_, _] =>
          fr.setAttractionMultiplier(0.08)
          fr.setRepulsionMultiplier(0.30)
        case _ => {}
      }
      Option(l)
    }
    instance.get
  }

  /**
   * The combo box shows this label.
   */
  override def toString: String =
    label
}
