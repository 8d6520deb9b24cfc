/*
 * A rounded Swing switch that shows a tick icon on its left side and a cross icon on its right.
 */
package gui.components

import javax.swing.ImageIcon
import com.alee.extended.button.WebSwitch
import com.alee.laf.label.WebLabel
import utils.Icon

class RoundedSwitch extends WebSwitch {

    def createSwitchIcon(icon: ImageIcon, left: Int, right: Int) = {
        val iconLabel = new WebLabel(icon);
        // There are 2 pixels above and below, and the caller's left and right padding keeps each
        // icon 4 pixels off its outer edge.
        iconLabel.setMargin(2, left, 2, right);
        iconLabel;
    }


    this setRound 11;
    this setLeftComponent(createSwitchIcon(Icon get "tick", 4, 0));
    this setRightComponent(createSwitchIcon(Icon get "cross", 0, 4));
}
