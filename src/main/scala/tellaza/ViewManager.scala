/*
 * Hosts each registered panel as a dockable on a single split station, managed by a DockFrontend
 * with the Eclipse theme. The dock arrangement is saved to and restored from the file .layoutDyn
 * in the working directory. Savable components are registered separately: they are loaded after
 * the layout is read and saved after it is written.
 */
package tellaza

import scala.collection.mutable.ListBuffer

import bibliothek.extension.gui.dock.theme.EclipseTheme
import bibliothek.gui.DockFrontend
import bibliothek.gui.dock.{DefaultDockable, SplitDockStation}
import bibliothek.util.xml.{XElement, XIO}
import gui.components.Savable
import java.awt.Component
import java.io.{File, FileWriter, FileReader}

object ViewManager {
  var station = new SplitDockStation()
  var savableComponents = new ListBuffer[Savable]()
  val layoutFile = ".layoutDyn"

  var frontEnd = new DockFrontend()
  frontEnd.getController().setTheme(new EclipseTheme())
  frontEnd.addRoot("split", station)

  def registerPanel(component: Component, title: String, icon: Option[String] = None) {
    val dockable = new DefaultDockable()
    dockable.add(component)
    dockable.setTitleText(title)
    dockable.setTitleIcon(utils.Icon.get(icon.getOrElse("tux")))
    // The title is also the frontend key under which this dockable's placement is written and
    // restored.
    frontEnd.addDockable(title, dockable)
    station.drop(dockable)
  }

  def registerSavable(savable: Savable) = {
    savableComponents += savable
  }

  def loadLayout() {
    // With no saved layout file, the default drop placement stays, but savables still load.
    if (new File(layoutFile).exists()) {
      val reader = new FileReader(layoutFile)
      frontEnd.readXML(XIO.read(reader))
      reader.close()
    }
    savableComponents.foreach(_.load())
  }

  def saveLayout() {
    val xroot = new XElement("layoutDyn")
    frontEnd.writeXML(xroot)
    val fw = new FileWriter(layoutFile)
    fw.write(xroot.toString)
    fw.flush()
    fw.close()
    savableComponents.foreach(_.save())
  }
}
