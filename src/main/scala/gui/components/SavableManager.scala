/*
 * Gives GUI components one place to persist their settings in the user's Preferences under the
 * node "GraphGen". Each Savable adds itself to a shared list when it is constructed, so a
 * component must exist before loadAll or saveAll can reach it. The typed save and load helpers
 * choose the Preferences accessor from the runtime type of the value or default.
 */
package gui.components

import java.util.prefs.Preferences

// Every Savable registers itself with SavableManager when it is created.


trait Savable { SavableManager.registerSavable(this); def save(); def load() }


object SavableManager {
  val pref = Preferences.userRoot().node("GraphGen")

  /**
   * New entries are prepended, so loadAll and saveAll visit components in reverse order of
   * creation.
   */
  var savables: List[Savable] = List()

  def registerSavable(savable: Savable) {
    savables ::= savable
  }

  def loadAll() {
    savables.foreach(_.load())
  }
  def saveAll() {
    // An IOException from one component is printed and skipped, so the rest still save; other
    // exceptions propagate.
    savables.foreach(s => try {
      s.save()
    } catch { case _: java.io.IOException => println("Unable to save state") })
  }

  def save[T](label: String, value: T) {
    value match {
      case i: Int => pref.putInt(label, i)
      case f: Double => pref.putDouble(label, f)
      case b: Boolean => pref.putBoolean(label, b)
      case s: String => pref.put(label, s)
      case f: Float => pref.putFloat(label, f)
      case l: Long => pref.putLong(label, l)
      case a: Array[Byte] => pref.putByteArray(label, a)
      case _ => pref.put(label, value.toString)
    }
  }

  /**
   * The default fixes the stored type, so a Double default reads back with getDouble and falls
   * back to that default when the key is absent.
   */
  def load[T](label: String, default: T): T = {
    (default match {
      case i: Int => pref.getInt(label, i)
      case d: Double => pref.getDouble(label, d)
      case b: Boolean => pref.getBoolean(label, b)
      case s: String => pref.get(label, s)
      case f: Float => pref.getFloat(label, f)
      case l: Long => pref.getLong(label, l)
      case a: Array[Byte] => pref.getByteArray(label, a)
      case _ => pref.get(label, default.toString)
    }).asInstanceOf[T]
  }
}
