/*
 * Checks that ActionPerformer takes its Action values from an ActionInfo, and that ActionInfoMap
 * stores each performer under its info, keeping insertion order.
 */
package com.melsato.ui.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.junit.Test;

public class ActionPerformerTest
{
    /**
     * Makes a concrete performer with an empty actionPerformed, since only the copied properties
     * are tested.
     */
    private static ActionPerformer performer(ActionInfo info) {
        return new ActionPerformer(info)
        {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
            }
        };
    }

    @Test
    public void copiesPropertiesAndIsStoredUnderItsInfoInInsertionOrder() {
        ActionPerformer cancel = performer(StandardActions.Cancel);
        assertEquals("Cancel", cancel.getValue(Action.NAME));
        // For this info, the action command is the same text as the name.
        assertEquals("Cancel", cancel.getValue(Action.ACTION_COMMAND_KEY));

        ActionInfoMap map = new ActionInfoMap(2);
        // put takes only the performer, and the map derives the key from the performer's info.
        map.put(cancel);
        ActionPerformer ok = performer(StandardActions.Ok);
        map.put(ok);
        assertSame(ok, map.get(StandardActions.Ok));
        assertSame(cancel, map.get(StandardActions.Cancel));
        // Keys come back in the order they were put, Cancel before Ok.
        assertArrayEquals(new Object[] {StandardActions.Cancel, StandardActions.Ok}, map.keySet().toArray());
    }
}
