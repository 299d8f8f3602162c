/*
 * Defines the actions of the flow view panel: Y and label zoom, fit, PNG and text export, and
 * stepping between reads. Each constant builds its Swing action property map once in the
 * constructor, and getProperties hands out that shared map.
 */
package com.melsato.assembly;

import com.melsato.ui.ResourceFactory;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.action.ActionInfo;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Actions for the flow view panel.
 */
public enum FlowAction implements ActionInfo {
    ZoomInY("", "Zoom in Y", "zoomin", "X", KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK), KeyEvent.VK_X),
    ZoomOutY("", "Zoom out Y", "zoomout", "Z", KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK), KeyEvent.VK_Z),
    ZoomInLabels("","Zoom in labels", "zoomlabels", "J", KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.CTRL_MASK), KeyEvent.VK_J),
    ZoomFit("", "Zoom fit", "fit", "F", KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, InputEvent.SHIFT_MASK), KeyEvent.VK_F),

    /**
     * The Diff constants repeat the label, icon, command key, accelerator and mnemonic of ZoomInY,
     * ZoomOutY and ZoomFit. Only the constant's identity tells them apart, so handlers must
     * compare constants rather than property values.
     */
    ZoomInYDiff("", "Zoom in Y", "zoomin", "X", KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK), KeyEvent.VK_X),
    ZoomOutYDiff("", "Zoom out Y", "zoomout", "Z", KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK), KeyEvent.VK_Z),
    ZoomFitDiff("", "Zoom fit", "fit", "F", KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, InputEvent.SHIFT_MASK), KeyEvent.VK_F),

    OutputPNG("","Output PNG", "pngsnapshot", "O", KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, InputEvent.SHIFT_MASK), KeyEvent.VK_O),
    OutputTSV("","Output Text", "tsv", "T", KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, InputEvent.SHIFT_MASK), KeyEvent.VK_T),

    NextRead("Next", "Next read", "nextbutton", "N", KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, InputEvent.SHIFT_MASK), KeyEvent.VK_N),
    PrevRead("Prev", "Previous read", "prevbutton", "P", KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, InputEvent.SHIFT_MASK), KeyEvent.VK_P),
    ;

    private final Map<String, Object> properties;

    FlowAction(String name, String longDesc, String imageRef, String commandKey, KeyStroke accelerator, int mnemonic) {
        // A null imageRef skips the icon lookup; longDesc is passed as both description arguments
        // of fillActionProperties.
        Icon icon = imageRef == null ? null : ResourceFactory.get(getClass()).getIcon(imageRef);

        properties = UIUtilities.fillActionProperties(name, longDesc, longDesc, icon, commandKey, accelerator, mnemonic,
                                                      false);
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
