/*
 * Holds one command-line argument's names, help and parameter-count settings, collects its
 * parameter strings and renders its usage text. A name without a leading "-" makes it a required
 * positional. addParam fills params, and hasValidNumberOfParams and canAddAnotherParam compare its
 * size with the required plus optional counts, where Int.MaxValue means unbounded.
 */
package calrivik.argtypes

import scala.collection.mutable.ListBuffer

class ArgType(val name: String,
              var names: List[String] = Nil,
              var help: String = "",
              var choices: List[String] = Nil,
              var nbRequiredParams: Int = 1,
              var nbOptionalParams: Int = 0,
              var metaVar: String = "ARG",
              var group: String = "",
              var showDefault: Boolean = true,
              var showParams: Boolean = true) {
  // initializer
  var params = new ListBuffer[String]()
  var isSet = false
  var errorMessage = ""

  var isRequired = !name.startsWith("-")
  var isPositional = !name.startsWith("-")

  var allNames = name :: names

  // Positionals are forced to exactly one required parameter, whatever counts the constructor was
  // given.
  if (isPositional) { // set to 1 (positional only accept 1 param for now)
    nbRequiredParams = 1
    nbOptionalParams = 0
  }

  // set default group
  if (group == "") {
    group = if (isPositional) {
      "positional arguments"
    } else {
      "optional arguments"
    }
  }


  def getArgParams(): String = {
    if (showParams && (nbOptionalParams != 0 || nbRequiredParams != 0)) {
      var argsParam = ""
      if (nbRequiredParams == 1) {
        argsParam = metaVar
      } else {
        argsParam = (1 to nbRequiredParams).map(i => metaVar + i).mkString(",")
      }

      if (nbOptionalParams > 0) {
        if (nbRequiredParams == 0) {
          argsParam += "["
        } else {
          argsParam += "[,"
        }
      }

      if (nbOptionalParams == Int.MaxValue) {
        argsParam += metaVar + "]*"
      } else {
        if (nbOptionalParams == 1 && nbRequiredParams == 0) {
          argsParam = "[" + metaVar
        } else {
          // With one required, two optional and metaVar "ARG", the text grows to "ARG[,ARG2[,ARG3"
          // and the closing brackets below give " ARG[,ARG2[,ARG3]]".
          argsParam += (nbRequiredParams + 1 to nbOptionalParams + nbRequiredParams).map(i => metaVar + i).mkString("[,")
        }
        argsParam += "]" * nbOptionalParams
      }
      " " + argsParam
    } else {
      ""
    }
  }

  def getArgUsage(): String = {
    var argUsage = if (!isRequired) "[" else ""
    argUsage += name + getArgParams()
    // Each usage ends in a space so pieces can be joined, e.g. an optional "-v" with no params
    // gives "[-v] ".
    argUsage += (if (isRequired) " " else "] ")
    argUsage
  }

  def addParam(param: String): Unit = {
    params += param
  }

  def hasValidNumberOfParams(): Boolean = {
    if (params.size < nbRequiredParams)
      false
    else {
      if (nbOptionalParams == Int.MaxValue)
        true
      else
        params.size <= nbRequiredParams + nbOptionalParams 
    }
  }

  def canAddAnotherParam(): Boolean = {
    if (nbOptionalParams == Int.MaxValue)
      true
    else
        // Unlike the upper bound in hasValidNumberOfParams, this is strict, since it asks whether
        // one more would still fit.
        params.size < nbRequiredParams + nbOptionalParams 
  }

}
