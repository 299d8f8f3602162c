package com.melsato.analysis.plot;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Bar plot of clumps: each clump's bars stand side by side in the slot of their category, over a
 * category axis, optionally with an overlay plot and its right-hand axis. The read-out shows, per
 * mouse label, the category under the pointer and the heights of its bars.
 */
public class HistoClumpPlot extends GenericPlot
{
    private static final long serialVersionUID = 1L;
    /** Part of a category's width taken by its bars. */
    private static final float SLOT = 0.8f;

    private List<HistoDatable> clumps = Collections.emptyList();
    private String[] mouseLabels = new String[0];
    private OverlayPlot overlay;
    private boolean showRightAxis;

    /**
     * Any argument may be null, for no data, categories or read-out lines.
     *
     * @param x category positions
     * @param columnLabels category names
     * @param mouseLabels names of the read-out lines
     */
    public HistoClumpPlot(List<HistoDatable> clumps, float[] x, String[] columnLabels, String[] mouseLabels) {
        setMouseLabels(mouseLabels);
        horizAxis.setCategories(x, columnLabels);
        setClumps(clumps);
    }

    /**
     * @param intYAxis whether the value axis ticks whole numbers only
     */
    public void setAxisLabels(String xLabel, String yLabel, boolean intYAxis) {
        horizAxis.setLabel(xLabel);
        vertAxis.setLabel(yLabel);
        vertAxis.setIntAxis(intYAxis);
        repaint();
    }

    public void setCategories(float[] x, String[] labels) {
        horizAxis.setCategories(x, labels);
        fit();
    }

    public void setClumps(List<HistoDatable> clumps) {
        this.clumps = clumps == null ? Collections.<HistoDatable>emptyList() : clumps;
        fit();
    }

    public void setMouseLabels(String[] labels) {
        mouseLabels = labels == null ? new String[0] : labels;
    }

    /**
     * @param showRightAxis whether the overlay's axis is drawn right of the plot
     */
    public void setOverlayPlot(OverlayPlot overlay, boolean showRightAxis) {
        this.overlay = overlay;
        this.showRightAxis = showRightAxis;
        repaint();
    }

    /**
     * Shows all bars and categories: x from half a unit before the first to half a unit after
     * the last, y from 0 (or the lowest bar) to the highest bar.
     */
    @Override
    public void fit() {
        float lx = Float.MAX_VALUE;
        float ux = -Float.MAX_VALUE;
        float ly = 0;
        float uy = 0;
        for (HistoDatable c : clumps) {
            for (HistoRec bar : c.getBars()) {
                lx = Math.min(lx, bar.getX());
                ux = Math.max(ux, bar.getX());
                ly = Math.min(ly, bar.getY());
                uy = Math.max(uy, bar.getY());
            }
        }
        for (int i = 0; i < horizAxis.getCount(); i++) {
            lx = Math.min(lx, horizAxis.getPosition(i));
            ux = Math.max(ux, horizAxis.getPosition(i));
        }
        if (lx > ux) {
            lx = 0.5f;
            ux = 0.5f;
        }
        lx -= 0.5f;
        ux += 0.5f;
        trueLims.lx = lx;
        trueLims.ux = ux;
        trueLims.ly = ly;
        trueLims.uy = uy > ly ? uy : ly + 1;
        curLims.lx = lx;
        curLims.ux = ux;
        curLims.ly = trueLims.ly;
        curLims.uy = trueLims.uy;
        repaint();
    }

    /**
     * Line i is the category under the pointer for i = 0, the heights of its bars for i = 1, and
     * empty otherwise.
     */
    public String p2s(int lineIndex, int x, int y) {
        final Rectangle a = plotArea();
        if (a.width <= 0)
            return "";
        final int c = horizAxis.categoryAt(horizAxis.toValue(x, a));
        if (c < 0)
            return "";
        if (lineIndex == 0)
            return horizAxis.getCategoryLabel(c);
        if (lineIndex == 1) {
            final StringBuilder sb = new StringBuilder();
            final float cx = horizAxis.getPosition(c);
            for (HistoDatable clump : clumps) {
                for (HistoRec bar : clump.getBars()) {
                    if (bar.getX() == cx) {
                        if (sb.length() > 0)
                            sb.append(", ");
                        sb.append(String.format(Locale.ROOT, "%.0f", bar.getY()));
                    }
                }
            }
            return sb.toString();
        }
        return "";
    }

    public int getNLines() {
        return mouseLabels.length;
    }

    public String getPrefix(int lineIndex) {
        return mouseLabels[lineIndex] + ": ";
    }

    @Override
    protected int rightMargin(FontMetrics fm) {
        return overlay != null && showRightAxis ? overlay.getRightAxis().size(fm) : super.rightMargin(fm);
    }

    /**
     * Draws the bars of each clump side by side within SLOT of a unit around their x, then the
     * overlay.
     */
    @Override
    protected void paintData(Graphics2D g, Rectangle a) {
        final int zero = (int) Math.round(vertAxis.toPixel(0, a));
        for (HistoDatable clump : clumps) {
            final List<HistoRec> bars = clump.getBars();
            for (int j = 0; j < bars.size(); j++) {
                final HistoRec bar = bars.get(j);
                final float left = bar.getX() - SLOT / 2 + j * SLOT / bars.size();
                final int l = (int) Math.round(horizAxis.toPixel(left, a));
                final int r = (int) Math.round(horizAxis.toPixel(left + SLOT / bars.size(), a));
                final int p = (int) Math.round(vertAxis.toPixel(bar.getY(), a));
                g.setColor(bar.getColor());
                g.fillRect(l, Math.min(p, zero), Math.max(1, r - l), Math.abs(p - zero));
            }
        }
        if (overlay != null)
            overlay.paint(g, a);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        final Rectangle a = plotArea();
        if (overlay != null && showRightAxis && a.width > 0 && a.height > 0) {
            final Graphics2D g2 = (Graphics2D) g.create();
            overlay.getRightAxis().draw(g2, a, true);
            g2.dispose();
        }
    }
}
