/*
 * Immutable pairing of a source and a target node with case-class value equality.
 */
package layout.yifanHu

case class Edge(source: Node, target: Node)
