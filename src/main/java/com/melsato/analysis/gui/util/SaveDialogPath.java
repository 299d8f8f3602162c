package com.melsato.analysis.gui.util;

/**
 * A save dialog that remembers where it saved.
 */
public interface SaveDialogPath
{
    /**
     * @return the directory saved in, or the starting directory if nothing was saved
     */
    String getSavedPath();
}
