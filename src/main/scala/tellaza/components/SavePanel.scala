/*
 * Builds a save control whose button opens a popup with a name field, a name-generator button,
 * three option checkboxes and a confirm button. Confirming writes the current graph under the
 * typed name, then any checked extras and the generator parameters under "out/<name>/", all read
 * from shared state in RunPanel, GraphView, Measures and Main. The generator button fills the name
 * field from the current generator's parameters.
 */
package tellaza.components

import java.awt.FlowLayout
import javax.swing.{JButton, JPanel, JTextField}

import algo.{GeneratorDyn, GeneratorParameters}
import com.alee.laf.button.WebButton
import com.alee.laf.checkbox.WebCheckBox
import com.alee.laf.label.WebLabel
import com.alee.managers.popup.{PopupWay, WebButtonPopup}
import tellaza.components.graph.GraphView
import utils.{Icon, PdfOutput}

class SavePanel extends JPanel(new FlowLayout(FlowLayout.LEFT)) {

  val saveButton = new JButton("Save", Icon.get("disk"))
  val saveOptionsButton = new WebButton("Save", Icon.get("disk"))
  val popup = new WebButtonPopup(saveOptionsButton, PopupWay.downLeft)
  val saveNamePanel = new JPanel(new FlowLayout(FlowLayout.LEFT))
  val saveName = new JTextField(20)
  val generateSaveName = new WebButton(Icon.get("arrow_rotate_clockwise"))
  saveNamePanel.add(new WebLabel("Name:"))
  saveNamePanel.add(saveName)
  saveNamePanel.add(generateSaveName)
  val saveImage = new WebCheckBox("Save the images")
  val saveMeasures = new WebCheckBox("Save the measures")
  val saveCommunityEvolution = new WebCheckBox("Save community dynamic")
  saveImage.setMargin(0, 5, 0, 0)
  saveMeasures.setMargin(0, 5, 0, 0)
  saveCommunityEvolution.setMargin(0, 5, 0, 0)
  val saveAction = new JPanel()
  saveAction.add(saveButton)
  val saveOptionsPanel = new JPanel(new VerticalLayout(5, 3, 1))
  saveOptionsPanel.add(saveNamePanel)
  saveOptionsPanel.add(saveImage)
  saveOptionsPanel.add(saveMeasures)
  saveOptionsPanel.add(saveCommunityEvolution)
  saveOptionsPanel.add(saveAction)
  popup.setContent(saveOptionsPanel)

  import utils.SwingEvents._

  // Saves the current graph, optionally its images, measure plots and community dynamics, and the
  // generator parameters
  saveButton.onAction(e => {
    val path = saveName.getText
    // An empty name skips all writing, and so does having no current generator; the popup still
    // closes below.
    if (!path.isEmpty) {
      RunPanel.currentGenerator.foreach((gen: GeneratorDyn) => {

        // Assumes a graph exists whenever a generator does, since get throws on an empty option.
        RunPanel.currentGraph.get.save(path)
        if(saveImage.isSelected) {
          GraphView.saveAsPdf(path)
        }
        if(saveMeasures.isSelected) {
          // Only Plot children are written; a plot labelled "degree" under name "run1" goes to
          // "out/run1/degree.pdf".
          Measures.plotsContainer.getComponents.collect { case p: Plot => p.outputPdf("out/" + path + "/" + p.label + ".pdf") }
        }
        if(saveCommunityEvolution.isSelected) {
          val communityDynamics = tellaza.Main.communityDynamicsScrollPane.getViewport.getView.asInstanceOf[JPanel]
          // Passes the panel's current on-screen size along with it.
          PdfOutput.createPdf(communityDynamics, "out/" + path + "/communityDynamics.pdf", Option(communityDynamics.getSize))
        }

        GeneratorParameters.read(gen).save("out/"+path+"/parameters")
      })
    }
    // Runs on every confirm, whether or not anything was saved.
    popup.hidePopup()
  })

  generateSaveName.onAction(e => {
    RunPanel.currentGenerator.foreach((gen: GeneratorDyn) => {
      // Does nothing when no generator is current.
      saveName.setText(GeneratorParameters.read(gen).toString)
    })
  })

  add(saveOptionsButton)
}
