/*
 * Runs the application's main window: main installs the WebLookAndFeel, then builds the frame on
 * the Swing event thread. createAndShowGUI places the ViewManager station and status bar,
 * registers five panels with ViewManager, then restores the saved layout and SavableManager state.
 * The frame's own position and size are stored and restored under four keys through save and load.
 * Closing the window calls exit, which writes the layout and state back before ending the process.
 */
package gui

import java.awt.{Container, BorderLayout}
import java.awt.event.{WindowEvent, WindowAdapter}
import javax.swing.{JDialog, JFrame, SwingUtilities}
import com.alee.laf.WebLookAndFeel
import gui.components.{DegreeDistribution, SavableManager, Savable}
import gui.graph.GraphLayoutPanel
import gui.panels.StatusBar
import utils.Icon

object Main extends JFrame with Savable{
  def main(args: Array[String]) {
      WebLookAndFeel.install()
      SwingUtilities.invokeLater(new Runnable {
        def run() {
          // The decoration flags are set before createAndShowGUI, so windows built after this
          // point use the look and feel's decorated frames.
          JFrame.setDefaultLookAndFeelDecorated(true)
          JDialog.setDefaultLookAndFeelDecorated(true)
          createAndShowGUI()
        }
      })
  }
  var measuresView: MeasurePanel = _
  var degreeDistribution = new DegreeDistribution
  val communitiesInformationPanel = new CommunitiesInformationPanel

  def save(): Unit ={
    SavableManager.save("frameWidth", getWidth)
    SavableManager.save("frameHeight", getHeight)
    SavableManager.save("frameX", getX)
    SavableManager.save("frameY", getY)
  }
  def load(): Unit ={
    // With no stored values, the frame is placed at (0, 0) and sized 800 by 600.
    setLocation(SavableManager.load("frameX", 0), SavableManager.load("frameY", 0))
    setSize(SavableManager.load("frameWidth", 800), SavableManager.load("frameHeight", 600))
  }

  setIconImage(Icon.get("favicon").getImage)

  def createAndShowGUI() {
    setLayout(new BorderLayout())
    setTitle("Graph Generator")
    measuresView = new MeasurePanel

    addWindowListener(new WindowAdapter {
      // Routing window closing through exit means saving happens on every close.
      override def windowClosing(e: WindowEvent): Unit = exit()
    })
    setVisible(true)

    val rootPanel: Container = getContentPane
    rootPanel.setLayout(new BorderLayout)
    rootPanel.add(ViewManager.station, BorderLayout.CENTER)
    rootPanel.add(StatusBar, BorderLayout.SOUTH)

    ViewManager.registerPanel(RunPanel.topPanel, "Parameters", Option("wrench"))
    ViewManager.registerPanel(measuresView, "Measures", Option("control_equalizer"))
    ViewManager.registerPanel(GraphLayoutPanel, "GraphLayout", Option("chart_organisation"))
    ViewManager.registerPanel(degreeDistribution, "Degree Distribution", Option("chart_curve"))
    ViewManager.registerPanel(communitiesInformationPanel, "Communities", Option("control_equalizer"))

    // This runs after all panels are registered, so the restored layout can place them.
    ViewManager.loadLayout()
    SavableManager.loadAll()
  }

  def exit(): Unit ={
    // Saving must come before System.exit(0), which stops the JVM so no later line runs.
    SavableManager.saveAll()
    ViewManager.saveLayout()
    System.exit(0)
  }
}
