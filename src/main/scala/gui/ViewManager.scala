package gui

import java.awt.Component
import java.io.{FileReader, IOException, FileWriter, File}

import bibliothek.extension.gui.dock.theme.EclipseTheme
import bibliothek.gui.dock.SplitDockStation
import bibliothek.gui.dock.station.split.SplitDockGrid
import bibliothek.gui.{Dockable, DockFrontend}
import bibliothek.gui.dock.DefaultDockable
import bibliothek.util.xml.{XIO, XElement}
import gui.components.Savable
import utils.Icon
import scala.collection.mutable.ListBuffer
import scala.collection.JavaConversions._

/**
 * Manager for the view
 */
object ViewManager {

  /**
   * Root station (in the center of the layout)
   */
  var station = new SplitDockStation

  /**
   * Savable components (which should be included in a layout save)
   */
  var savableComponents = new ListBuffer[Savable]()

  // filename where the layout should be saved
  val layoutFile = ".layout"

  // the frontEnd that displays everything
  var frontEnd = new DockFrontend
  // The theme and root are set up once, when ViewManager is first accessed.
  frontEnd.getController.setTheme(new EclipseTheme)
  frontEnd.addRoot("split", station)

  /**
   * Add a panel to the main window
   * @param component Panel to display
   * @param title Title of the panel
   * @param icon Icon for the panel (by default tux)
   */
  def registerPanel(component: Component, title: String, icon: Option[String] = None): Unit = {

    // the panel will be encapsulated in a dockable
    val dockable = new DefaultDockable
    dockable.add(component)
    dockable.setTitleText(title)
    // Falls back to the "tux" icon when none is given.
    dockable.setTitleIcon(Icon.get(icon.getOrElse("tux")))

    // add this dockable to the frontend
    frontEnd.addDockable(title, dockable)

    // by default, drop the panel in the main station
    station.drop(dockable)
  }

  /**
   * Registers a panel as being savable, allowing it to be included when saving a layout
   * @param savable Panel to save
   */
  def registerSavable(savable: Savable) =
    // Components are loaded and saved in registration order.
    savableComponents += savable

  /**
   * Load the layout from the file on the disk
   */
  def loadLayout() = {

    // first load the default layout
    val grid = new SplitDockGrid
    // The default grid places the panels side by side, each 400 high: Parameters at x 0–280,
    // GraphLayout at 280–780 and Measures at 780–980, with Degree Distribution and Communities
    // stacked on Measures. The match has no default case, so a dockable with any other title
    // throws a MatchError.
    frontEnd.getDockables.foreach({
      d: Dockable => {
        d.getTitleText match {
          case "Parameters" => {
            grid.addDockable(0,0,280,400,d)
          }
          case "GraphLayout" => {
            grid.addDockable(280, 0, 500, 400, d)
          }
          case "Measures" | "Degree Distribution" | "Communities" => {
            grid.addDockable(780, 0, 200, 400, d)
          }
        }
      }
    })
    // The default tree is dropped before the file is read, so a saved layout overrides it and a
    // missing file keeps it.
    station.dropTree(grid.toTree())

    // load saved layout
    if(new File(layoutFile).exists()) {
      // The path is relative, so it resolves against the working directory.
      val reader = new FileReader(layoutFile)
      frontEnd.readXML(XIO.read(reader))
      reader.close()
    }

    // load saved data, if necessary
    savableComponents.foreach(_.load())
  }

  /**
   * Save the layout in a file on the disk, as well as the information for the savable components
   */
  def saveLayout() = {
    // The savable components are saved after this block even when writing the layout fails.
    try {
      // try to save the layout
      val xroot = new XElement("layout")
      frontEnd.writeXML(xroot)
      // FileWriter replaces any existing layout file.
      val fw = new FileWriter(layoutFile)
      fw.write(xroot.toString)
      fw.flush()
      fw.close()
    } catch {
      case iOException:IOException => {
        // in case of IO problems, indicate it
        println("Unable to save the layout. Check that the directory has write access")
      }
    }

    // save individual components
    savableComponents.foreach(_.save())
  }
}
