/*
 * Drives the Yifan Hu force layout by hand: resetPropertiesValues, then initAlgo, then one goAlgo
 * call per iteration. The tests check that linked nodes end up nearer than unlinked ones and that
 * a single edge shortens at every step.
 */
package layout.yifanHu

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class YifanHuLayoutTest {

  @Test def convergedLayoutBringsLinkedNodesCloser(): Unit = {
    // Two cliques of five nodes with no link between them.
    val graph = new Graph()
    val nodes = Array.fill(10)(new Node())
    nodes foreach graph.addNode
    // Pairs with i / 5 == j / 5 lie in the same half, 0-4 or 5-9, giving 10 edges per clique and
    // 20 in all.
    val linked = for (i <- 0 until 10; j <- i + 1 until 10 if i / 5 == j / 5) yield (i, j)
    for ((i, j) <- linked) graph.addEdge(nodes(i), nodes(j))

    val layout = new YifanHuLayout(0, 0, 0, 0, 0, 0, 0, false, new StepDisplacement(1f))
    layout.resetPropertiesValues(graph)
    layout.initAlgo(graph)
    var iterations = 0
    // Capped at 5000 iterations, so a layout that never converges fails the assertion below
    // instead of looping forever.
    while (!layout.isConverged && iterations < 5000) {
      layout.goAlgo(graph)
      iterations += 1
    }
    assertTrue(layout.isConverged)

    def meanDistance(pairs: Seq[(Int, Int)]) =
      pairs.map { case (i, j) => math.hypot(nodes(i).x - nodes(j).x, nodes(i).y - nodes(j).y) }.sum / pairs.size
    val unlinked = for (i <- 0 until 10; j <- i + 1 until 10 if i / 5 != j / 5) yield (i, j)
    assertTrue(meanDistance(linked) < meanDistance(unlinked))
  }

  @Test def everyIterationPullsTwoLinkedNodesCloser(): Unit = {
    val graph = new Graph()
    val (a, b) = (new Node(400, 0), new Node(500, 0))
    graph.addNode(a)
    graph.addNode(b)
    graph.addEdge(a, b)
    val layout = new YifanHuLayout(0, 0, 0, 0, 0, 0, 0, false, new StepDisplacement(1f))
    layout.resetPropertiesValues(graph)
    layout.initAlgo(graph)
    // Records b.x - a.x after each of three iterations, starting 100 apart; each gap must be
    // smaller than the one before.
    val gaps = for (_ <- 0 until 3) yield { layout.goAlgo(graph); b.x - a.x }
    assertTrue(gaps(1) < gaps(0) && gaps(2) < gaps(1), gaps.toString)
  }
}
