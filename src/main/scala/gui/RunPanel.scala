/*
 * Builds the Swing parameter panel for a community-structured, attributed graph generator and runs
 * generation on a worker thread started by the Run button. Change handlers on the spin sliders
 * keep K, vertex count and representatives consistent. run() reads the fields, builds a
 * Generator1, then on the Swing event thread pushes the result into the graph view, the layout
 * list, the measures, the degree distribution and the communities panel. The object is both the
 * worker's Runnable and a Savable that persists only the seed text and the seed switch.
 */
package gui

import java.awt.FlowLayout
import javax.swing._

import algo.{Output, Generator1}
import com.alee.laf.button.WebButton
import gui.components._
import gui.graph.{GraphLayouts, GraphOptions, GraphView}
import tellaza.components.ProgressBar
import scala.collection.mutable
import scala.util.Try
import utils.SwingEvents._
import utils.Icon

object RunPanel extends Savable with Runnable {

  val parameterPanel = new JPanel
  parameterPanel.setLayout(new BoxLayout(parameterPanel, BoxLayout.Y_AXIS))

  val kField = new SpinSlider("K:", 1, 1000, 3, help="Number of communities")

  /**
   * The mapping turns a slider step into a power of ten, so steps 1 to 7 give 10 up to 1e7; step 3
   * gives 1000.
   */
  val nbVerticesSliderDescriptor = SliderDescriptor(min=1, max=7, default=1, step=1, sliderMapping={ e:Int => math.pow(10, e) })

  val nbVerticesField = new SpinSlider("n:", 1, 1e6, 100, help="Number of vertices")

  val maxNbAttr = 100
  /**
   * All 100 deviation sliders are created and added up front but hidden, so changing the attribute
   * count only toggles visibility.
   */
  val  attributesParams = new Array[SpinSlider](maxNbAttr)
  for (i <- 0 until maxNbAttr) {
    attributesParams(i) = new SpinSlider("Dev. " + (i + 1) + ":", 0, 1000, 7, step = 0.01, help="Standard deviation value of the attribute " + (i + 1))
    attributesParams(i).setVisible(false)
  }

  val nbAttributesField = new SpinSlider("Nb. Attr.:", 1, maxNbAttr, 2, help="Number of attributes")
  nbAttributesField.onChange {
    // Shows exactly the first value sliders: a value of 3 shows indices 0, 1 and 2 and hides the
    // rest.
    _ => for ((a, i) <- attributesParams.zipWithIndex) {
      a setVisible (i < nbAttributesField.value)
    }
  }
  val nbMaxInternalEdgesField = new SpinSlider("Edges Within:", 0, 1000, 3, help="Maximum number of edges added connecting a newly inserted vertex to vertices in the same community")
  val nbMaxExternalEdgesField = new SpinSlider("Edges Between:", 0, 1000, 2, help="Maximum number of edges added connecting a newly inserted vertex to vertices in different communities")
  val nbRepresententsField    = new SpinSlider("Nb. Rep.:", 1, 100000, 10, help="Number of representatives per community")
  val thetaField              = new SpinSlider("Theta:", 0, 100, 10, help="Probability for a vertex to be assigned to a random community")
  val minimalTotalEdgesField  = new SpinSlider("MTE:", 0, 100000, 500, help="Minimum number of edges in the graph")
  val seedField = new JTextField(12)
  var runButton = new WebButton("Run", Icon.get("resultset_next"))

  nbRepresententsField.onChange {
    // Caps representatives per community at the ceiling of n divided by K; with n = 100 and K = 4,
    // a value of 50 is clamped to 25.
    _ => nbRepresententsField setValue math.min(nbRepresententsField.value, math.ceil(nbVerticesField.value / kField.value))
  }

  kField.onChange {
    _ =>
      // Representatives are clamped with the current K before K itself is capped at n.
      nbRepresententsField setValue math.min(nbRepresententsField.value, math.ceil(nbVerticesField.value / kField.value))
      kField setValue math.min(kField.value, nbVerticesField.value)
  }

  nbVerticesField.onChange {
    _ =>
      nbRepresententsField setValue math.min(nbRepresententsField.value, math.ceil(nbVerticesField.value / kField.value))
      kField setValue math.min(kField.value, nbVerticesField.value)
  }

  val useSeed = new RoundedSwitch
  /**
   * gen holds the most recent generator and is what the save button writes; curThread is the
   * worker of the latest run.
   */
  var gen:Generator1 = _
  var curThread:Option[Thread] = None

  runButton.onAction { _ =>
    // The button toggles: while a worker is alive it restores the Run look, shows a full progress
    // bar labelled stopped, then halts the worker with Thread.stop.
    val shouldStop = curThread.isDefined && curThread.get.isAlive
    if (shouldStop) {
      runButton.setIcon(Icon.get("resultset_next"))
      runButton.setText("Run")
      ProgressBar.progressAction setText ""
      ProgressBar.timestamp setText "Generation Stopped"
      ProgressBar.progressBar setIndeterminate false
      ProgressBar.progressBar setMaximum 1
      ProgressBar.progressBar setValue 1
      curThread.foreach(th => th.stop())
    } else {
      runButton setIcon Icon.get("cross")
      runButton setText "Stop"
      // A fresh Thread is built on each run because a Java Thread cannot be started twice;
      // RunPanel itself supplies run().
      curThread = Option(new Thread(RunPanel))
      curThread.get.start()
    }
  }

  val saveButton = new JButton(Icon.get("disk"))
  saveButton onAction { _ =>
    val fileChooser = new JFileChooser
    fileChooser setCurrentDirectory new java.io.File("")
    var ret = fileChooser showSaveDialog Main
    if(ret == JFileChooser.APPROVE_OPTION) {
      var out = new Output(gen)
      val path = fileChooser.getSelectedFile
      // The suffix is appended to the chosen path, so picking "out" writes "out.graph" from the
      // last generated graph.
      out outputCSV (path + ".graph")
    }
  }

  val runPanel = new JPanel(new FlowLayout(FlowLayout.LEFT))
  runPanel add runButton
  runPanel add seedField
  runPanel add useSeed
  runPanel add saveButton

  useSeed onAction { _ =>
    // The seed field is only editable and enabled while the switch is on.
    seedField setEditable useSeed.isSelected
    seedField setEnabled useSeed.isSelected
  }

  parameterPanel add runPanel

  parameterPanel add new TitledSeparator("Communities")
  parameterPanel add kField
  parameterPanel add nbVerticesField
  parameterPanel add nbRepresententsField
  parameterPanel add thetaField
  parameterPanel add new TitledSeparator("Attributes")
  parameterPanel add nbAttributesField
  for (i <- 0 until maxNbAttr) parameterPanel add attributesParams(i)
  // Matches the default attribute count of 2, since the change handler has not fired yet.
  attributesParams(0).setVisible(true)
  attributesParams(1).setVisible(true)
  parameterPanel add new TitledSeparator("Edges")
  parameterPanel add nbMaxInternalEdgesField
  parameterPanel add nbMaxExternalEdgesField
  parameterPanel add minimalTotalEdgesField

  val topPanel = new JPanel(new java.awt.BorderLayout)
  topPanel add(parameterPanel, java.awt.BorderLayout.NORTH)



  def run() {
    // The seed is used only when the switch is on and the text is a whole number. Otherwise the
    // generator draws one, which is written back to the field below.
    val seed = if (useSeed.isSelected) {
      Try(seedField.getText.toLong).toOption
    } else {
      None
    }
    // Only the visible sliders count: the first nbAttributesField values in order.
    val devs =  attributesParams take nbAttributesField.value.toInt map { _.value }
    // Theta is entered as a percentage, so 10 becomes 0.1; triangle closing is fixed at 0.
    gen = new Generator1(
             k                  = kField.value toInt,
             nbVertices         = nbVerticesField.value toInt,
             dev                = devs,
             theta              = thetaField.value / 100,
             nbRep              = nbRepresententsField.value toInt,
             maxInternalEdges   = nbMaxInternalEdgesField.value toInt,
             maxExternalEdges   = nbMaxExternalEdgesField.value toInt,
             minimumTotalEdges  = minimalTotalEdgesField.value toInt,
             seed               = seed,
             probaCloseTriangle = 0.0)

    // The panels are Swing components, so they are updated on the event thread; run() returns once
    // they are.
    SwingUtilities.invokeAndWait(new Runnable { def run() {
      ProgressBar.startTask("Updating GUI")
      GraphView.setGraph(gen)
      GraphView.repaint()
      // Writes back the seed actually used, so a drawn seed can be reused later.
      seedField setText gen.selectedSeed.toString
      GraphOptions.layouts removeAllItems()
      // The XY plot layout is offered only when there are at least two attributes; every other
      // layout is always listed.
      for (l <- GraphLayouts.allLayouts if (l != GraphLayouts.plotXY && devs.length < 2) || devs.length >= 2) {
        GraphOptions.layouts.asInstanceOf[javax.swing.JComboBox[Object]] addItem l
      }

      val degDistMap = mutable.HashMap[Int,Int]()
      // Builds a degree histogram from neighbour counts: three vertices with 2 neighbours give the
      // entry 2 -> 3.
      for (v1 <- 0 until gen.nbVertices) {
        val size = gen.graph.graph(v1).size
        degDistMap(size) = degDistMap.getOrElse(size, 0) + 1
      }

      // measures related updates
      GraphView.setGraph (gen)
      Main.measuresView setGenerator gen
      // Full measures are computed only for graphs of at most 500 vertices; larger graphs get a
      // reset and the fast subset.
      if (gen.nbVertices <= 500) {
        Main.measuresView.updateMeasures()
      } else {
        Main.measuresView.resetMeasures()
        Main.measuresView.updateFastMeasures()
      }
      // Entries are sorted by degree before display.
      Main.degreeDistribution.setDistribution(degDistMap.toArray.sortBy(_._1), Option(gen))
      Main.communitiesInformationPanel setGenerator gen
      ProgressBar allDone()
      // Restores the Run look once the GUI is updated, matching the state set on stop.
      runButton setIcon Icon.get("resultset_next")
      runButton setText "Run"
    }})
  }

  def load() {
    // With nothing saved, the seed is "1" and the switch is on.
    seedField.setText(SavableManager.load("seed", "1"))
    useSeed.setSelected(SavableManager.load("useSeed", true))
  }

  def save() {
    SavableManager.save("seed",    seedField.getText)
    SavableManager.save("useSeed", useSeed.isSelected)
  }
}
