package gui.panels

import com.alee.extended.statusbar.{WebStatusBar, WebMemoryBar}
import tellaza.components.ProgressBar

/**
 * The ends of the status bar contain memory usage and progress.
 */
object StatusBar extends WebStatusBar {
  val memoryBar = new WebMemoryBar
  memoryBar.setShowMaximumMemory(true)
  // Width is read after enabling the maximum display, then padded by 20 pixels.
  memoryBar.setPreferredWidth(memoryBar.getPreferredSize.width + 20)
  add(memoryBar, "END")
  
  add(ProgressBar, "START")
}
