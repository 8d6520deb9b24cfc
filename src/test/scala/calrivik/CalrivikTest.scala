/*
 * Parses sample command lines with a TestArgs definition, checking flag values, a boolean flag, a
 * default and a positional, and that a missing or surplus positional makes parseArgs return false.
 */
package calrivik

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class CalrivikTest {

  @Test def flagsTakeTheirValueAndPositionalsFillInOrder(): Unit = {
    val args = new TestArgs
    assertTrue(args.parseArgs(Array("-a", "33", "-debug", "graph.txt")))
    assertEquals(33, args.age.getVal)
    // size is not on the command line, so the test expects 42 for it.
    assertEquals(42, args.size.getVal)
    assertTrue(args.flag.getVal)
    assertEquals("graph.txt", args.file.getVal.getName)
  }

  @Test def missingPositionalOrUnknownExtraFails(): Unit = {
    assertFalse(new TestArgs().parseArgs(Array("-age", "5")))
    assertFalse(new TestArgs().parseArgs(Array("graph.txt", "other.txt")))
  }
}
