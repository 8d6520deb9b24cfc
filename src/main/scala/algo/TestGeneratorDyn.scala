/*
 * Builds a seeded dynamic graph of 100 vertices over 10 timestamps, then walks its snapshots.
 */
package algo

object TestGeneratorDyn {

  def main(args: Array[String]): Unit = {
    val microProba: MicroProba = new MicroProba(1, 0.5,0.5,0.3, 0.1, 0.4, 0.1, 0.3, 0.3, 0.3, 0)
    // The fixed seed replaces the nanoTime default.
    val gen: GeneratorDyn = new GeneratorDyn(
      3,
      100,
      Array(7,7),
      0.0,
      10,
      5,
      1,
      0,
      microProba,
      10,
      Option(1383108564395373L),
      false,
      0
    )

    var g = gen.generateDynamicGraph()

    var nbAdd = 0
    g.graphs.foreach(gr => {
    })

  }

}
