/*
 * MouseTracker shows one line per line of the MouseTrackable, each the prefix followed by p2s at
 * the pointer, in a text area that is its first component. Components passed to addListeners feed
 * it too. The test calls their motion listeners directly with a move to x 12, y 34, and reads
 * "x=12" and "y=34".
 */
package com.melsato.analysis.gui.util;

import static org.junit.Assert.assertEquals;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.Test;

public class MouseTrackerTest
{
    @Test
    public void showsPrefixAndValueOfEachLineForTheSourceAndAddedComponents() {
        final MouseTrackable src = new MouseTrackable() {
            public String p2s(int line, int x, int y) {
                return line == 0 ? String.valueOf(x) : String.valueOf(y);
            }

            public int getNLines() {
                return 2;
            }

            public String getPrefix(int line) {
                return line == 0 ? "x=" : "y=";
            }
        };
        final MouseTracker mt = new MouseTracker(src, 9);
        final JLabel other = new JLabel();
        mt.addListeners(other);
        for (MouseMotionListener l : other.getMouseMotionListeners())
            l.mouseMoved(new MouseEvent(other, MouseEvent.MOUSE_MOVED, 0, 0, 12, 34, 0, false));
        assertEquals("x=12\ny=34", ((JTextArea) mt.getComponent(0)).getText());
    }
}
