/*
 * Checks the text helpers, the Action property maps and the rectangle placement in UIUtilities
 * against values worked out by hand.
 */
package com.melsato.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.Action;

import org.junit.Test;

public class UIUtilitiesTest
{
    @Test
    public void textFormatting() {
        // Words are packed up to 7 characters per line: "aaa bbb" is exactly 7 characters, so cc
        // wraps onto the next line.
        assertEquals("<html>aaa bbb<br>cc</html>", UIUtilities.toMultilineHTML("aaa bbb cc", 7));
        // A word longer than the width is cut; line breaks are kept.
        assertEquals("<html>ab<br>abcdefgh<br>ij<br>x</html>",
                UIUtilities.toMultilineHTML("ab abcdefghij\nx", 8));
        // toPrompt trims the text and appends a colon, and it adds no second colon to text that
        // already ends with one.
        assertEquals("Name:", UIUtilities.toPrompt(" Name "));
        assertEquals("Name:", UIUtilities.toPrompt("Name:"));
        // Each array element becomes one line, whatever its type. An empty array gives null, so no
        // tooltip is set.
        assertEquals("<html>a<br>2</html>", UIUtilities.createTooltip(new Object[] { "a", 2 }));
        assertNull(UIUtilities.createTooltip(new Object[0]));
    }

    @Test
    public void actionPropertiesLeaveOutUnsetValues() {
        // An empty name is still stored, but null arguments and CHAR_UNDEFINED leave their keys
        // out of the map.
        Map<String, Object> p = UIUtilities.fillActionProperties("", "tip", "long", null, null, null,
                KeyEvent.CHAR_UNDEFINED, false);
        assertEquals("", p.get(Action.NAME));
        assertEquals("tip", p.get(Action.SHORT_DESCRIPTION));
        assertFalse(p.containsKey(Action.SMALL_ICON));
        assertFalse(p.containsKey(Action.MNEMONIC_KEY));
        assertEquals(KeyEvent.VK_C, UIUtilities.fillActionProperties("Clear", null, null, null, null,
                null, KeyEvent.VK_C, true).get(Action.MNEMONIC_KEY));
    }

    @Test
    public void rectanglesAreCentredAndPinnedInsideTheScreen() {
        Rectangle screen = new Rectangle(0, 20, 1000, 700);
        Rectangle r = new Rectangle(900, -50, 300, 200);
        // pin moves r inside the screen without resizing it. x + width = 900 + 300 overflows 1000,
        // so x becomes 1000 - 300 = 700, and y = -50 is raised to the screen top, 20.
        UIUtilities.pin(screen, r);
        assertEquals(new Rectangle(700, 20, 300, 200), r);

        r = new Rectangle(5, 5, 1200, 300);
        // center sets y = 20 + (700 - 300) / 2 = 220. r is wider than the screen, so its width is
        // cut to 1000 and it starts at x = 0.
        UIUtilities.center(screen, r);
        assertEquals(new Rectangle(0, 220, 1000, 300), r);
    }
}
