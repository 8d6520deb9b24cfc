/*
 * Shows graph measures in a Swing panel, one labelled row each, where every row has a refresh
 * button that runs a stored function and displays the number it returns. MeasurePanel builds
 * twelve ButtonField rows whose closures read the var m only when a row updates, so setGenerator
 * must assign m before any refresh. "Compute all" updates every row in list order.
 * updateFastMeasures skips diameter and average shortest path, and resetMeasures restores the "?"
 * placeholder.
 */
package gui

import java.awt.event._
import javax.swing._
import java.awt.{List => _, _}
import algo._
import tellaza.components.ProgressBar
import measures.GraphMeasures
import utils.Icon

class MeasurePanel extends JPanel(new BorderLayout){

  val topPanel = new JPanel(new GridLayout(0,1))

  def resetMeasures() = {
    measures.foreach(_.resetValue)
  }

  val clusteringCoefficient         = new ButtonField("Avg. Clust. Coeff.", () => m.clusteringCoefficient)
  val randomClusteringCoefficient   = new ButtonField("Rand. Clust. Coeff.", () => m.randomClusteringCoefficient)
  val avgDegree                     = new ButtonField("Avg. Degree", () => m.avgDegree)
  val avgShortestPath               = new ButtonField("Avg. Short. Path", () => m.avgShortestPath)
  val withinInertia                 = new ButtonField("Within Inertia", () => m.withinInertiaRatio)
  val observedEdgesHomophily        = new ButtonField("Observed Homophily", () => m.homophilyObserved)
  val expectedEdgesHomophily        = new ButtonField("Expected Homophily", () => m.homophilyExpected)
  val diameter                      = new ButtonField("Diameter", () => m.diameter)
  /**
   * Both edge rows call nbInternalExternalEdges separately: the first element of the pair is
   * within, the second is between.
   */
  val edgesBetween                  = new ButtonField("Edges Btw.", () => m.nbInternalExternalEdges._2)
  val edgesWithin                   = new ButtonField("Edges Wth.", () => m.nbInternalExternalEdges._1)
  val nbEdgesLabel                  = new ButtonField("Nb Edges", () => m.nbEdges)
  val modularity                    = new ButtonField("Modularity", () => m.modularity)

  /**
   * The order of this list sets the order in which the rows appear under the "Compute all" button.
   */
  val measures = List(observedEdgesHomophily, expectedEdgesHomophily, withinInertia, modularity,  clusteringCoefficient, randomClusteringCoefficient, avgDegree, avgShortestPath, diameter, edgesWithin, edgesBetween, nbEdgesLabel)

  // the slow measures are left out
  val fastMeasures = measures.filter(c => c != diameter && c != avgShortestPath)

  def updateFastMeasures() = fastMeasures.foreach(_.doUpdate)
  def updateMeasures() = measures.foreach(_.doUpdate)

  val run = new JButton("Compute all")
  run.addActionListener(new ActionListener(){
    override def actionPerformed(e: ActionEvent): Unit = {
      updateMeasures()
    }
  })

  topPanel.add(run)
  for(c <- measures)
    topPanel.add(c)
  add(topPanel,BorderLayout.NORTH)

  topPanel.setBackground(Color.white)
  setBackground(Color.white)

  def setGenerator(gen: Generator1) = {
    this.m = new GraphMeasures(gen.graph, gen.dev)
  }

  /**
   * Starts as null because of the underscore initializer, and is replaced on each setGenerator
   * call.
   */
  var m : GraphMeasures = _
}


class ButtonField(label : String, f : () => Double = () => 35.0) extends JPanel(new BorderLayout){
  val labelField = new JLabel(label + ":")
  val valueField = new JLabel("?   ")
  val updateButton = new JButton(Icon.get("arrow_rotate_clockwise"))
  def resetValue() = valueField.setText("?   ")
  /**
   * Runs f on the calling thread, which is the Swing event thread when a button triggers it,
   * between the progress start and the allDone call.
   */
  def doUpdate() = { ProgressBar.startTask("Computing measure " + label); setValue(f()); ProgressBar.allDone() }
  setBackground(Color.white)
  add(valueField)
  val leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT))
  leftPanel.setBackground(Color.white)
  leftPanel.add(updateButton)
  leftPanel.add(labelField)
  add(leftPanel, BorderLayout.WEST)
  // Adding valueField a second time moves it from the center slot to the east slot.
  add(valueField, BorderLayout.EAST)
  /**
   * Whole values print without decimals, for example 12.0 shows "12", while 0.3456 shows "0.35".
   */
  def setValue(value : Double) = if (math.floor(value) == value)
      valueField.setText(value.toInt + "   ")
    else
      valueField.setText(f"$value%.2f   ")
  def setValue(value : String) = valueField.setText(value)
  updateButton.addActionListener(new ActionListener {
    override def actionPerformed(e: ActionEvent): Unit = {
       doUpdate()
    }
  })
}
