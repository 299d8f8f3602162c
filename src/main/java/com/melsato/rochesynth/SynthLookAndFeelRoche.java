package com.melsato.rochesynth;

import java.awt.Component;
import java.awt.Window;

import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The application's look and feel. This version keeps Swing's default look and feel: no Synth
 * style is loaded, so the "style:..." component names and the
 * {@code com.melsato.rochesynth.honor.opaque} property have no effect. {@link #init()} records
 * the look and feel in use, and {@link #refresh(Component)} puts it back after another one was
 * switched to.
 */
public final class SynthLookAndFeelRoche
{
    private static final Log LOG = LogFactory.getLog(SynthLookAndFeelRoche.class);

    private static LookAndFeel lookAndFeel;

    private SynthLookAndFeelRoche() {
    }

    /**
     * Makes the look and feel in use the application's one.
     */
    public static void init() {
        lookAndFeel = UIManager.getLookAndFeel();
        LOG.info("Look and feel: " + lookAndFeel.getName());
    }

    /**
     * Reinstalls the application's look and feel and updates the window holding c.
     *
     * @param c a component of the window to update
     */
    public static void refresh(Component c) {
        if (lookAndFeel == null) {
            init();
        }
        try {
            UIManager.setLookAndFeel(lookAndFeel);
        }
        catch (UnsupportedLookAndFeelException e) {
            LOG.error(e.getMessage(), e);
        }
        Window window = SwingUtilities.getWindowAncestor(c);
        SwingUtilities.updateComponentTreeUI(window == null ? c : window);
    }
}
