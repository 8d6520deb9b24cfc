/*
 * Builds a single Swing panel of generator settings as SpinSlider fields, grouped into collapsible
 * sections for communities, attributes, edges, micro dynamics and macro dynamics. The object body
 * runs once on first access: it creates the fields, adds the sections top to bottom in the order
 * they appear, and then wires listeners that keep the representative count and k within bounds set
 * by the vertex count. setParametersEditable locks or unlocks the static fields.
 * loadStaticFromParamters copies a GeneratorParameters into those same fields and writes its seed
 * into RunPanel.
 */
package tellaza.components

import java.awt.BorderLayout
import javax.swing.{JPanel, JTextField}

import algo.GeneratorParameters
import com.alee.extended.label.WebHotkeyLabel
import gui.components._

object Parameters extends JPanel(new VerticalLayout(5, 3, 1)) {

  /**
   * Passing true makes the static fields non-editable and disables the average-degree switch;
   * passing false restores them. The dynamic-generation sliders and seedField are not touched
   * here.
   */
  def setParametersEditable(isSelected: Boolean): Unit = {
    kField.setEditable(!isSelected)
    nbVerticesField.setEditable(!isSelected)
    attributesParams.foreach(a => a.setEditable(!isSelected))
    nbAttributesField.setEditable(!isSelected)
    nbMaxInternalEdgesField.setEditable(!isSelected)
    nbMaxExternalEdgesField.setEditable(!isSelected)
    nbRepresententsField.setEditable(!isSelected)
    thetaField.setEditable(!isSelected)
    minimalTotalEdgesField.setEditable(!isSelected)
    closingTriangleField.setEditable(!isSelected)
    averageDegree.setEnabled(!isSelected)
  }

  /**
   * Fills the static fields from the given parameters. The closing-triangle slider is set to 0
   * rather than read from them, and the seed goes to RunPanel.seedField, not to this object's
   * seedField.
   */
  def loadStaticFromParamters(parameters: GeneratorParameters): Unit = {
    kField.setValue(parameters.k)
    nbVerticesField.setValue(parameters.nbVertices)
    // Each of the maxNbAttr sliders is paired with its index, so devs entries beyond that count
    // are ignored. Sliders past the end of devs are reset to 1.0; for example, with devs of length
    // 2, sliders 0 and 1 take devs(0) and devs(1), and sliders 2 to 99 take 1.0.
    attributesParams.zipWithIndex.foreach{case (a, i) =>
      if(i < parameters.devs.length)
        a.setValue(parameters.devs(i))
      else
        a.setValue(1.0)
    }
    nbAttributesField.setValue(parameters.nbAttributes)
    nbMaxInternalEdgesField.setValue(parameters.maxEdgesWithin)
    nbMaxExternalEdgesField.setValue(parameters.maxEdgesBetween)
    nbRepresententsField.setValue(parameters.nbRep)
    thetaField.setValue(parameters.theta)
    minimalTotalEdgesField.setValue(parameters.mte)
    closingTriangleField.setValue(0)
    averageDegree.setSelected(parameters.averageDegree)
    RunPanel.seedField.setText(parameters.seed.toString)
  }

  // ================ Static graph generation parameters ================

  val kField                    = new SpinSlider("K:", 1, 1000, 3,
    help = "Number of communities")

  /**
    * Descriptor for the general slider whose mapping function takes as entry a value between
    * 1 and 7 and turns it into the power of ten used as number of vertices.
    */
  val nbVerticesSliderDescriptor = new SliderDescriptor(1, 7, 1, 1,
    { e => math.pow(10, e) } )

  val nbVerticesField           = new SpinSlider("n:", 1, 1000000, 100,
    help = "Number of vertices")

  // list of standard deviations for each attribute in each community
  val maxNbAttr = 100
  /**
   * One slider per possible attribute is created up front, so nbAttributesField's maximum is tied
   * to this array size. A larger count would index past the array.
   */
  val attributesParams: Array[SpinSlider] = new Array[SpinSlider](maxNbAttr)
  for(i <- 0 until maxNbAttr) {
    // The label counts from 1 while the array index counts from 0, so slider i is shown as "Dev.
    // i+1". Each slider starts hidden.
    attributesParams(i) = new SpinSlider("Dev. " + (i + 1) + ":", 0, 1000, 7, 0.01,
      "Standard deviation value of the attribute "+(i+1))
    attributesParams(i).setVisible(false)
  }

  val nbAttributesField         = new SpinSlider("Nb. Attr.:", 1, maxNbAttr, 2,
    help = "Number of attributes")
  // Slider i is visible only while i is below the chosen attribute count. For example, a value of
  // 3 shows indices 0 to 2, labelled Dev. 1 to Dev. 3, and hides the rest.
  nbAttributesField.onChange(e => attributesParams.zipWithIndex.foreach{case (a, i) =>
    a.setVisible(i < nbAttributesField.value)
  })

  val nbMaxInternalEdgesField   = new SpinSlider("Edges Within:", 0, 1000, 3,
    help = "Number of edges added connecting vertices in the same community")

  val nbMaxExternalEdgesField   = new SpinSlider("Edges Between:", 0, 1000, 2,
    help = "Number of edges added connecting vertices in different communities")

  val nbRepresententsField      = new SpinSlider("Nb. Rep.:", 1, 100000, 10,
    help = "Number of representatives per community")

  val thetaField                = new SpinSlider("Theta:", 0, 1, 0.1, 0.1,
    "Probability for a vertex to be assigned to a random community")

  val minimalTotalEdgesField    = new SpinSlider("MTE:", 0, 100000, 500,
    help = "Minimum number of edges in the graph")

  val closingTriangleField      = new SpinSlider("Close triangle:", 0, 100, 50,
    help = "Probability to close a triangle when adding an edge")

  val seedField                 = new JTextField(12)

  // ================ Dynamic graph generation parameters ================

  val pMicroField               = new SpinSlider("Proba Micro:", 0, 1, 0.1, 0.1,
    "Probability to perform a micro update")
  val pAddVertexField           = new SpinSlider("Add Vertex:", 0, 1, 0.1, 0.1,
    "Ratio of vertices added")
  val pRemoveVertexField        = new SpinSlider("Remove Vertex:", 0, 1, 0.1, 0.1,
    "Ratio of vertices removed")
  val pUpdateAttributeField     = new SpinSlider("Update Attr.:", 0, 1, 0.1, 0.1,
    "Ratio of vertices having their attributes updated")
  val pAddBtwEdgeField          = new SpinSlider("Add Btw Edge:", 0, 1, 0.1, 0.1,
    "Ratio of between community edge added")
  val pRemoveBtwEdgeField       = new SpinSlider("Remove Btw Edge:", 0, 1, 0.1, 0.1,
    "Ratio of between community edge removed")
  val pAddWthEdgeField          = new SpinSlider("Add Wth Edge:", 0, 1, 0.1, 0.1,
    "Ratio of within community edge added")
  val pRemoveWthEdgeField       = new SpinSlider("Remove Wth Edge:", 0, 1, 0.1, 0.1,
    "Ratio of within community edge removed")
  val nbTimestampsField         = new SpinSlider("Timestamps:", 1, 1000, 10,
    help = "Number of timestamps")

  val pMergeField               = new SpinSlider("Proba Merge:", 0, 1, 0.1, 0.1,
    "Probability to merge two communities")
  val pSplitField               = new SpinSlider("Proba Split:", 0, 1, 0.1, 0.1,
    "Probability to split a community into two distinct communities")
  val pChangeField              = new SpinSlider("Proba Change:", 0, 1, 0.1, 0.1,
    "Probability to change the community of a set of vertices")

  /**
   * The switch's selection is filled from parameters.averageDegree and disabled together with the
   * static fields.
   */
  val averageDegree             = new RoundedSwitch

  // ================ Components organization ================

  val averageDegreePanel = new JPanel(new BorderLayout())
  // The label sits on the left and the switch on the right of one row, which is then added to the
  // edges section.
  averageDegreePanel.add(new WebHotkeyLabel("Average degree: "), BorderLayout.WEST)
  averageDegreePanel.add(averageDegree, BorderLayout.EAST)

  // Static panel
  val communitiesPanel = new CollapsablePanel("Communities")
  communitiesPanel.addComponent(kField)
  communitiesPanel.addComponent(nbVerticesField)
  communitiesPanel.addComponent(nbRepresententsField)
  communitiesPanel.addComponent(thetaField)
  // Sections are added in the order they should stack vertically in the outer VerticalLayout.
  add(communitiesPanel)

  val attributesPanel = new CollapsablePanel("Attributes")
  attributesPanel.addComponent(nbAttributesField)
  for (i <- 0 until maxNbAttr)
    attributesPanel.addComponent(attributesParams(i))
  // The first two sliders are shown by hand to match nbAttributesField's default of 2. The
  // visibility listener only runs on a change, so the default count would otherwise show no
  // sliders.
  attributesParams(0).setVisible(true)
  attributesParams(1).setVisible(true)
  add(attributesPanel)

  val edgesPanel = new CollapsablePanel("Edges")
  edgesPanel.addComponent(averageDegreePanel)
  edgesPanel.addComponent(nbMaxInternalEdgesField)
  edgesPanel.addComponent(nbMaxExternalEdgesField)
  edgesPanel.addComponent(closingTriangleField)
  edgesPanel.addComponent(minimalTotalEdgesField)
  add(edgesPanel)

  // Dynamic panel
  val microDynamicPanel = new CollapsablePanel("Micro Dynamic")
  microDynamicPanel.addComponent(pMicroField)
  microDynamicPanel.addComponent(pAddVertexField)
  microDynamicPanel.addComponent(pRemoveVertexField)
  microDynamicPanel.addComponent(pUpdateAttributeField)
  microDynamicPanel.addComponent(pAddBtwEdgeField)
  microDynamicPanel.addComponent(pRemoveBtwEdgeField)
  microDynamicPanel.addComponent(pAddWthEdgeField)
  microDynamicPanel.addComponent(pRemoveWthEdgeField)
  add(microDynamicPanel)

  val macroDynamicPanel = new CollapsablePanel("Macro Dynamic")
  macroDynamicPanel.addComponent(nbTimestampsField)
  macroDynamicPanel.addComponent(pMergeField)
  macroDynamicPanel.addComponent(pSplitField)
  macroDynamicPanel.addComponent(pChangeField)
  add(macroDynamicPanel)

  // ================ Components events ================

  nbRepresententsField.onChange(e =>
    nbRepresententsField.setValue(math.min(
      nbRepresententsField.value,
      math.ceil(nbVerticesField.value / kField.value)
    ))
  )

  // When k changes, the representative count is first capped at ceil(n / k), using the new k. k is
  // then capped at n. For example, with n=100 and representatives at 50, setting k to 4 lowers
  // representatives to 25.
  kField.onChange {e =>
    nbRepresententsField.setValue(math.min(
      nbRepresententsField.value,
      math.ceil(nbVerticesField.value / kField.value)
    ))
    // k can never exceed the number of vertices. For example, with n=5, setting k to 8 brings it
    // back to 5.
    kField.setValue(math.min(kField.value, nbVerticesField.value))
  }

  // A change in n applies the same two caps. For example, lowering n to 20 with k=4 and
  // representatives at 10 drops representatives to 5. Lowering n to 2 with k=3 also drops k to 2.
  nbVerticesField.onChange {e =>
    nbRepresententsField.setValue(math.min(
      nbRepresententsField.value,
      math.ceil(nbVerticesField.value / kField.value)
    ))
    // This runs after the representative cap, so that cap used the k value from before this clamp.
    kField.setValue(math.min(kField.value, nbVerticesField.value))
  }

}
