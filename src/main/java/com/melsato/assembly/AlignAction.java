/*
 * Defines the fixed set of actions offered by the align view, one enum constant per action. Each
 * constant builds its Swing action property map once, in its constructor, from a label,
 * description, icon name, command key, keyboard accelerator and mnemonic, and callers read that
 * map through getProperties.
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
 * Actions for the align view panel.
 */
public enum AlignAction implements ActionInfo {
    Left("<<", "Shift left", "1_on_off", "X", KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK), KeyEvent.VK_X),
    Right(">>", "Shift right", "1_on_off", "Z", KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK), KeyEvent.VK_Z),
    Goto("Go", "Go to base", "nextbutton", "J", KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.CTRL_MASK), KeyEvent.VK_J),
    OutputPNG("","Output PNG", "pngsnapshot", "O", KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK), KeyEvent.VK_O),
    ZoomOut("Out", "Zoom out", "1_on_off", "Z", KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_MASK), KeyEvent.VK_Z),
    ZoomIn("In", "Zoom in", "1_on_off", "Z", KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.CTRL_MASK), KeyEvent.VK_Z),

    //
    // Help application actions
    //
    About("About", "Application information", "1_Info", "A", KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, InputEvent.SHIFT_MASK), KeyEvent.VK_A),
    Help("Help", "Browse the help topics", "1_Help", "H", KeyStroke.getKeyStroke(KeyEvent.VK_H, 0), KeyEvent.VK_H),
    ;

    /**
     * Built once per constant and returned as is by getProperties, so every caller shares the same
     * map instance.
     */
    private final Map<String, Object> properties;

    AlignAction(String name, String description, String imageRef, String commandKey, KeyStroke accelerator, int mnemonic) {
        // A null imageRef skips the resource lookup and leaves the action without an icon;
        // getClass() resolves to AlignAction here because no constant declares a body of its own.
        Icon icon = imageRef == null ? null : ResourceFactory.get(getClass()).getIcon(imageRef);

        properties = UIUtilities.fillActionProperties(name, description, description, icon, commandKey, accelerator, mnemonic,
                                                      false);
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
