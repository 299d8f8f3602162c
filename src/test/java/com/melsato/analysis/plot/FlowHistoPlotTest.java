/*
 * Exercises FlowHistoPlot, the bar plot of one flowgram. It covers fitting limits from data,
 * zooming the y range, and moving a horizontal range shared with another plot through label zoom,
 * position and scroll bar. It also covers turning pixels into tracker text, writing rows, and
 * painting. Every plot comes from the plot helper already sized to 600 by 200, laid out and
 * fitted, so plotArea and the limits hold values before the first call.
 */
package com.melsato.analysis.plot;

import static org.junit.Assert.assertEquals;

import com.melsato.analysis.FileFormat;
import com.melsato.analysis.gui.util.Mcr;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JScrollBar;

import org.junit.Test;

public class FlowHistoPlotTest
{
    private static final float E = 1e-4f;

    /** Bars at x = 0..n-1, categories T A C G ... numbered from 1. */
    private static FlowHistoPlot plot(boolean negative, float... signals) {
        final List<HistoRec> bars = new ArrayList<HistoRec>();
        final float[] x = new float[signals.length];
        final String[] labels = new String[signals.length];
        final int[] nums = new int[signals.length];
        for (int i = 0; i < signals.length; i++) {
            bars.add(new HistoRec(i, signals[i], Color.RED));
            x[i] = i;
            labels[i] = String.valueOf("TACG".charAt(i % 4));
            nums[i] = i + 1;
        }
        final FlowHistoPlot p = new FlowHistoPlot(new HistoData(bars, 1f));
        p.setShowNegative(negative);
        final HorizCategoryAxis axis = new HorizCategoryAxis();
        axis.setCategories(x, labels);
        p.setHorizAxis(axis, nums);
        // Size and layout are set before fit, so plotArea reflects a 600 by 200 component.
        p.setSize(600, 200);
        p.doLayout();
        p.fit();
        return p;
    }

    /**
     * Compares all four Mcr bounds within E.
     */
    private static void assertLims(Mcr m, float lx, float ux, float ly, float uy) {
        assertEquals(lx, m.lx, E);
        assertEquals(ux, m.ux, E);
        assertEquals(ly, m.ly, E);
        assertEquals(uy, m.uy, E);
    }

    @Test
    public void fitComputesBoundsFromDataOrKeepsGivenTrueLimits() {
        final FlowHistoPlot p = plot(false, 1f, -2.5f, 0f, 3f);
        // Half a bar beyond the end bars; negatives hidden, so y starts at 0.
        assertLims(p.getTrueLims(), -0.5f, 3.5f, 0f, 3f);
        assertLims(p.getCurLims(), -0.5f, 3.5f, 0f, 3f);

        p.setShowNegative(true);
        p.fit();
        // Showing negatives lets the lowest bar, -2.5, set the lower limit.
        assertLims(p.getCurLims(), -0.5f, 3.5f, -2.5f, 3f);

        // Data heights override the bars; without recalcLims the true limits are used as set.
        ((HistoData) p.getData()).setMinHeight(-4f);
        ((HistoData) p.getData()).setMaxHeight(4f);
        p.fit();
        assertLims(p.getCurLims(), -0.5f, 3.5f, -4f, 4f);
        // The true limits are changed in place; with recalcLims off, the 10 set here reaches the
        // current limits unchanged.
        p.getTrueLims().uy = 10f;
        p.recalcLims = false;
        p.fit();
        assertEquals(10f, p.getCurLims().uy, E);
    }

    @Test
    public void yZoomKeepsZeroAndIsTheSameForPlotsSharingLimits() {
        final FlowHistoPlot ref = plot(false, 1f, 4f, 2f, 0f);
        final FlowHistoPlot read = plot(false, 2f, 1f, 3f, 1f);
        // read takes ref's fitted 0 to 4 range in place of its own 0 to 3.
        read.setCurLimits(ref.getCurLims());
        read.setTrueLimits(ref.getTrueLims());
        ref.zoomInY();
        read.zoomInY();
        // One zoom-in on each plot leaves ref at 0 to 2: half of the fitted 4, with zero kept, not
        // compounded to a quarter.
        assertLims(ref.getCurLims(), -0.5f, 3.5f, 0f, 2f);
        ref.zoomOutY();
        ref.zoomOutY();
        // Two zoom-outs from 0 to 2 return to the full 0 to 4 and go no further.
        assertLims(ref.getCurLims(), -0.5f, 3.5f, 0f, 4f);

        final FlowHistoPlot diff = plot(true, 1f, -2f, 2f, 0f);
        diff.zoomInY();
        // With negatives shown, the range -2 to 2 halves about zero to -1 to 1.
        assertLims(diff.getCurLims(), -0.5f, 3.5f, -1f, 1f);
    }

    @Test
    public void labelZoomScrollAndScrollBarMoveTheSharedXRange() {
        final float[] s = new float[200];
        final FlowHistoPlot ref = plot(false, s);
        final FlowHistoPlot diff = plot(true, s);
        // diff's horizontal axis now works on ref's current limits, so x below shows each range
        // change made through diff.
        diff.getHorizAxis().setMcr(ref.getCurLims());
        diff.fit();

        diff.zoomToLabels();
        final Mcr x = ref.getCurLims();
        final float w = x.ux - x.lx;
        final Rectangle a = diff.plotArea();
        // One label takes a 'W' plus two pixels, at least one, and the visible width in flows is
        // the plot area's pixel width divided by that. The centre, 99.5, is the middle of -0.5 to
        // 199.5.
        final int px = Math.max(1, diff.getFontMetrics(diff.getFont()).charWidth('W') + 2);
        assertEquals(a.width / (float) px, w, E);
        assertEquals(99.5f, (x.lx + x.ux) / 2, E);

        diff.setCurrentPosition(3);
        diff.scrollToCurrentPosition();
        assertEquals(-0.5f, x.lx, E); // clamped at the start
        diff.setCurrentPosition(150);
        diff.scrollToCurrentPosition();
        // Flow 150 is far from both ends, so the range is centred on it.
        assertEquals(150f - w / 2, x.lx, E);

        // The scroll bar model drives the range even with its adjustment listeners removed.
        final JScrollBar sb = diff.getScrollerX();
        for (java.awt.event.AdjustmentListener l : sb.getAdjustmentListeners())
            sb.removeAdjustmentListener(l);
        // Value 1000 moves the start ten flows past -0.5 and keeps the width.
        sb.setValue(1000);
        assertEquals(-0.5f + 10f, x.lx, E);
        assertEquals(w, x.ux - x.lx, E);
    }

    @Test
    public void p2sMapsPixelsToFlowsAndSignals() {
        final FlowHistoPlot p = plot(false, 1.5f, 0.25f, 2f);
        p.setTrackerLabels("flow = ", "count = ");
        final Rectangle a = p.plotArea();
        final int x1 = (int) Math.round(p.getHorizAxis().toPixel(1, a));
        assertEquals("2 A", p.p2s(0, x1, 50));
        assertEquals("0.25", p.p2s(1, x1, 50));
        assertEquals("count = ", p.getPrefix(1));
        assertEquals("", p.p2s(0, a.x - 20, 50));
        assertEquals("", p.p2s(1, a.x - 20, 50));
    }

    @Test
    public void writeDumpsHeaderThenOneRowPerFlow() throws Exception {
        final FlowHistoPlot p = plot(false, 1.5f, 0f);
        final StringWriter out = new StringWriter();
        // The first header line is empty, yet it is still written as a quoted empty field.
        p.write(new PrintWriter(out), FileFormat.TSV, Arrays.asList("", "Reference"));
        final String nl = System.lineSeparator();
        // Fields are quoted and tab-separated; each row gives the 1-based flow, the base and the
        // signal, written as 1.5 and 0.0.
        assertEquals("\"\"" + nl + "\"Reference\"" + nl
                + "\"flow\"\t\"base\"\t\"signal\"" + nl
                + "\"1\"\t\"T\"\t\"1.5\"" + nl
                + "\"2\"\t\"A\"\t\"0.0\"" + nl, out.toString());
    }

    @Test
    public void paintsBarsFromZeroInTheirColour() {
        final FlowHistoPlot p = plot(true, 2f, -2f);
        final BufferedImage img = new BufferedImage(600, 200, BufferedImage.TYPE_INT_RGB);
        p.paint(img.getGraphics());
        final Rectangle a = p.plotArea();
        final int x0 = (int) Math.round(p.getHorizAxis().toPixel(0, a));
        final int x1 = (int) Math.round(p.getHorizAxis().toPixel(1, a));
        // These are the pixel rows for signals 1 and -1. Bar 0 (height 2) covers only the first,
        // bar 1 (height -2) only the second, and the rest stays white.
        final int up = (int) Math.round(p.getVertAxis().toPixel(1, a));
        final int down = (int) Math.round(p.getVertAxis().toPixel(-1, a));
        assertEquals(Color.RED.getRGB(), img.getRGB(x0, up));
        assertEquals(Color.WHITE.getRGB(), img.getRGB(x0, down));
        assertEquals(Color.RED.getRGB(), img.getRGB(x1, down));
        assertEquals(Color.WHITE.getRGB(), img.getRGB(x1, up));
    }
}
