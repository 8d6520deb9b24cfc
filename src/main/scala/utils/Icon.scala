package utils

import javax.swing.ImageIcon
import scala.collection.mutable.HashMap

/**
 * Object that contains utilities functions about Icons
 */
object Icon {
    /**
     * This HashMap contains cache for every icon already loaded
     */
    var iconsCache = new HashMap[String, ImageIcon]()

    /**
     * Get the icon at the given resource path
     *
     * @param   path    Path and name of an icon (without extension which is supposed to be png)
     * @return          The icon
     */
    def get(path:String) : ImageIcon =
        // The leading "/" resolves the path from the classpath root. Each path is loaded once and
        // then served from the cache.
        iconsCache.getOrElseUpdate(path, new ImageIcon(getClass().getResource("/" + path + ".png")))
}
