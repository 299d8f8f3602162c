/*
 * Drives StandardWizard through its buttons over four blank pages, with calculateNext overridden
 * so that page 0 jumps straight to page 2. It checks that getPageIndexes records the visited path,
 * that Back walks this path in reverse rather than by index, and that the last page hides Next and
 * shows Finish. Cancel must leave the wizard uncommitted, while onFinish commits it. The test is
 * skipped on headless systems because it shows a real window.
 */
package com.melsato.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;

import javax.swing.JPanel;

import org.junit.Test;

/**
 * Navigation over pages with a skipping {@code calculateNext}. Needs a display.
 */
public class StandardWizardTest
{
    @Test
    public void nextSkipsBackRetracesFinishCommits() {
        assumeFalse(GraphicsEnvironment.isHeadless());
        StandardWizard wizard = new StandardWizard(new JPanel(), "test", false)
        {
            private static final long serialVersionUID = 1L;

            @Override
            protected int calculateNext() {
                // Only page 0 is redirected. Every other page uses the default next index, so page
                // 2 leads on to page 3.
                return getCurrentPageIndex() == 0 ? 2 : super.calculateNext();
            }
        };
        for (int i = 0; i < 4; i++) {
            wizard.addForm(new JPanel(), null, "page" + i);
        }
        wizard.setVisible(true);
        try {
            assertEquals(0, wizard.getCurrentPageIndex());
            assertFalse(wizard.getButton(StandardWizard.ButtonTypes.Back).isEnabled());

            wizard.getButton(StandardWizard.ButtonTypes.Next).doClick();
            wizard.getButton(StandardWizard.ButtonTypes.Next).doClick();
            // Two Next clicks visit 0, 2 and 3: page 1 is skipped, and page 3 is the last of the
            // four.
            assertEquals(Arrays.asList(0, 2, 3), wizard.getPageIndexes());
            assertFalse(wizard.getButton(StandardWizard.ButtonTypes.Next).isVisible());
            assertTrue(wizard.getButton(StandardWizard.ButtonTypes.Finish).isVisible());

            wizard.getButton(StandardWizard.ButtonTypes.Back).doClick();
            wizard.getButton(StandardWizard.ButtonTypes.Back).doClick();
            // Two Back clicks drop 3 and then 2, returning to page 0 without ever visiting page 1.
            assertEquals(Arrays.asList(0), wizard.getPageIndexes());
            assertEquals(0, wizard.getCurrentPageIndex());

            wizard.getButton(StandardWizard.ButtonTypes.Cancel).doClick();
            // Cancel must not commit, while the direct call to onFinish does.
            assertFalse(wizard.isCommitted());
            wizard.onFinish();
            assertTrue(wizard.isCommitted());
        }
        finally {
            // dispose runs in finally, so the window is released even when an assertion fails.
            wizard.dispose();
        }
    }
}
