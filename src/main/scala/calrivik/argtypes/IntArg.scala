package calrivik.argtypes

class IntArg (
    name: String,
    names: List[String] = Nil,
    help: String = "",
    default: Int = 0,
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
    def getVal(): Int = {
        // When the argument is not set, the default is returned without looking at params.
        if (isSet) {
            try {
                // Only the first parameter is read; any further parameters are not used here.
                return params.head.toInt
            }
            catch {
                // Text that is not an integer or is outside the Int range gives the default
                // instead of an error.
                case e: NumberFormatException => return default
            }
        }
        else
            return default
    }
}
