package layout.yifanHu

/**
 * The representation of a node in the graph
 */
class Node(var startX:Float = (Math.random()*1000-500).toFloat, var startY:Float = (Math.random()*1000-500).toFloat) {

	// initialisation
	var x : Float = startX
	var y : Float = startY

	var isFixed : Boolean = false

	// forces computation

	var layoutData : ForceVector = new ForceVector()

	def setX(x : Float): Unit = {
		this.x = x
		// Also overwrites layoutData.x, so xLayout matches x afterwards; assigning x directly does
		// not.
		this.layoutData.x = x
	}

	def setY(y : Float): Unit = {
		this.y = y
		this.layoutData.y = y
	}

	def xLayout = layoutData.x

	def yLayout = layoutData.y

}
