/*
 * makeHistoData turns a WellFlowgram into one bar per flow, placed at the flow index and as high
 * as its signal. It fills the given lists with each flow's base character and 1-based flow number.
 * Colours come from Colors454.BASE_BAR_COLORS at the base's position in WellFlowgram.FLOW_LABELS.
 */
package com.melsato.analysis.gui.wells;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.melsato.analysis.gui.util.Colors454;
import com.melsato.analysis.plot.HistoData;
import com.melsato.analysis.plot.HistoRec;
import com.melsato.analysis.wells.WellFlowgram;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FlowgramTest
{
    @Test
    public void oneBarPerFlowColouredByBase() {
        final WellFlowgram wfg = new WellFlowgram();
        wfg.setNumFlows(5);
        wfg.setFlowChars("TACGX".toCharArray());
        wfg.setSignals(new float[] {1.1f, 0f, 2.9f, 0.2f, 1f});
        final List<String> labels = new ArrayList<String>();
        // Sized to the five flows and filled in place with 1 to 5.
        final int[] nums = new int[5];

        final HistoData d = Flowgram.makeHistoData(null, wfg, labels, nums, 0, 1);

        assertEquals(5, d.getNumBars());
        assertEquals(Arrays.asList("T", "A", "C", "G", "X"), labels);
        assertArrayEquals(new int[] {1, 2, 3, 4, 5}, nums);
        final List<String> order = Arrays.asList(WellFlowgram.FLOW_LABELS);
        for (int i = 0; i < 4; i++) {
            final HistoRec bar = d.getBars().get(i);
            assertEquals(i, bar.getX(), 0);
            assertEquals(wfg.getFlowgramSignal(i), bar.getY(), 0);
            assertEquals(Colors454.BASE_BAR_COLORS[order.indexOf(labels.get(i))], bar.getColor());
        }
        // A base that is not a flow label takes the last label's colour.
        assertEquals(Colors454.BASE_BAR_COLORS[order.size() - 1], d.getBars().get(4).getColor());
    }
}
