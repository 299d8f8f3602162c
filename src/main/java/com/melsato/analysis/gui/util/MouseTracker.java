package com.melsato.analysis.gui.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Read-out of the point under the mouse: shows {@code getNLines()} lines of
 * {@code getPrefix(i) + p2s(i, x, y)} from a {@link MouseTrackable} while the mouse moves over it,
 * or over any other component given to {@link #addListeners(Component)}.
 */
public class MouseTracker extends JPanel
{
    private static final long serialVersionUID = 1L;

    private final MouseTrackable source;
    private final JTextArea text;

    private final MouseAdapter listener = new MouseAdapter() {
        @Override
        public void mouseMoved(MouseEvent e) {
            track(e.getX(), e.getY());
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            track(e.getX(), e.getY());
        }
    };

    /**
     * @param src the source of the text; followed itself when it is a component
     * @param width width of the read-out in columns
     */
    public MouseTracker(MouseTrackable src, int width) {
        super(new BorderLayout());
        source = src;
        text = new JTextArea(src.getNLines(), width);
        text.setEditable(false);
        add(text, BorderLayout.CENTER);
        if (src instanceof Component)
            addListeners((Component) src);
    }

    /**
     * Also follows the mouse over another component; its coordinates are handed to the source
     * unchanged.
     */
    public void addListeners(Component c) {
        c.addMouseMotionListener(listener);
    }

    private void track(int x, int y) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < source.getNLines(); i++) {
            if (i > 0)
                sb.append('\n');
            sb.append(source.getPrefix(i)).append(source.p2s(i, x, y));
        }
        text.setText(sb.toString());
    }
}
