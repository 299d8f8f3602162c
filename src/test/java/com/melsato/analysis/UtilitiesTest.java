/*
 * createButton wires a button to a method named by a string on a target. A click runs fit once,
 * while an unknown name leaves the count at one and the click does not throw.
 */
package com.melsato.analysis;

import static org.junit.Assert.assertEquals;

import javax.swing.JButton;

import org.junit.Test;

public class UtilitiesTest
{
    public static class Target
    {
        int calls;

        public void fit() {
            calls++;
        }
    }

    @Test
    public void buttonCallsTheNamedMethodAndLogsAMissingOne() {
        final Target t = new Target();
        final JButton b = Utilities.createButton("Fit", null, t, "fit");
        b.doClick(0);
        assertEquals(1, t.calls);
        Utilities.createButton("Bad", null, t, "nothing").doClick(0);
        assertEquals(1, t.calls);
    }
}
