/*
 * Defines the actions for a standard dialog's two buttons; each constant builds its unmodifiable
 * property map once in its constructor and hands that same map to every caller.
 */
package com.melsato.ui.action;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

/**
 * The actions of a standard dialog's buttons.
 */
public enum StandardActions implements ActionInfo
{
    Ok("OK", "Accept the changes"),
    Cancel("Cancel", "Discard the changes");

    private final Map<String, Object> properties;

    StandardActions(String name, String description) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(Action.NAME, name);
        map.put(Action.SHORT_DESCRIPTION, description);
        // The command key is the constant's name, not the label: Ok gets the command "Ok" and the
        // label "OK".
        map.put(Action.ACTION_COMMAND_KEY, name());
        properties = Collections.unmodifiableMap(map);
    }

    /**
     * Returns the same map on every call.
     */
    public Map<String, Object> getProperties() {
        return properties;
    }
}
