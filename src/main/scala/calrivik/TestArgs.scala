/*
 * Declares a sample argument set on the Calrivik base; main parses a fixed array against it,
 * printing the full help and exiting with -1 when parseArgs returns false, else printing the file
 * value.
 */
package calrivik

import calrivik.argtypes._

class TestArgs extends Calrivik {
  override val progName = "Calrivik.java"
  override val description = "A really cool test program with a description trying to be as long as possible..."

  val input = new StringArg("-input", List("-i", "-fl"), default = "Yeah man, that's so cool !!")
  val age = new IntArg("-age", List("-a"), "age of the captain", 10)
  val size = new IntArg("-size", List("-s"), "size", 42, metaVar="MYMETA")

  val file = new FileArg("file")
  
  val flag = new FlagArg("-debug")
}

object Bla {
  def main(args: Array[String]) {
    val test: TestArgs = new TestArgs
    
    // A single element holding the whole text, not three separate tokens.
    val argTest: Array[String] = Array("-debug -size2 0")
    if (!test.parseArgs(argTest)) {
      println(test.getFullHelpMessage())
      System.exit(-1)
    }
    println("-------------------------------")
    println(test.file.getVal)
    
  }
}
