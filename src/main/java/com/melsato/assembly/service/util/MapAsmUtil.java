package com.melsato.assembly.service.util;

import com.melsato.ui.UIUtilities;

import java.awt.Cursor;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JComponent;
import javax.swing.RootPaneContainer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MapAsmUtil {

    private static final Log LOG = LogFactory.getLog(MapAsmUtil.class);

    private MapAsmUtil() {
        throw new AssertionError();
    }

    /**
     * Change the cursor on the pane above this component to an hour glass.
     *
     * @param component component whose top level glass pane gets the wait cursor
     * @return the previous cursor of the glass pane, or null if there was none
     */
    public static java.awt.Cursor startWaitCursor(final JComponent component) {
        // A one-element array lets the runnable hand the old cursor back, since captured locals
        // must be final.
        final Cursor[] oldCursor = {null};
        Runnable startWait = new Runnable() {

            @Override
            public void run() {
                // The top-level ancestor is null while the component is not yet in a window; then
                // nothing changes and null is returned.
                RootPaneContainer root = (RootPaneContainer) component.getTopLevelAncestor();
                if (root == null) {
                    LOG.debug("start - no RootPaneContainer for:" + component);
                    return;
                }
                oldCursor[0] = root.getGlassPane().getCursor();
                root.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // The glass pane has to be visible for its cursor to show over the whole window.
                root.getGlassPane().setVisible(true);
            }

        };
        try {

            // If this call throws, the error is only logged and null is returned.
            UIUtilities.invokeAndWait(startWait);
        } catch (InterruptedException ex) {
            LOG.error(ex.getMessage(), ex);
        } catch (InvocationTargetException ex) {
            LOG.error(ex.getMessage(), ex);
        }
        return oldCursor[0];
    }

    /**
     * Set the cursor back to the normal cursor.
     *
     * @param component component whose top level glass pane is reset
     */
    public static void stopWaitCursor(final JComponent component) {
        Runnable stopWait = new Runnable() {

            @Override
            public void run() {
                RootPaneContainer root = (RootPaneContainer) component.getTopLevelAncestor();
                if (root == null) {
                    LOG.debug("stop - not RootPaneContainer for:" + component);
                    return;
                }
                // This does not restore the cursor returned by startWaitCursor; null makes the
                // glass pane fall back to its parent's cursor.
                root.getGlassPane().setCursor(null);
                root.getGlassPane().setVisible(false);
            }
        };
        try {
            UIUtilities.invokeAndWait(stopWait);
        } catch (InterruptedException ex) {
            LOG.error(ex.getMessage(), ex);
        } catch (InvocationTargetException ex) {
            LOG.error(ex.getMessage(), ex);
        }
    }
}
