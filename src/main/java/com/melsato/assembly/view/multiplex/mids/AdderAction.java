/*
 * Defines the wizard's button actions as ActionInfo constants, each holding a ready Swing property
 * map built from its description, icon, command key, accelerator and mnemonic.
 * AddReadsSamplesPresenter registers a handler per constant and looks the actions up by constant.
 */
package com.melsato.assembly.view.multiplex.mids;

import com.melsato.ui.ResourceFactory;
import com.melsato.ui.UIUtilities;
import com.melsato.ui.action.ActionInfo;

import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.KeyStroke;

public enum AdderAction implements ActionInfo {
    /**
     * Arguments follow the constructor's order: name, description, icon key, command key,
     * accelerator and mnemonic.
     */
    AddReadFiles(
            "", "Add read file(s)", "add",
            "A", KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, 0),
            KeyEvent.VK_A
    ),
    RemoveReadFile (
            "", "Remove selected read file", "remove",
            "R", KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, 0),
            KeyEvent.VK_R
    ),
    BrowseSampleAssociationFile(
            "", "Browse sample association file.", "open_small",
            "B", KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_MASK),
            KeyEvent.VK_T
    ),
    BrowseMidConfigFile(
            "", "Browse MIDs custom file", "open_small",
            "C", KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK),
            KeyEvent.VK_P
    ),
    BrowseMappingMidConfigFile(
            "", "Browse MIDs custom file", "open_small",
            "C", KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK),
            KeyEvent.VK_P
    ),
    ClearMappingMidConfigFile(
            "", "Clear MIDs custom file", "resetview",
            "X", KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK),
            KeyEvent.VK_P
    ),
    AddSample(
            "", "Add sample", "add",
            "A", KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, 0),
            KeyEvent.VK_A
    ),
    RemoveSample (
            "", "Remove sample", "remove",
            "R", KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, 0),
            KeyEvent.VK_R
    ),
    SelectAllSamples(
            "", "Select all, or deselect all if all are selected", "checkall",
            "A", KeyStroke.getKeyStroke(KeyEvent.VK_A, 0),
            KeyEvent.VK_A
    ),
    AddMidOption(
            "", "Add custom MID", "add",
            "A", KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, 0),
            KeyEvent.VK_A
    ),
    SelectAllMidOption(
            "", "Select all, or deselect all if all are selected", "checkall",
            "A", KeyStroke.getKeyStroke(KeyEvent.VK_A, 0),
            KeyEvent.VK_A
    )
    ;
    /**
     * Built once per constant in the constructor and returned as the same instance by
     * getProperties.
     */
    private final Map<String, Object> properties;

    /**
     * The description is passed as two of the arguments to fillActionProperties. The icon is
     * looked up by imageRef in this enum's resources, and a null imageRef gives no icon. The
     * constants have no bodies, so getClass() here is AdderAction itself.
     */
    @SuppressWarnings("hiding")
    private AdderAction(String name, String description, String imageRef, String commandKey, KeyStroke accelerator,
                        int mnemonic) {
        Icon icon = (imageRef == null) ? null : ResourceFactory.get(getClass()).getIcon(imageRef);
        this.properties = UIUtilities.fillActionProperties(
                name, description, description, icon, commandKey, accelerator, mnemonic, false);
    }

    /**
     * Every caller gets the same map instance, so a change made by one caller is seen by all uses
     * of this constant.
     */
    public Map<String, Object> getProperties() {
        return this.properties;
    }
}
