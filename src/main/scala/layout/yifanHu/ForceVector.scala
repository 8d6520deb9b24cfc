package layout.yifanHu

import scala.math._

/**
 * This class represents a vector of force. 
 * A basic implementation of vectors operations is provided
 */
class ForceVector(var x:Float, var y:Float) {

	def this(vector : ForceVector) = this(vector.x, vector.y)

	def this() = this(0,0)

	def add(f : ForceVector) = {
		// A null argument leaves this vector unchanged.
		if(f!=null) {
			x = x + f.x
			y = y + f.y
		}
	}

	def multiply(s : Float) = {
		x = x*s
		y = y*s
	}

	def subtract(f : ForceVector) = {
		if(f!=null) {
			x = x - f.x
			y = y - f.y
		}
	}

	def getEnergy() : Float = {
		x*x+y*y
	}

	def getNorm() : Float = {
		sqrt(getEnergy).toFloat
	}

	/**
	 * Returns a new vector and leaves this one unchanged; a zero vector yields NaN components.
	 */
	def normalize() : ForceVector = {
		val norm = getNorm
		new ForceVector(x/norm, y/norm)
	}

	override def toString() :String = {
		"("+x+", "+y+")"
	}

}
