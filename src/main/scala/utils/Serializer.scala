package utils

import java.io._

object Serializer {

	def serialize(o: Any, file: String): Unit = {
		val out = new ObjectOutputStream(new FileOutputStream(file))
		out.writeObject(o)
		out.flush()
		out.close()
	}

	def unserialize[T](file: String): T = {
		val in = new ObjectInputStream(new FileInputStream(file))
		val res = in.readObject
		in.close()
		// The cast is erased, so a mismatched T throws only where the result is used.
		res.asInstanceOf[T]
	}
}
