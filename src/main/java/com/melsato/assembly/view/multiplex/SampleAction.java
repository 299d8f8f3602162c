/*
 * Lists the actions available on a sample, each constant carrying a ready-made Swing action
 * property map. The constructor loads the optional icon and fills that map once per constant. Each
 * constant also holds a mutable param, which is shared by every user of that constant.
 */
package com.melsato.assembly.view.multiplex;

import com.melsato.ui.ResourceFactory;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.action.ActionInfo;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Available actions on Sample.
 */
public enum SampleAction implements ActionInfo {
    /**
     * Bound to Ctrl+X with mnemonic X and the "1_on_off" icon.
     */
    XShowSampleProjectTab(
            "ShowTab", "Show tab", "1_on_off",
            "T", KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK), KeyEvent.VK_X),
    /**
     * No icon or accelerator, and CHAR_UNDEFINED as the mnemonic.
     */
    ShowSampleProjectTab(
            "Show Sample Sub-Project", "Show results corresponding to sample", null,
            "l", null, KeyEvent.CHAR_UNDEFINED),
    ;

    private final Map<String, Object> properties;
    /**
     * Being on an enum constant, this value is global; the last setParam call wins for everyone.
     */
    private Object param;

    SampleAction(final String name,
                 final String description,
                 final String imageRef,
                 final String commandKey,
                 final KeyStroke accelerator,
                 final int mnemonic) {

        // A null imageRef gives no icon; otherwise the icon is resolved through ResourceFactory
        // for this class.
        Icon icon = (imageRef == null ? null : ResourceFactory.get(this.getClass()).getIcon(imageRef));
        // The description fills both description arguments.
        properties = UIUtilities.fillActionProperties(name, description, description, icon, commandKey, accelerator, mnemonic, false);
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setParam(Object o) {
        param = o;
    }

    public Object getParam() {
        return param;
    }
}
