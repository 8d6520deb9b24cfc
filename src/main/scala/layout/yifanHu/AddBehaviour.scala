package layout.yifanHu

/**
 * Strategy for QuadTree addNode method
 */
trait AddBehaviour {

    /** Function to add a node to QuadTree
      *
      * @param node - node to be added
      * @return if adding is successful
      */
    def addNode(node: Node): Boolean

}
