package com.melsato.ui;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Multi-line label for instruction text: wraps at word boundaries to the width it is given, in
 * the label font, without background, border or caret.
 */
public class StyleLabel extends JTextArea
{
    private static final long serialVersionUID = 1L;

    /**
     * @param text the text; line breaks in it are kept
     */
    public StyleLabel(String text) {
        super(text);
        setEditable(false);
        setFocusable(false);
        setOpaque(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        setBorder(BorderFactory.createEmptyBorder());
        setFont(UIManager.getFont("Label.font"));
        setForeground(UIManager.getColor("Label.foreground"));
    }
}
