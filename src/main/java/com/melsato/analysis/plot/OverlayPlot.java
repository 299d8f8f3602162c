package com.melsato.analysis.plot;

import com.melsato.analysis.gui.util.Mcr;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * A second data layer drawn over a host plot: it follows the host's x range and has its own y
 * range, shown on a right-hand axis.
 */
public abstract class OverlayPlot
{
    protected final GenericPlot host;
    /** The overlay's y limits. */
    protected final Mcr lims = new Mcr();
    private final Axis rightAxis = new Axis(true);

    protected OverlayPlot(GenericPlot host) {
        this.host = host;
        lims.uy = 1;
        rightAxis.setMcr(lims);
    }

    public Axis getRightAxis() {
        return rightAxis;
    }

    public void setRightAxisLabel(String label) {
        rightAxis.setLabel(label);
        host.repaint();
    }

    /**
     * Draws the overlay inside the host's plot area.
     */
    abstract void paint(Graphics2D g, Rectangle area);
}
