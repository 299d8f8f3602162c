package com.melsato.ui;

import javax.swing.JOptionPane;

/**
 * Option pane that wraps long message lines at a given number of characters.
 */
public class JWrappedOptionPane extends JOptionPane
{
    private static final long serialVersionUID = 1L;

    private final int lineLength;

    /**
     * @param lineLength the largest number of characters per message line
     */
    public JWrappedOptionPane(int lineLength) {
        this.lineLength = lineLength;
    }

    @Override
    public int getMaxCharactersPerLineCount() {
        return lineLength;
    }
}
