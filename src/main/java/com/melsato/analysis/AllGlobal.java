package com.melsato.analysis;

import java.awt.Frame;

/**
 * Application-wide state shared by the analysis views.
 */
public final class AllGlobal
{
    /** The main window, the parent of error dialogs; null centres them on the screen. */
    public static Frame mainFrame;

    private AllGlobal() {
    }
}
