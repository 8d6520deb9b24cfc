/*
 * Stores nodes and edges in lists; each add prepends, so newest comes first.
 */
package layout.yifanHu

/**
 * A basic graph class
 */
class Graph() {

	var nodes: List[Node] = Nil

	var edges : List[Edge] = Nil

	def addNode(n: Node) = {
		nodes = n::nodes
	}

	def addEdge(n1: Node, n2: Node) = {
		val edge = new Edge(n1, n2)
		edges = edge::edges
	}
}
