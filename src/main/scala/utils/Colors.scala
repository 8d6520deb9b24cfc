package utils

import java.awt.Color

/**
 * Object that contains utilities functions about colors
 */
object Colors {
    /**
     * Returns an array of nbColors a matching colors
     *
     * @param   nbColors    Number of colors to return
     * @param   saturation  Saturation of the colors
     * @param   value       Value of the colors
     * @return              Array of matching colors
     */
    def getMatchingColors(nbColors:Int, saturation:Float = 0.8f, value:Float = 0.8f) : Array[Color] = {
        (0 until nbColors).map{idx =>
            // Hues are spread evenly and never reach 0 or 1, which are both red, so no two hues
            // repeat. For example, nbColors = 3 gives hues 0.25, 0.5 and 0.75.
            Color.getHSBColor((idx.toFloat + 1) / (nbColors + 1), saturation, value)
        }.toArray
    }

    /**
     * Returns the inverse color of color c, i.e. the color with mirrored hue and inverted saturation
     *
     * @param   c   The original color
     * @return      The computed inverse color
     */
    def getInverseColor(c:Color) : Color = {
        val hsb = Color.RGBtoHSB(c.getRed, c.getGreen, c.getBlue, null)
        // Both values are in [0, 1], so abs(x - 1) is 1 - x. For example, hue 0.25 becomes 0.75
        // and saturation 0.8 becomes 0.2.
        new Color(Color.HSBtoRGB(math.abs(hsb(0) - 1), math.abs(hsb(1) - 1), hsb(2)))
    }

    /**
     * Return the text color corresponding for a readable text over the c background color
     *
     * @param   c   Background color
     * @return      Text color
     */
    def getTextColor(c:Color): Color = {
        // Weighted brightness in 0..255. Backgrounds darker than 186 get white text.
        if (c.getRed*0.299 + c.getGreen*0.587 + c.getBlue*0.114 < 186)
            Color.white
        else
            Color.black
    }
}
