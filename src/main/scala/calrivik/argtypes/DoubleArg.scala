package calrivik.argtypes

/**
 *  Type of arguments that requires a double
 *  @param name: the name of the argument
 *  @param names: an optional list of alternate names for that argument
 *  @param help: the help message to be displayed for that argument when help requested
 *  @param default: the default value to return if the argument is not set
 *  @param metaVar: the meta variable which will be used to describe the required and optional params for this argument
 *  @param showDefault: whether the default value should be displayed in the help
 *  @param showParams: whether the parameters taken by the argument should be displayed in the argUsage
 */
class DoubleArg(name: String,
                     names: List[String] = List[String](),
                     help: String = "",
                     default: Double = 0,
                     choices: List[String] = List[String](),
                     metaVar: String = "ARG",
                     group: String = "",
                     showDefault: Boolean = true,
                     showParams: Boolean = true)
                extends ArgType(name, names, help, choices, 1, 0, metaVar, group, showDefault, showParams) {
  /**
   * Only the first value is read. Text that does not parse as a double gives the default instead
   * of an error, so a typo cannot be told apart from an unset argument.
   */
  def getVal(): Double = {
    if (isSet) {
      try {
        params.head.toDouble
      } catch {
        case e: NumberFormatException => {
          default
        }
      }
    }
    else {
      default
    }
  }
}
