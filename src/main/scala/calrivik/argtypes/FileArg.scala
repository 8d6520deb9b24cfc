package calrivik.argtypes

import java.io.File

/**
 *  Type of arguments that requires a File
 *  @param name: the name of the argument
 *  @param names: an optional list of alternate names for that argument
 *  @param help: the help message to be displayed for that argument when help requested
 *  @param default: the default value to return if the argument is not set
 *  @param metaVar: the meta variable which will be used to describe the required and optional params for this argument
 *  @param showDefault: whether the default value should be displayed in the help
 *  @param showParams: whether the parameters taken by the argument should be displayed in the argUsage
 */
class FileArg(name: String,
                     names: List[String] = List[String](),
                     help: String = "",
                     default: File = null,
                     choices: List[String] = List[String](),
                     metaVar: String = "ARG",
                     group: String = "",
                     showDefault: Boolean = true,
                     showParams: Boolean = true)
                extends ArgType(name, names, help, choices, 1, 0, metaVar, group, showDefault, showParams) {
  /**
   * The File is built from the path text alone, without checking that it exists. When unset and no
   * default is given, this returns null.
   */
  def getVal(): File = if (isSet) new File(params.head) else default
}
