package com.melsato.analysis.gui.util;

/**
 * A component that can describe the point under the mouse as a few lines of text, shown by a
 * {@link MouseTracker}. Line i is shown as {@code getPrefix(i) + p2s(i, x, y)}.
 */
public interface MouseTrackable
{
    /**
     * @param lineIndex line number, 0 to {@link #getNLines()} - 1
     * @param x pointer x in the component's coordinates
     * @param y pointer y in the component's coordinates
     * @return the value shown on that line for the point, or "" when there is nothing there
     */
    String p2s(int lineIndex, int x, int y);

    /**
     * @return number of lines of the read-out
     */
    int getNLines();

    /**
     * @return the fixed text put before the value of a line
     */
    String getPrefix(int lineIndex);
}
