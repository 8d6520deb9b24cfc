/*
 * Runs the iterative Yifan Hu force-directed layout. initAlgo resets the energy and the step. Each
 * goAlgo call then sums Barnes-Hut electrical repulsion over a quad tree and spring attraction
 * along edges into each node's layoutData. It scales those forces, moves the nodes through the
 * Displacement strategy and cools the step. Each call's energy is kept as energy0 for the next,
 * and isConverged is set once the relative energy change falls below convergenceThreshold.
 */
package layout.yifanHu

import utils.Timer

class YifanHuLayout(var optimalDistance: Float, //Initial optimal distance between nodes(K)
                    var relativeStrength: Float, //Relative strength compared to spring/electric ratio(C)
                    var initialStep: Float, //Initial step size(t)
                    var stepRatio: Float, //Step ratio(delta)
                    var quadTreeMaxLevel: Int, //Maximum level of the quad tree structure
                    var barnesHutTheta: Float, //Theta value for the Barnes Hut Optimization
                    var convergenceThreshold: Float, //Convergence threshold
                    var adaptiveCooling: Boolean, //Adaptive cooling
                    var displacement: Displacement //Displacement strategy used to move nodes
                   ) {

  var progress = 0f //Progress counter for adaptive cooling scheme
  var step = 0f //Step for adaptive cooling scheme
  var energy0 = 0d //Previous energy
  var energy = 0d //Energy
  var isConverged = false //Boolean that tells if the algorithm converged

  def postAlgo() = {
    updateStep()

    // This is a relative change: energy0 100 and energy 99.995 give 5e-5, which is below the
    // default 1e-4. If energy is 0, the quotient is NaN or infinite and the test fails.
    if (Math.abs((energy - energy0) / energy) < convergenceThreshold)
      isConverged = true
  }

  def getDisplacement(): Displacement = {
    displacement.setStep(step)
    displacement
  }

  def updateStep() = {
    if (adaptiveCooling) {
      // Five drops in a row grow the step by dividing by stepRatio (20 / 0.95 ≈ 21.05). Any rise
      // or tie resets progress and shrinks the step (20 * 0.95 = 19).
      if (energy < energy0) {
        this.progress += 1
        if (progress >= 5) {
          progress = 0
          step = step / stepRatio
        }
      } else {
        progress = 0
        step = step * stepRatio
      }
    } else {
      step = step * stepRatio
    }
  }

  def initAlgo(graph: Graph) = {
    // Starting at Float.MaxValue makes the first goAlgo's energy0 huge, so the first updateStep
    // almost surely sees a drop.
    energy = Float.MaxValue
    progress = 0
    isConverged = false
    step = this.initialStep
  }

  def goAlgo(graph: Graph) = {

    // Forces are summed anew on each iteration: moveNode leaves the node's position in layoutData.
    for (n <- graph.nodes) {
      n.layoutData = new ForceVector()
    }

    Timer.startTimer("build quad tree")
    val tree: QuadTree = QuadTreeBuilder.buildTree(graph, quadTreeMaxLevel)
    Timer.stopTimer("build quad tree")


    val barnes: BarnesHut = new BarnesHut(new ElectricalForce(relativeStrength, optimalDistance), barnesHutTheta)

    Timer.startTimer("init nodes")
    graph.nodes.foreach(node => {
      val layoutData = node.layoutData

      val f = barnes.calculateForce(node, tree)
      layoutData.add(f)
    })
    Timer.stopTimer("init nodes")

    Timer.startTimer("init edges")
    //init edges
    graph.edges.foreach(e => {
      if (!e.source.equals(e.target)) {
        val n1: Node = e.source
        val n2: Node = e.target

        val f1 = n1.layoutData
        val f2 = n2.layoutData

        val f = new SpringForce(optimalDistance).calculateForce(n1, n2)

        // The forces are equal and opposite: the source takes the spring vector pointing toward
        // the target, and the target takes its negation.
        f1.add(f)
        f2.subtract(f)
      }
    })

    Timer.stopTimer("init edges")

    Timer.startTimer("energy and max force")
    //calculate energy
    energy0 = energy
    energy = 0
    // Because maxForce starts at 1, forces are only ever scaled down. A largest norm of 40 divides
    // every force by 40, while a largest norm of 0.5 leaves them as they are.
    var maxForce = 1d
    graph.nodes.foreach(n => {
      val force = n.layoutData
      energy += force.getNorm()
      maxForce = Math.max(maxForce, force.getNorm())
    })
    Timer.stopTimer("energy and max force")

    Timer.startTimer("displacement")
    //move
    graph.nodes.foreach(n => {
      val force = n.layoutData
      force.multiply((1d / maxForce).toFloat)
      // getDisplacement pushes the current step into the strategy before each move.
      getDisplacement.moveNode(n, force)
    })
    Timer.stopTimer("displacement")


    postAlgo()
  }

  def resetPropertiesValues(graph: Graph) = {
    stepRatio = 0.95f
    relativeStrength = 0.2f
    if (graph == null) {
      optimalDistance = 100.0f
    } else {
      // K is C^(1/3) times the average edge length: with C 0.2 and an average of 50, K ≈ 29.2 and
      // initialStep ≈ 5.85.
      optimalDistance = Math.pow(relativeStrength, 1.0f / 3).toFloat * getAverageEdgeLength(graph)
    }
    initialStep = optimalDistance / 5
    step = initialStep
    quadTreeMaxLevel = 10
    barnesHutTheta = 1.2f
    adaptiveCooling = true
    convergenceThreshold = 1E-4f
  }

  def getAverageEdgeLength(graph: Graph): Float = {
    var edgeLength = 0f
    // The count starts at 1, so the divisor is the number of edges plus one: lengths 3 and 5 give
    // 8 / 3 ≈ 2.67, and no edges give 0.
    var count = 1

    graph.edges.foreach(e => {
      edgeLength += Math.hypot(e.source.x - e.target.x, e.source.y - e.target.y).toFloat
      count += 1
    })

    edgeLength / count
  }
}

class ElectricalForce(relativeStrength: Float, optimalDistance: Float) extends AbstractForce {

  override def calculateForce(n1: Node, n2: Node, distance: Float): ForceVector = {
    val f: ForceVector = new ForceVector(n2.x - n1.x, n2.y - n1.y)
    // The negative scale points the vector away from n2. For example, C 0.2, K 10 and distance 5
    // give -0.8, and a zero distance falls back to -1.
    var scale = (-relativeStrength * optimalDistance * optimalDistance) / (distance * distance)
    if (scale.isNaN || scale.isInfinite) {
      scale = -1
    }
    f.multiply(scale)
    f
  }
}

class SpringForce(optimalDistance: Float) extends AbstractForce {

  override def calculateForce(n1: Node, n2: Node, distance: Float): ForceVector = {
    val f: ForceVector = new ForceVector(n2.x - n1.x, n2.y - n1.y)
    // Scaling by distance/K pulls n1 toward n2, harder the farther apart they are.
    f.multiply(distance / optimalDistance)
    f
  }
}
