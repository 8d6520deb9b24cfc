/*
 * Saves an object to a file with Java serialization and loads it back as a caller-chosen type.
 */
package utils

import java.io._

object Serializer {

	def serialize(o: Any, file: String): Unit = {
		val out = new ObjectOutputStream(new FileOutputStream(file))
		try {
			out.writeObject(o)
			out.flush()
		} finally out.close()
	}

	def unserialize[T](file: String): T = {
		val in = new FileInputStream(file)
		val res = try new ObjectInputStream(in).readObject finally in.close()
		// Unchecked cast; a wrong type fails later, where the result is used.
		res.asInstanceOf[T]
	}
}
