/*
 * Builds the Swing bar that starts and stops dynamic graph generation: a Generate/Stop button, a
 * seed field with its switch, and an options popup for starting from a saved dataset. Pressing the
 * button runs this same object on a new thread. run() reads the values from Parameters, builds a
 * MicroProba and a GeneratorDyn, may load a starting graph from out/<dataset>, generates, and
 * passes the result to every listener in Main.graphUpdateListeners. The seed and the two switches
 * are kept across sessions through load and save.
 */
package tellaza.components

import java.awt.BorderLayout
import java.awt.FlowLayout
import java.io.File
import javax.swing.DefaultComboBoxModel
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.SpinnerNumberModel

import algo.DynamicGraph
import algo.GeneratorDyn
import algo.GeneratorParameters
import algo.Graph
import algo.GraphBuilder
import algo.MicroProba
import com.alee.laf.button.WebButton
import com.alee.laf.combobox.WebComboBox
import com.alee.laf.spinner.WebSpinner
import com.alee.managers.popup.PopupWay
import com.alee.managers.popup.WebButtonPopup
import gui.components.RoundedSwitch
import gui.components.Savable
import gui.components.SavableManager
import tellaza.Main
import utils.Icon
import utils.SwingEvents.convertToActionable
import utils.Timer
import scala.util.Try
import java.util.Vector

/**
 * One shared object is at once the panel, the thread body and the saved state, so curThread must
 * guard against two runs sharing these fields.
 */
object RunPanel extends JPanel(new BorderLayout) with Runnable with Savable {

  val seedField = new JTextField(12)

  var runButton = new WebButton("Generate", Icon.get("resultset_next"))
  var runOptions = new WebButton("Options", Icon.get("cog"))
  
  val useSeed = new RoundedSwitch()
  // The field can be typed in only while the switch is on, matching run(), which reads the field
  // only in that case.
  useSeed.onAction { e =>
    seedField.setEditable(useSeed.isSelected())
    seedField.setEnabled(useSeed.isSelected())
  }

  val popup = new WebButtonPopup(runOptions, PopupWay.downRight)
  
  val runOptionsPanel = new JPanel(new VerticalLayout(0, 3, 1))
  popup.setContent(runOptionsPanel)

  // Starting graph panel 
  val isLoadGraphPanel = new JPanel(new FlowLayout(FlowLayout.LEFT))
  isLoadGraphPanel.add(new JLabel("Load existing graph"))
  val isLoadGraph = new RoundedSwitch
  isLoadGraphPanel.add(isLoadGraph)

  isLoadGraph.setSelected(false)
  
  /**
   * The range starts as 1..1; picking a dataset raises the maximum to its timestamp count.
   */
  val timestampSpinnerModel = new SpinnerNumberModel(1, 1, 1, 1)
  val timestampSpinner = new WebSpinner(timestampSpinnerModel)
  timestampSpinner.setVisible(false)
  
  val timestampPanel = new JPanel(new FlowLayout(FlowLayout.LEFT))
  timestampPanel.add(new JLabel("Starting timestamp: "))
  timestampPanel.add(timestampSpinner)
  
  val comboBoxModel = new DefaultComboBoxModel[String](new Vector[String]())
  val datasetListComboBox = new WebComboBox(comboBoxModel)
  val datasetLoadPanel = new JPanel(new FlowLayout(FlowLayout.LEFT))
  datasetLoadPanel.add(new JLabel("Dataset:"))
  datasetLoadPanel.add(datasetListComboBox, BorderLayout.CENTER)
  
  runOptionsPanel.add(isLoadGraphPanel)
  runOptionsPanel.add(datasetLoadPanel)
  runOptionsPanel.add(timestampPanel)
     
  isLoadGraph.onAction { e =>
    val isSelected = isLoadGraph.isSelected()
    datasetLoadPanel.setVisible(isSelected)
    timestampSpinner.setVisible(isSelected)
    Parameters.setParametersEditable(isSelected)
    if (isSelected) {
      
      // The list is rebuilt each time the switch turns on, so new directories show up. When out/
      // is missing, listFiles gives null and the list stays empty. For example, directories
      // modified at 100 and 200 are listed as the 200 one first.
      comboBoxModel.removeAllElements()
      // Dataset directories, most recently modified first
      Option(new File("out/").listFiles()).getOrElse(Array.empty[File]).filter { x => x.isDirectory() }
      .map { a => (a.getName(), a.lastModified()) }
      .sortBy(_._2)
      .reverse
      .map(_._1)
      .foreach { n => comboBoxModel.addElement(n) }
    }
    // Panels just changed visibility, so the popup is resized to fit them.
    popup.updateBounds()
  }
  
  datasetListComboBox.onAction { e =>
    // With an empty list there is no selected item to read, so the handler does nothing.
    if (datasetListComboBox.getItemCount > 0 ) {
      val dataset = datasetListComboBox.getSelectedItem.toString()
      val parameters = GeneratorParameters.read("out/" + dataset + "/parameters")
      Parameters.loadStaticFromParamters(parameters)
      // Spinner value n later selects file t(n-1), so 1..nbTimestamps covers t0 through the last
      // saved graph.
      timestampSpinnerModel.setMaximum(parameters.nbTimestamps)
      timestampSpinnerModel.setValue(1)
    }
  }

  val leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT))
  leftPanel.add(runOptions)
  leftPanel.add(runButton)
  leftPanel.add(new JLabel("Seed:"))
  leftPanel.add(seedField)
  leftPanel.add(useSeed)
  
  add(leftPanel, BorderLayout.WEST)
  add(new SavePanel, BorderLayout.EAST)

  var curThread: Option[Thread] = None
  runButton.onAction { e =>
    // The button toggles: a live thread is stopped and the progress bar is shown as full;
    // otherwise a new thread starts. A stopped run never reaches its own reset, so the button is
    // reset here.
    val shouldStop = curThread.isDefined && curThread.get.isAlive()
    if (shouldStop) {
      runButton.setIcon(Icon.get("resultset_next"))
      runButton.setText("Run")
      ProgressBar.progressAction.setText("")
      ProgressBar.timestamp.setText("Generation Stopped")
      ProgressBar.progressBar.setIndeterminate(false)
      ProgressBar.progressBar.setMaximum(1)
      ProgressBar.progressBar.setValue(1)
      
      curThread.foreach { th => th.stop() }
      
    } else {
      runButton.setIcon(Icon.get("cross"))
      runButton.setText("Stop")
      // The thread runs RunPanel.run().
      curThread = Option(new Thread(RunPanel))
      curThread.get.start()
    }
  }

  /**
   * Set only at the end of a finished run, so a stopped run leaves the previous result in place.
   */
  var currentGenerator: Option[GeneratorDyn] = None
  var currentGraph: Option[DynamicGraph] = None
  
  override def run() {
    // A seed is passed only when the switch is on and the field holds a whole number. Otherwise the
    // generator gets None, and the field then shows the seed it drew.
    val seed = if (useSeed.isSelected()) {
      Try(seedField.getText().toLong).toOption
    } else {
      None
    }
    
    // Only the first nbAttributes entries are used; with nbAttributes 2 and four rows, the last
    // two are ignored.
    val devs = Parameters.attributesParams.take(Parameters.nbAttributesField.value toInt).map { x => x.value }

    val pMicro = Parameters.pMicroField.value
    val pAddVertex = Parameters.pAddVertexField.value
    val pRemoveVertex = Parameters.pRemoveVertexField.value
    val pUpdateAttribute = Parameters.pUpdateAttributeField.value

    val pAddBtwEdge = Parameters.pAddBtwEdgeField.value
    val pRemoveBtwEdge = Parameters.pRemoveBtwEdgeField.value

    val pAddWthEdge = Parameters.pAddWthEdgeField.value
    val pRemoveWthEdge = Parameters.pRemoveWthEdgeField.value

    val pMerge = Parameters.pMergeField.value
    val pSplit = Parameters.pSplitField.value
    val pChange = Parameters.pChangeField.value

    // Arguments are positional: the Wth edge pair comes before the Btw pair, and removal before
    // addition in each.
    val microProba = new MicroProba(pMicro, pAddVertex, pRemoveVertex, pUpdateAttribute, pRemoveWthEdge, pAddWthEdge, pRemoveBtwEdge, pAddBtwEdge, pMerge, pSplit, pChange)
    ProgressBar.generateNewGraph(Parameters.nbTimestampsField.value toInt)
    
    val gen = new GeneratorDyn(
      Parameters.kField.value toInt,
      Parameters.nbVerticesField.value toInt,
      devs,
      Parameters.thetaField.value,
      Parameters.nbRepresententsField.value toInt,
      Parameters.nbMaxInternalEdgesField.value toInt,
      Parameters.nbMaxExternalEdgesField.value toInt,
      Parameters.minimalTotalEdgesField.value toInt,
      microProba,
      Parameters.nbTimestampsField.value toInt,
      seed,
      Parameters.averageDegree.isSelected(),
      Parameters.closingTriangleField.value / 100)

    Timer.printTimers()

    // Shows the seed actually used, so switching the seed on later repeats this run.
    seedField.setText(gen.selectedSeed toString)
    
    var startingGraph: Option[Graph] = None
    if (isLoadGraph.isSelected()) {
      // For example, dataset "d" with spinner value 3 reads out/d/t2.graph.
      val graphPath = "out/" + datasetListComboBox.getSelectedItem.toString() + "/t" + (timestampSpinnerModel.getValue.toString().toInt - 1) + ".graph" 
      startingGraph = Option(GraphBuilder.readGraph2(graphPath, Parameters.nbRepresententsField.value toInt))
    }
    // Without a loaded graph the generator gets None.
    val dynamicGraph = gen.generateDynamicGraph(startingGraph)
    ProgressBar.startTask("Updating the GUI...")
    // Every listener gets the same graph object.
    Main.graphUpdateListeners.foreach { l =>
      l.graphUpdated(dynamicGraph)
    }
    ProgressBar.allDone()
    // Restores the button only after a normal finish; the stop path does its own restore.
    runButton.setIcon(Icon.get("resultset_next"))
    runButton.setText("Generate")

    currentGenerator = Option(gen)
    currentGraph = Option(dynamicGraph)
  }
  
  /**
   * Defaults when nothing was saved: seed "1", both switches on.
   */
  def load() {
    seedField.setText(SavableManager.load("seed", "1"))
    useSeed.setSelected(SavableManager.load("useSeed", true))
    Parameters.averageDegree.setSelected(SavableManager.load("averageDegree", true))
  }

  /**
   * Uses the same three keys that load reads.
   */
  def save() {
    SavableManager.save("seed", seedField.getText())
    SavableManager.save("useSeed", useSeed.isSelected())
    SavableManager.save("averageDegree", Parameters.averageDegree.isSelected())
  }
}
