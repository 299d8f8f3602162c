package com.melsato.ui.animation;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JSplitPane;
import javax.swing.Timer;

/**
 * Shows or hides one side of a split pane by sliding its divider. The side named at construction
 * keeps the split pane; the opposite side is the one shown and hidden through the bean property
 * {@code visible}. When shown, the divider slides to the given proportion; when hidden, it slides
 * to the edge so that the named side fills the split pane. A state set before the split pane is
 * laid out is applied, without sliding, once it gets its size.
 */
public class SplitMover
{
    private static final int STEPS = 8;

    private static final int STEP_DELAY_MS = 20;

    private final JSplitPane split;

    private final String side;

    private final double proportion;

    private final Timer timer;

    private boolean visible = true;

    private boolean pending;

    private int from;

    private int to;

    private int step;

    /**
     * @param split the split pane
     * @param side the side that stays: {@link JSplitPane#TOP}, {@link JSplitPane#BOTTOM},
     *            {@link JSplitPane#LEFT} or {@link JSplitPane#RIGHT}
     * @param proportion share of the split pane the named side keeps while the other side is shown
     */
    public SplitMover(JSplitPane split, String side, double proportion) {
        this.split = split;
        this.side = side;
        this.proportion = proportion;
        timer = new Timer(STEP_DELAY_MS, new ActionListener()
        {
            public void actionPerformed(ActionEvent e) {
                step++;
                split.setDividerLocation(from + (to - from) * step / STEPS);
                if (step >= STEPS) {
                    timer.stop();
                }
            }
        });
        split.addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentResized(ComponentEvent e) {
                // Keep a hidden side hidden, and place a divider that could not be placed yet.
                if (pending || !SplitMover.this.visible) {
                    pending = false;
                    timer.stop();
                    SplitMover.this.split.setDividerLocation(target());
                }
            }
        });
    }

    /**
     * @return whether the opposite side of the named side is shown
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Slides the divider to show or hide the side opposite to the named side.
     *
     * @param visible true to show it, false to give the named side the whole split pane
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        timer.stop();
        if (length() <= 0) {
            pending = true;
            return;
        }
        from = split.getDividerLocation();
        to = target();
        step = 0;
        timer.start();
    }

    /**
     * @return the room the divider can move in, along the split axis
     */
    private int length() {
        Insets insets = split.getInsets();
        int size = split.getOrientation() == JSplitPane.VERTICAL_SPLIT
                ? split.getHeight() - insets.top - insets.bottom
                : split.getWidth() - insets.left - insets.right;
        return size - split.getDividerSize();
    }

    /**
     * @return the divider location for the current state
     */
    private int target() {
        boolean leading = JSplitPane.TOP.equals(side) || JSplitPane.LEFT.equals(side);
        int length = Math.max(0, length());
        Insets insets = split.getInsets();
        int start = split.getOrientation() == JSplitPane.VERTICAL_SPLIT ? insets.top : insets.left;
        if (visible) {
            return start + (int) Math.round(length * (leading ? proportion : 1 - proportion));
        }
        return leading ? start + length : start;
    }
}
