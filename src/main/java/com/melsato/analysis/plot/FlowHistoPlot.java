package com.melsato.analysis.plot;

import au.com.bytecode.opencsv.CSVWriter;

import com.melsato.analysis.FileFormat;
import com.melsato.analysis.gui.util.Mcr;
import com.melsato.io.csv.CSVWriterWrapper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Locale;

import javax.swing.JScrollBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Flowgram plot: one bar per flow, its height the flow signal, over a category axis of the flow
 * letters and flow numbers. It has a current-position marker, Y zoom, zoom to readable labels,
 * scroll bars along x and y, and optionally shows negative values (for a difference of two
 * flowgrams).
 * <p>
 * Several plots can share limits by being given the same {@link Mcr}: the x range is that of the
 * horizontal axis's limits and the y range that of the current limits. Y zoom is kept per plot as
 * a factor over the true height, so zooming two plots that share limits gives the same view as
 * zooming one.
 */
public class FlowHistoPlot extends GenericPlot
{
    private static final long serialVersionUID = 1L;
    /** Scroll bar steps per data unit. */
    private static final int SCROLL_UNITS = 100;
    private static final Color MARKER_COLOR = new Color(0xFF, 0xE0, 0x60);

    /** Whether bars below zero are drawn; otherwise the plot starts at 0. */
    public boolean showNegative;
    /** Whether {@link #fit()} recomputes the true limits from the data first. */
    public boolean recalcLims = true;

    private HistoData data;
    private String xTrackLabel = "";
    private String yTrackLabel = "";
    private int barPixelWidth = 1;
    private boolean forceWidth;
    private int currentPosition = -1;
    private double yZoom = 1;
    private final JScrollBar scrollerX = new JScrollBar(JScrollBar.HORIZONTAL);
    private final JScrollBar scrollerY = new JScrollBar(JScrollBar.VERTICAL);
    private boolean syncing;

    public FlowHistoPlot(HistoData d) {
        add(scrollerX, BorderLayout.SOUTH);
        add(scrollerY, BorderLayout.EAST);
        scrollerX.getModel().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                scrolledX();
            }
        });
        scrollerY.getModel().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                scrolledY();
            }
        });
        setData(d);
        fit();
    }

    /**
     * Replaces the bars and recomputes the true limits; the view is kept until the next fit.
     */
    public void setData(HistoData d) {
        data = d;
        computeTrueLims();
        limitsChanged();
        repaint();
    }

    public HistoDatable getData() {
        return data;
    }

    public void setShowNegative(boolean show) {
        showNegative = show;
        repaint();
    }

    /**
     * @param xLabel prefix of the flow line of the read-out
     * @param yLabel prefix of the signal line of the read-out
     */
    public void setTrackerLabels(String xLabel, String yLabel) {
        xTrackLabel = xLabel;
        yTrackLabel = yLabel;
    }

    /**
     * @param px bar width in pixels: the drawn width when forced, else the least width
     * @param force whether bars are always px wide, whatever the x zoom
     */
    public void forceBarWidth(int px, boolean force) {
        barPixelWidth = px;
        forceWidth = force;
        repaint();
    }

    /**
     * @return the width bars are drawn with at the current size and zoom
     */
    public int getBarPixelWidth() {
        return barPixels(plotArea());
    }

    /**
     * Uses the axis for the flow letters, numbering its categories with flowNums.
     */
    public void setHorizAxis(HorizCategoryAxis axis, int[] flowNums) {
        horizAxis = axis;
        axis.setMcr(curLims);
        axis.setNumbers(flowNums);
        limitsChanged();
        repaint();
    }

    public Mcr getCurLims() {
        return curLims;
    }

    public Mcr getTrueLims() {
        return trueLims;
    }

    /**
     * Shows (and shares) the given limits, on both axes.
     */
    public void setCurLimits(Mcr m) {
        curLims = m;
        horizAxis.setMcr(m);
        vertAxis.setMcr(m);
        limitsChanged();
        repaint();
    }

    /**
     * Takes (and shares) the given data limits.
     */
    public void setTrueLimits(Mcr m) {
        trueLims = m;
        limitsChanged();
    }

    /**
     * Shows all flows at the full true height; the true limits are first recomputed from the data
     * when {@link #recalcLims} is set.
     */
    @Override
    public void fit() {
        if (recalcLims)
            computeTrueLims();
        final Mcr x = horizAxis.getMcr();
        x.lx = trueLims.lx;
        x.ux = trueLims.ux;
        yZoom = 1;
        curLims.ly = trueLims.ly;
        curLims.uy = trueLims.uy;
        limitsChanged();
        repaint();
    }

    /**
     * Doubles the Y magnification.
     */
    public void zoomInY() {
        yZoom *= 2;
        applyYZoom();
    }

    /**
     * Halves the Y magnification, down to the full height.
     */
    public void zoomOutY() {
        yZoom = Math.max(1, yZoom / 2);
        applyYZoom();
    }

    /**
     * Narrows (or widens) the x range, about its centre, so each flow gets room for its letter.
     */
    public void zoomToLabels() {
        final Rectangle a = plotArea();
        if (a.width <= 0)
            return;
        final FontMetrics fm = getFontMetrics(getFont());
        final int px = Math.max(barPixelWidth, fm.charWidth('W') + 2);
        final double w = Math.min(a.width / (double) px, trueLims.ux - trueLims.lx);
        final Mcr x = horizAxis.getMcr();
        setX((x.lx + x.ux) / 2.0 - w / 2, w);
    }

    /**
     * @param flow index of the flow to mark, or -1 for none
     */
    public void setCurrentPosition(int flow) {
        currentPosition = flow;
        repaint();
    }

    /**
     * Centres the x range on the marked flow, keeping its width.
     */
    public void scrollToCurrentPosition() {
        if (currentPosition < 0)
            return;
        final Mcr x = horizAxis.getMcr();
        final double w = x.ux - x.lx;
        setX(currentPosition - w / 2, w);
    }

    /**
     * @return the scroll bar along x; its model moves this plot's x range
     */
    public JScrollBar getScrollerX() {
        return scrollerX;
    }

    /**
     * @return the scroll bar along y; its model moves this plot's y range
     */
    public JScrollBar getScrollerY() {
        return scrollerY;
    }

    /**
     * Takes the x scroll bar off the plot, for a plot moved along x by another one.
     */
    public void removeScrollerX() {
        remove(scrollerX);
        revalidate();
    }

    /**
     * @return the title of the plot: its Y axis label
     */
    public String getTitle() {
        return vertAxis.getLabel();
    }

    /**
     * Writes the header lines, one field each, then a column header and one row per bar: flow
     * number, flow letter and signal.
     */
    public void write(PrintWriter pw, FileFormat format, List<String> header) throws IOException {
        final CSVWriter writer = new CSVWriterWrapper(pw, format.getDelimiter().charAt(0));
        if (header != null) {
            for (String s : header)
                writer.writeNext(new String[] {s});
        }
        writer.writeNext(new String[] {"flow", "base", "signal"});
        for (HistoRec bar : data.getBars()) {
            final int c = horizAxis.categoryAt(bar.getX());
            writer.writeNext(new String[] {
                    c < 0 ? "" : String.valueOf(horizAxis.getNumber(c)),
                    c < 0 ? "" : horizAxis.getCategoryLabel(c),
                    Float.toString(bar.getY())});
        }
        writer.flush();
    }

    /**
     * Line 0 is the flow under the pointer (number and letter), line 1 its signal.
     */
    public String p2s(int lineIndex, int x, int y) {
        final Rectangle a = plotArea();
        if (a.width <= 0)
            return "";
        final double v = horizAxis.toValue(x, a);
        if (lineIndex == 0) {
            final int c = horizAxis.categoryAt(v);
            return c < 0 ? "" : horizAxis.getNumber(c) + " " + horizAxis.getCategoryLabel(c);
        }
        if (lineIndex == 1) {
            final HistoRec bar = barAt(v);
            return bar == null ? "" : String.format(Locale.ROOT, "%.2f", bar.getY());
        }
        return "";
    }

    public int getNLines() {
        return 2;
    }

    public String getPrefix(int lineIndex) {
        return lineIndex == 0 ? xTrackLabel : yTrackLabel;
    }

    /**
     * @return the bar nearest to x and at most half a bar width from it, or null
     */
    private HistoRec barAt(double x) {
        HistoRec best = null;
        for (HistoRec bar : data.getBars()) {
            if (Math.abs(bar.getX() - x) <= barUnits() / 2
                    && (best == null || Math.abs(bar.getX() - x) < Math.abs(best.getX() - x)))
                best = bar;
        }
        return best;
    }

    private float barUnits() {
        return data.getBarWidth() > 0 ? data.getBarWidth() : 1;
    }

    /**
     * True limits: x from half a bar before the first bar to half a bar after the last; y from the
     * data's lower height (not below 0 unless negatives are shown) to its upper height.
     */
    private void computeTrueLims() {
        float lx = 0;
        float ux = 1;
        if (data.getNumBars() > 0) {
            lx = Float.MAX_VALUE;
            ux = -Float.MAX_VALUE;
            for (HistoRec bar : data.getBars()) {
                lx = Math.min(lx, bar.getX());
                ux = Math.max(ux, bar.getX());
            }
            lx -= barUnits() / 2;
            ux += barUnits() / 2;
        }
        trueLims.lx = lx;
        trueLims.ux = ux;
        trueLims.ly = showNegative ? data.getMinHeight() : Math.max(0, data.getMinHeight());
        trueLims.uy = data.getMaxHeight();
        if (!(trueLims.uy > trueLims.ly))
            trueLims.uy = trueLims.ly + 1;
    }

    /**
     * Sets the y range to the true height over the zoom factor, with zero kept at the same
     * fraction of the height as in the full view.
     */
    private void applyYZoom() {
        final double full = trueLims.uy - trueLims.ly;
        final double h = full / yZoom;
        final double f = Math.max(0, Math.min(1, -trueLims.ly / full));
        final double ly = Math.max(trueLims.ly, Math.min(-h * f, trueLims.uy - h));
        curLims.ly = (float) ly;
        curLims.uy = (float) (ly + h);
        limitsChanged();
        repaint();
    }

    private int barPixels(Rectangle a) {
        if (forceWidth)
            return barPixelWidth;
        final Mcr x = horizAxis.getMcr();
        final double perUnit = a.width / (double) (x.ux - x.lx);
        return Math.max(barPixelWidth, (int) Math.round(perUnit * barUnits() - data.getBarSpace()));
    }

    private static int units(double v) {
        return (int) Math.round(v * SCROLL_UNITS);
    }

    /**
     * Sets the scroll bars from the limits, which other plots sharing them may have moved.
     */
    @Override
    protected void limitsChanged() {
        syncing = true;
        try {
            final Mcr x = horizAxis.getMcr();
            final int ex = units(x.ux - x.lx);
            scrollerX.getModel().setRangeProperties(units(x.lx - trueLims.lx), ex, 0,
                    units(trueLims.ux - trueLims.lx), false);
            scrollerX.setUnitIncrement(SCROLL_UNITS);
            scrollerX.setBlockIncrement(Math.max(1, ex));
            final int ey = units(curLims.uy - curLims.ly);
            scrollerY.getModel().setRangeProperties(units(trueLims.uy - curLims.uy), ey, 0,
                    units(trueLims.uy - trueLims.ly), false);
            scrollerY.setUnitIncrement(Math.max(1, ey / 10));
            scrollerY.setBlockIncrement(Math.max(1, ey));
        }
        finally {
            syncing = false;
        }
    }

    private void scrolledX() {
        if (syncing)
            return;
        final Mcr x = horizAxis.getMcr();
        final float w = x.ux - x.lx;
        x.lx = trueLims.lx + scrollerX.getValue() / (float) SCROLL_UNITS;
        x.ux = x.lx + w;
        repaint();
    }

    private void scrolledY() {
        if (syncing)
            return;
        final float h = curLims.uy - curLims.ly;
        curLims.uy = trueLims.uy - scrollerY.getValue() / (float) SCROLL_UNITS;
        curLims.ly = curLims.uy - h;
        repaint();
    }

    @Override
    protected int rightReserve() {
        return scrollerY.getParent() == this ? scrollerY.getPreferredSize().width : 0;
    }

    @Override
    protected int bottomReserve() {
        return scrollerX.getParent() == this ? scrollerX.getPreferredSize().height : 0;
    }

    @Override
    protected void paintComponent(Graphics g) {
        limitsChanged();
        super.paintComponent(g);
    }

    /**
     * Draws the marker behind the marked flow, then the bars from zero, then the zero line when
     * negatives are shown.
     */
    @Override
    protected void paintData(Graphics2D g, Rectangle a) {
        final Mcr x = horizAxis.getMcr();
        final int bw = barPixels(a);
        if (currentPosition >= 0) {
            final int p = (int) Math.round(horizAxis.toPixel(currentPosition, a));
            final int mw = bw + 4;
            g.setColor(MARKER_COLOR);
            g.fillRect(p - mw / 2, a.y, mw, a.height);
        }
        final int zero = (int) Math.round(vertAxis.toPixel(0, a));
        for (HistoRec bar : data.getBars()) {
            if (bar.getX() < x.lx - barUnits() || bar.getX() > x.ux + barUnits())
                continue;
            final float v = showNegative ? bar.getY() : Math.max(0, bar.getY());
            final int p = (int) Math.round(vertAxis.toPixel(v, a));
            final int left = (int) Math.round(horizAxis.toPixel(bar.getX(), a)) - bw / 2;
            g.setColor(bar.getColor());
            g.fillRect(left, Math.min(p, zero), bw, Math.abs(p - zero));
        }
        if (showNegative) {
            g.setColor(Color.GRAY);
            g.drawLine(a.x, zero, a.x + a.width, zero);
        }
    }
}
