package com.melsato.ui.action;

import java.util.LinkedHashMap;

import javax.swing.Action;

/**
 * The actions of a view or presenter, keyed by their {@link ActionInfo}. Keys iterate in insertion
 * order, so buttons built from the key set follow the order the actions were put.
 */
public class ActionInfoMap extends LinkedHashMap<ActionInfo, Action>
{
    private static final long serialVersionUID = 1L;

    /**
     * @param initialCapacity expected number of actions
     */
    public ActionInfoMap(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Stores the action under the {@link ActionInfo} it was made from.
     *
     * @param performer the action
     * @return the action previously stored under the same key, or null
     */
    public Action put(ActionPerformer performer) {
        return put(performer.getActionInfo(), performer);
    }
}
