/*
 * A collapsible options panel decides which graph vertices the view draws, from an action choice
 * and one checkbox per vertex event property. Changing either control repaints the view, which
 * then calls isVertexDisplayed for each vertex. Checkbox states persist through save and load,
 * keyed by property name.
 */
package tellaza.components.graph

import java.awt.FlowLayout
import javax.swing.{JCheckBox, JComboBox, JLabel, JPanel}

import algo.Graph
import gui.components.{Savable, SavableManager}
import tellaza.components.CollapsablePanel
import utils.SwingEvents._

import scala.collection.mutable.HashMap

object SelectVerticesOption extends CollapsablePanel("Select Vertices") with Savable {
   val actions = new JComboBox(Array[Object]("Select", "Show", "Hide"))
   val actionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT))
   actionPanel.add(new JLabel("Action:"))
   actionPanel.add(actions)
   // The picks that "Select" made go when the action changes.
   actions.onAction(_ => { Option(GraphView.viewer).foreach(_.getPickedVertexState.clear()); GraphView.repaint() })
   addComponent(actionPanel)

   /**
    * Filled once for every property in VertexEvents.allProperties, so save and load always find a
    * box for each property.
    */
   val vertexEventsCheckBoxes = HashMap.empty[VertexEvent, JCheckBox]
   for (e <- VertexEvents.allProperties) {
      val checkBox = new JCheckBox(e.name)
      checkBox.onAction(_ => GraphView.repaint())
      vertexEventsCheckBoxes(e) = checkBox
      val checkBoxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT))
      checkBoxPanel.add(checkBox)
      addComponent(checkBoxPanel)
   }

   /**
    * A vertex is in the selection if any of its events has a ticked box; with no box ticked,
    * "Show" draws nothing.
    */
   def isVertexInSelection(v: Int, graph: Graph): Boolean = {
      for ((k,c) <- vertexEventsCheckBoxes) {
         if (c.isSelected && graph.vertexEvents(v).contains(k))
            return true
      }
      false
   }

   /**
     * Whether the view draws v: "Show" draws the selection, "Hide" every vertex but the selection,
     * and "Select" every vertex, picking those in the selection.
     */
   def isVertexDisplayed(v: Int, graph: Graph): Boolean = actions.getSelectedItem match {
      case "Show" => isVertexInSelection(v, graph)
      case "Hide" => !isVertexInSelection(v, graph)
      case _ =>
         // Picks or unpicks v on each call, so picks follow the current checkboxes after every
         // repaint.
         GraphView.viewer.getPickedVertexState.pick(v, isVertexInSelection(v, graph))
         true
   }

   override def save() = {
      super.save()
      for (e <- VertexEvents.allProperties) {
         SavableManager.save("selectedVertexProperty" + e.name, vertexEventsCheckBoxes(e).isSelected())
      }
   }

   override def load() = {
      super.load()
      for (e <- VertexEvents.allProperties) {
         // A property with no saved value loads as ticked.
         vertexEventsCheckBoxes(e).setSelected(SavableManager.load("selectedVertexProperty" + e.name, true))
      }

   }
}
