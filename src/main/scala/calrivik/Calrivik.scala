/*
 * Collects ArgType values that a subclass exposes as fields, found by reflection. It then builds
 * usage and help text and parses command-line tokens into those values. getOptions fills the name
 * maps, the positional and flag lists, and the groups, and getUsage and parseArgs call it on first
 * use. parseArgs gives each token to the last flag seen until that flag takes no more params, then
 * to the next positional arg in declaration order.
 */
package calrivik

import calrivik.argtypes.ArgType
import scala.collection.mutable.{ ListBuffer, LinkedHashSet, LinkedHashMap }

class Calrivik {
  var args = LinkedHashMap[String, ArgType]()
  /**
   * Holds every name of non-positional args only, so in parseArgs only flags switch the current
   * arg.
   */
  var argsName = LinkedHashMap[String, ArgType]()
  var argsGroups = LinkedHashMap[String, ListBuffer[ArgType]]()

  var positionalArgs = ListBuffer[ArgType]()
  var nonPositionalArgs = ListBuffer[ArgType]()

  val description = ""
  val progName = ""

  var argsFound = false

  var lineSize = 80
  var leftMargin = 2
  var helpMargin = 25

  def getHelpMessage(): String = {
    var helpStr: String = ""
    for ((groupName, groupArgs) <- argsGroups) {
      helpStr += "\n"+groupName+":"+"\n"
      for (arg <- groupArgs) {
        val argNameHelp: String = " "*leftMargin + arg.allNames.mkString(",") + arg.getArgParams
        helpStr += argNameHelp 
        // Pads the name column out to helpMargin. For example, leftMargin 2 plus a 12-character
        // name is 14, so 11 spaces follow. A name reaching helpMargin columns moves its help to a
        // new indented line.
        helpStr += { if (argNameHelp.size+1 > helpMargin) "\n"+" "*helpMargin else " "*(helpMargin - argNameHelp.size) }
        helpStr += formatString(arg.help, "\n"+" "*helpMargin, lineSize-helpMargin) + "\n"
      }
    }
    return helpStr
  }

  def getUsage(): String = {
    if (!argsFound) {
      getOptions()
    }

    var usageStr = "usage: " + progName + " "
    val usageBeginLen = usageStr.size
    var curLineLen = usageBeginLen

    def addUsage(arg: ArgType): Unit = {
      val argUsage = arg.getArgUsage
      if (curLineLen+argUsage.size > lineSize) {
        usageStr += addNewLine(usageBeginLen)+argUsage
        curLineLen = usageBeginLen + argUsage.size
      }
      else {
        usageStr += argUsage
        curLineLen += argUsage.size
      }
    }

    for (arg <- nonPositionalArgs) {
      addUsage(arg)
    }

    // Positional args always start on their own line, aligned under the text after the usage
    // prefix.
    if (nonPositionalArgs.size > 0) {
      usageStr += addNewLine(usageBeginLen)
      curLineLen = usageBeginLen
    }

    for (arg <- positionalArgs) {
      addUsage(arg)
    }

    return usageStr
  }

  def getDescription(): String = {
    return formatString(description, "\n", lineSize)
  }

  /**
   * Wraps greedily on single spaces: a word starts a new line when it would push the count past
   * lineSize. Each word keeps a trailing space, which is counted.
   */
  def formatString(string: String, lineSeparator: String, lineSize: Int): String = {
    if (string.size == 0) return string
    var curLineLen = 0
    var formatedStr = ""
    for (word <- string.split(" ")) {
      if (curLineLen + word.size > lineSize) {
        formatedStr +=  lineSeparator
        curLineLen = 0
      }
      formatedStr += word + " "
      curLineLen += word.size+1
    }
    return formatedStr
  }

  def addNewLine(nbSpaces: Int): String = return "\n"+" "*nbSpaces

  def getFullHelpMessage(): String = {
    val listMessages = Array(getUsage(), getDescription(), getHelpMessage())
    // Drops empty sections, such as a blank description, so no extra blank lines appear.
    return listMessages.filter(_.size > 0).mkString("\n")
  }

  def getFieldOfType(): ListBuffer[ArgType] = {
    var allFields = ListBuffer[ArgType]()
    // Relies on Scala's public accessor named like each field. Fields without one, or holding
    // non-ArgType values, are skipped.
    for (field <- getClass.getDeclaredFields) {
      val getter = getClass.getMethods.find(_.getName == field.getName)
      if (getter != None) {
        getter.get.invoke(this) match {
          case curField: ArgType => allFields += curField
          case _ =>
        }
      }
    }
    return allFields
  }

  def getOptions(): Unit = {

    var allNames = LinkedHashSet[String]()

    for (arg <- getFieldOfType) {
      for (name <- arg.allNames) {

        // Names must be unique across all args, positional ones included.
        if (allNames contains name) {
          throw new Exception("Multiple arguments have name '" + name + "'")
        }

        if (!arg.isPositional) {
          argsName(name) = arg
        }

        allNames.add(name)

      }

      if (arg.isPositional) {
        positionalArgs += arg
      }
      else {
        nonPositionalArgs += arg
      }

      argsGroups.getOrElseUpdate(arg.group, ListBuffer[ArgType]()) += arg

      args(arg.name) = arg
    }

    // Guards against a second run appending every arg to the lists again.
    argsFound = true
  }

  def parseArgs(argValues: Array[String]): Boolean = {
    
    if (!argsFound) {
      getOptions()
    }

    var curArg: ArgType = null
    var lookForPositionalArg = true
    var positionalIdx = 0

    for (argValue <- argValues) {
      if (argsName contains argValue) {
        curArg = argsName(argValue)
        curArg.isSet = true
        lookForPositionalArg = false
      }
      else {
        // For example, if -n accepts one param and one positional arg exists, "-n 3 a.txt" gives 3
        // to -n, and a.txt falls through to the positional arg.
        if (!lookForPositionalArg) {
          if (curArg.canAddAnotherParam) {
            curArg.addParam(argValue)
          }
          else {
            lookForPositionalArg = true
          }
        }

        if (lookForPositionalArg) {
          if (positionalIdx >= positionalArgs.size) {
            Console.err.println("error: unable to use argument: " + argValue)
            return false
          }
          positionalArgs(positionalIdx).addParam(argValue)
          positionalArgs(positionalIdx).isSet = true
          positionalIdx += 1
        }
        
      }
    }

    // Required args must be set, and set args must have a valid number of params
    for ((argFlag, arg) <- args) {
      if (!arg.isSet && arg.isRequired) {
        Console.err.println("error: missing required arg " + arg.name)
        return false
      }
      else if (arg.isSet && !arg.hasValidNumberOfParams) {
        Console.err.println("error: missing params for "+arg.name)
        return false
      }
    }

    return true
  }
}
