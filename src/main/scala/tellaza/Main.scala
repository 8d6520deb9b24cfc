package tellaza

import java.awt.event.{WindowAdapter, WindowEvent}
import java.awt.{BorderLayout, Color, Container}

import _root_.gui.components.{Savable, SavableManager}
import _root_.gui.panels.StatusBar
import com.alee.laf.WebLookAndFeel
import tellaza.components.{CommunityDynamics, HandScrollListener, Measures, Parameters, RunPanel}
import tellaza.components.graph.GraphPanel
import tellaza.components.listeners.{GraphUpdateListener, TimestampUpdateListener}
import javax.swing._
import utils.Icon

import scala.collection.mutable.ArrayBuffer

/**
 * Main class. Run this object.
 */
object Main extends JFrame with Savable {
  // Set the icon image of the main frame with the favicon
  setIconImage(Icon.get("favicon").getImage)

  /**
   * Creates and shows the GUI
   */
  def createAndShowGUI(): Unit = {
    // Main frame
    setLayout(new BorderLayout())
    setTitle("Dynamic Graph Generator")
    // Handle closing of the frame
    addWindowListener(new WindowAdapter {
      // JFrame's default close operation only hides the window, so without this listener the JVM
      // would keep running and nothing would be saved.
      override def windowClosing(e: WindowEvent): Unit = exit()
    })
    setVisible(true)
    // Root panel
    val rootPanel: Container = getContentPane
    rootPanel.setLayout(new BorderLayout())
    // Root panel components
    rootPanel.add(ViewManager.station, BorderLayout.CENTER)
    // Add status bar
    rootPanel.add(StatusBar, BorderLayout.SOUTH)
    // Add run panel
    rootPanel.add(RunPanel, BorderLayout.NORTH)

    // Add graph panel
    ViewManager.registerPanel(GraphPanel, "Graph", Option("chart_organisation"))

    // Create community dynamics panel with scroll bars
    val communityDynamics = new CommunityDynamics()
    val communityDynamicsScrollPane = new JScrollPane(communityDynamics)
    // The field stays null until createAndShowGUI has run.
    this.communityDynamicsScrollPane = communityDynamicsScrollPane
    // Enable dragging with mouse on community dynamics panel to navigate
    val scrollListener = new HandScrollListener()
    // Both registrations are needed: drag events arrive only through the motion listener, presses
    // and releases only through the mouse listener.
    communityDynamics.addMouseMotionListener(scrollListener)
    communityDynamics.addMouseListener(scrollListener)
    // Add community dynamics panel
    ViewManager.registerPanel(communityDynamicsScrollPane, "Community Dynamics", Option("control_equalizer"))

    // Add parameter panel
    ViewManager.registerPanel(new JScrollPane(Parameters), "Parameters", Option("wrench"))
    // Add measures panel
    ViewManager.registerPanel(Measures, "Measures", Option("chart_curve"))

    // Load view positions
    ViewManager.loadLayout()

    // Load all savable attributes
    SavableManager.loadAll()
  }

  /**
   * Entry point
   * @param args command line arguments
   */
  def main(args: Array[String]): Unit = {
    // Install the WebLaF look and feel
    WebLookAndFeel.install()
    // Swing components must be built on the event dispatch thread, so the GUI is created here
    // rather than on the main thread.
    SwingUtilities.invokeLater(new Runnable() {
      def run(): Unit = {
        // Enable custom tooltip background color
        UIManager.put("ToolTip.background", Color.black)
        // Enable custom window decorations
        JFrame.setDefaultLookAndFeelDecorated(true)
        // These settings only affect frames and dialogs created after this call.
        JDialog.setDefaultLookAndFeelDecorated(true)
        createAndShowGUI()
      }
    })
  }

  /**
   * Holds any register graph update listener
   */
  val graphUpdateListeners: ArrayBuffer[GraphUpdateListener] = new ArrayBuffer[GraphUpdateListener]()

  /**
   * Holds any registered timestamp update listener
   */
  val timestampUpdateListeners: ArrayBuffer[TimestampUpdateListener] = new ArrayBuffer[TimestampUpdateListener]()

  /**
   * Add an element to the graph update listener list
   * @param e the GraphUpdateListener to be add
   */
  def addGraphUpdateListeners(e: GraphUpdateListener): Unit = graphUpdateListeners.append(e)

  /**
   * Add an element to the timestamp update listener list
   * @param e the TimestampUpdateListener to be add
   */
  def addTimestampUpdateListeners(e: TimestampUpdateListener): Unit = timestampUpdateListeners.append(e)

  /**
   * Save some frame attributes
   */
  override def save(): Unit = {
    // Keys written here must match the ones read in load.
    SavableManager.save("frameWidth", getWidth)
    SavableManager.save("frameHeight", getHeight)
    SavableManager.save("frameX", getX)
    SavableManager.save("frameY", getY)
  }

  /**
   * Load some frame attributes
   */
  override def load(): Unit = {
    // The second argument of each load is the fallback. The keys must match those written in save.
    setLocation(SavableManager.load[Int]("frameX", 0), SavableManager.load[Int]("frameY", 0))
    setSize(SavableManager.load[Int]("frameWidth", 800), SavableManager.load[Int]("frameHeight", 600))
  }

  /**
   * Save state and exit the program
   */
  def exit(): Unit = {
    // Export configuration
    SavableManager.saveAll()
    // Save view layout
    ViewManager.saveLayout()
    // Close program
    System.exit(0)
  }

  /**
   * Null until createAndShowGUI assigns the community dynamics scroll pane.
   */
  var communityDynamicsScrollPane: JScrollPane = _
}
