/*
 * HistoClumpPlot draws groups of bars over named categories and can overlay a stick plot on its
 * own vertical scale. A plot built with nulls has no tracker lines. After setClumps and
 * setCategories, the current limits span every category with half a unit either side, and reach up
 * to the tallest bar.
 */
package com.melsato.analysis.plot;

import static org.junit.Assert.assertEquals;

import com.melsato.analysis.gui.util.Mcr;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class HistoClumpPlotTest
{
    @Test
    public void fitsClumpsAndCategoriesAndDrawsOverlayOnItsOwnScale() {
        final HistoClumpPlot p = new HistoClumpPlot(null, null, null, null);
        assertEquals(0, p.getNLines());

        final List<HistoDatable> clumps = new ArrayList<HistoDatable>();
        for (int i = 0; i < 3; i++) {
            final HistoData d = new HistoData(null, 1f);
            // Clump i holds one green bar at x = i, 100 × (i + 1) high, giving heights 100, 200
            // and 300.
            d.addBar(new HistoRec(i, 100 * (i + 1), Color.GREEN));
            clumps.add(d);
        }
        p.setClumps(clumps);
        p.setCategories(new float[] {0, 1, 2, 3}, new String[] {"c1", "gap2", "c3", "c4"});
        final Mcr m = p.curLims;
        assertEquals(-0.5f, m.lx, 1e-6);
        assertEquals(3.5f, m.ux, 1e-6); // the empty last category counts
        assertEquals(0f, m.ly, 1e-6);
        assertEquals(300f, m.uy, 1e-6);

        final OverlayStickPlot overlay = new OverlayStickPlot(p);
        p.setOverlayPlot(overlay, true);
        overlay.setData(Arrays.asList(new DataTrace(Color.BLUE, "depth", new float[] {1}, new float[] {4})));
        // Two mouse lines: the category name under the pointer and the bar height there.
        p.setMouseLabels(new String[] {"name", "len"});
        p.setSize(400, 200);
        final Rectangle a = p.plotArea();
        final int x1 = (int) Math.round(p.getHorizAxis().toPixel(1, a));
        assertEquals("gap2", p.p2s(0, x1, 10));
        assertEquals("200", p.p2s(1, x1, 10));

        final BufferedImage img = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
        p.paint(img.getGraphics());
        // Bar 1 is 200 of 300 high; the depth stick (4 of 4) reaches the top of the area.
        final int barTop = (int) Math.round(p.getVertAxis().toPixel(200, a));
        // The stick is on the bar's centre column; five pixels to the right only the bar shows,
        // green just under its top and white just above.
        assertEquals(Color.BLUE.getRGB(), img.getRGB(x1, a.y + 2));
        assertEquals(Color.GREEN.getRGB(), img.getRGB(x1 + 5, barTop + 2));
        assertEquals(Color.WHITE.getRGB(), img.getRGB(x1 + 5, barTop - 3));
    }
}
