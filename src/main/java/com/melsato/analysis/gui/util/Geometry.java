package com.melsato.analysis.gui.util;

import java.awt.Dimension;

import javax.swing.JFileChooser;

/**
 * Sizes of dialogs.
 */
public final class Geometry
{
    private static final Dimension FILE_CHOOSER_SIZE = new Dimension(640, 440);

    private Geometry() {
    }

    /**
     * Gives a file chooser the size used by all save dialogs.
     */
    public static void dialogSize(JFileChooser chooser) {
        chooser.setPreferredSize(FILE_CHOOSER_SIZE);
    }
}
