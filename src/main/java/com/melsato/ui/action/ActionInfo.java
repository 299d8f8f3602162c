package com.melsato.ui.action;

import java.util.Map;

/**
 * Describes an action: its name, descriptions, icon, command key, accelerator and mnemonic, keyed
 * by the {@link javax.swing.Action} property names. Implemented by the application's action enums
 * and used as the key of an {@link ActionInfoMap}.
 */
public interface ActionInfo
{
    /**
     * @return the action properties, keyed by {@link javax.swing.Action} keys such as
     *         {@link javax.swing.Action#NAME}; {@link ActionPerformer} copies them into the action
     */
    Map<String, Object> getProperties();
}
