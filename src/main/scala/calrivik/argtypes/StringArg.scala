package calrivik.argtypes

class StringArg (
    name: String,
    names: List[String] = Nil,
    help: String = "",
    default: String = "",
    choices: List[String] = Nil,
    nbRequiredParams: Int = 1,
    nbOptionalParams: Int = 0,
    metaVar: String = "ARG",
    group: String = "",
    showDefault: Boolean = true,
    showParams: Boolean = true
) extends ArgType(name, names, help, choices,
                  nbRequiredParams, nbOptionalParams,
                  metaVar, group, showDefault, showParams) {

  /**
   * Get the value contained by the argument (or the default one)
   *
   * @return value contained by the argument (or the default one)
   */
  def getVal(): String = {
    // The default is returned only when the argument is not set, even if it is empty.
    if (isSet)
      // Only the first parameter is returned.
      return params.head
    else
      return default
  }
}
