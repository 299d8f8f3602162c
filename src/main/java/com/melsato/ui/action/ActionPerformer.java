package com.melsato.ui.action;

import java.util.Map;

import javax.swing.AbstractAction;

/**
 * An action built from an {@link ActionInfo}: its properties (name, descriptions, icon, command
 * key, accelerator, mnemonic) are copied into the action. Subclasses implement
 * {@link #actionPerformed(java.awt.event.ActionEvent)}.
 */
public abstract class ActionPerformer extends AbstractAction
{
    private static final long serialVersionUID = 1L;

    private final transient ActionInfo info;

    /**
     * @param info the description of this action; its properties are copied into the action
     */
    public ActionPerformer(ActionInfo info) {
        this.info = info;
        Map<String, Object> properties = info.getProperties();
        if (properties != null) {
            for (Map.Entry<String, Object> entry : properties.entrySet()) {
                putValue(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * @return the description this action was made from, the key it is stored under in an
     *         {@link ActionInfoMap}
     */
    public ActionInfo getActionInfo() {
        return info;
    }
}
