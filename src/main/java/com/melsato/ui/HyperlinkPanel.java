package com.melsato.ui;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Read-only HTML pane whose links are commands: clicking a link passes its {@code href} text,
 * unchanged, to {@link #hyperlink(String, Point)}.
 */
public abstract class HyperlinkPanel extends JEditorPane
{
    private static final long serialVersionUID = 1L;

    protected HyperlinkPanel() {
        setContentType("text/html");
        setEditable(false);
        addHyperlinkListener(new HyperlinkListener()
        {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    InputEvent input = e.getInputEvent();
                    Point p = input instanceof MouseEvent ? ((MouseEvent) input).getPoint() : new Point();
                    hyperlink(e.getDescription(), p);
                }
            }
        });
    }

    /**
     * Handles a clicked link.
     *
     * @param command the link's {@code href} as written in the page
     * @param p where the link was clicked, in this pane's coordinates
     */
    protected abstract void hyperlink(String command, Point p);
}
