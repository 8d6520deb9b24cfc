package calrivik.argtypes

/**
 *  Type of arguments that requires a bool
 *  @param name: the name of the argument
 *  @param names: an optional list of alternate names for that argument
 *  @param help: the help message to be displayed for that argument when help requested
 *  @param default: the default value to return if the argument is not set
 *  @param nbRequiredParams: number of required params for this argument
 *  @param nbOptionalParams: number of additional optional params for this argument
 *  @param metaVar: the meta variable which will be used to describe the required and optional params for this argument
 *  @param showDefault: whether the default value should be displayed in the help
 *  @param showParams: whether the parameters taken by the argument should be displayed in the argUsage
 */
class FlagArg(name: String,
              names: List[String] = List[String](),
              help: String = "",
              default: Boolean = false,
              choices: List[String] = List[String](),
              nbRequiredParams: Int = 0,
              nbOptionalParams: Int = 0,
              metaVar: String = "ARG",
              group: String = "",
              showDefault: Boolean = true,
              showParams: Boolean = true)
                extends ArgType(name, names, help, choices, nbRequiredParams, nbOptionalParams, metaVar, group, showDefault, showParams) {
  /**
   * Setting the flag flips the default rather than forcing true, so a flag with default true reads
   * false once given. Any values collected for it are ignored.
   */
  def getVal(): Boolean = if (isSet) !default else default
}
