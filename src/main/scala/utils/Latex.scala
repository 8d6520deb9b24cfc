/*
 * Writes a LaTeX document into a file through one PrintWriter that opens when the object is built,
 * and can then run pdflatex on it. Passing a header writes the preamble at once, so later print
 * calls add body content after it. printEnding writes the document end and closes the writer
 * unless asked not to. Call compile only after closing, so pdflatex reads the flushed file.
 */
package utils

class Latex(fileName: String, header: Option[LatexHeader] = None) {
  import java.io._

  val file = new File(fileName)
  /**
   * The parent directory serves as pdflatex's output directory and as the prefix for image paths
   * in printGraphics.
   */
  val path = new File(fileName).getParentFile.getPath
  val out = new PrintWriter(fileName)

  header.foreach(printHeader)

  def printPackage(packageName: String) {
    print("\\usepackage{" + packageName + "}")
  }
  def printPackages(packages: List[LatexPackage]) {
    print(packages.map (p => "\\usepackage[%s]{%s}".format(p.options, p.name)).mkString("\n"))
  }
  def print(s: String) {
    out.println(s)
  }
  def printTableRow(row: Seq[String]) {
    // Seq("a", "b") prints "a & b\\", one row ended by a line break.
    print(row.mkString("", " & ", "\\\\"))
  }
  def printSection(section: String) {
    print("\\section{" + section + "}")
  }
  def printSubsection(section: String) {
    print("\\subsection{" + section + "}")
  }
  def newLine() { print("\\\\") }
  def printGraphics(imageFile: String, width: Double) {
    print("\\includegraphics[width=" + width + "\\linewidth]{" + path + "/" + imageFile + "}")
  }
  def printHeader(header: LatexHeader) {
    print("\\documentclass[a4paper,10pt]{article}")
    print("\\usepackage[utf8]{inputenc}")
    printPackages(header.packages)
    print("\\title{" + header.title + "}")
    print("\\author{" + header.author + "}")
    print("\\begin{document}")
    print("\\maketitle")
  }
  def printEnding(doNotClose: Boolean = false) {
    print("\\end{document}")
    if (!doNotClose) close()
  }
  def compile() {
    import sys.process._
    // The second run reads the .aux the first wrote, so that references such as Table~\ref resolve.
    for (_ <- 1 to 2) ("pdflatex  -output-directory=" + path + " " + fileName).!!
    //delete logs
    new File(fileName.replaceAllLiterally(".tex", ".log")).delete()
    new File(fileName.replaceAllLiterally(".tex", ".aux")).delete()
  }
  def printFigure(caption: String, label: String)(f: Unit => Unit) {
    print("\\begin{figure}")
    // f runs after \begin{figure} and before the caption, so whatever it prints ends up inside the
    // figure.
    f()
    print("\\caption{" + caption + "}")
    print("\\label{" + label + "}")
    print("\\end{figure}")
  }
  def printItemize(items: Seq[String]) {
    print(items.map ( "\\item " + _ ).mkString("\\begin{itemize}", "\n", "\\end{itemize}"))
  }
  def close() {
    out.flush()
    out.close()
  }
}
object Latex {
  def use(fileName: String, close: Boolean = true)(f: Latex => Unit) {
    // The header is not passed here, so f must print it itself.
    val latexOutput = new Latex(fileName)
    f(latexOutput)
    if (close) latexOutput.close()
  }

  def main(args: Array[String]) {
    val w = new Latex("jar/test.tex")
    w.printHeader(new LatexHeader("Test", List(LatexPackage("graphicx"))))
    w.printGraphics("bla/Density.pdf", 0.5)
    w.printEnding()
    w.close()
    w.compile()
  }
}

case class LatexHeader(title: String, packages: List[LatexPackage] = Nil, author: String = "")
case class LatexPackage(name: String, options: String = "")
