package tellaza

import algo.{GeneratorParameters, MicroProba}
import gui.components.SavableManager
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import tellaza.components.{CollapsablePanel, Parameters, RunPanel}

class PanelsTest {

  @Test def collapsedSectionStaysCollapsedAfterLoad(): Unit = {
    val section = new CollapsablePanel("Test section")
    section.setCollapsed(false)
    Thread.sleep(500)
    section.save()
    val reopened = new CollapsablePanel("Test section")
    reopened.load()
    assertFalse(reopened.componentPanel.isVisible)
    SavableManager.pref.remove("isCollapsed.Test section")
  }

  @Test def loadedParametersSetTheSeedThatRunReads(): Unit = {
    val micro = MicroProba(0.8, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1)
    Parameters.loadStaticFromParamters(GeneratorParameters(4242, 3, 100, 10, 0.1, 2, Array(7.0, 7.0), false, 3, 2, 500, 10, Option(micro)))
    assertEquals("4242", RunPanel.seedField.getText)
  }
}
