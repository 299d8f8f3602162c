package com.melsato.analysis.gui.wells;

import com.melsato.analysis.gui.util.Colors454;
import com.melsato.analysis.plot.HistoData;
import com.melsato.analysis.plot.HistoRec;
import com.melsato.analysis.wells.WellFlowgram;

import java.util.Arrays;
import java.util.List;

/**
 * Turns flowgrams into plot data.
 */
public final class Flowgram
{
    private Flowgram() {
    }

    /**
     * One bar per step-th flow: bar k shows flow k * step at x = k, its height the flow signal and
     * its colour that of the flow's base ({@link Colors454#BASE_BAR_COLORS} in the order of
     * {@link WellFlowgram#FLOW_LABELS}; a base not listed takes the colour of the last label).
     *
     * @param target data to add the bars to, or null for new data
     * @param catLabels receives the flow letter of each bar
     * @param flowNums receives the 1-based flow number of each bar, as far as it is long
     * @param showWhichPlot kept for the callers; a WellFlowgram has the one series of signals,
     *        which is always plotted
     * @param step flows per bar, 1 for every flow
     * @return the data holding the bars
     */
    public static HistoData makeHistoData(HistoData target, WellFlowgram wfg, List<String> catLabels,
                                          int[] flowNums, int showWhichPlot, int step) {
        final HistoData data = target == null ? new HistoData(null, 1f) : target;
        final List<String> labels = Arrays.asList(WellFlowgram.FLOW_LABELS);
        for (int k = 0; k * step < wfg.getNumFlows(); k++) {
            final int flow = k * step;
            final String base = String.valueOf(wfg.getFlowChar(flow));
            int ci = labels.indexOf(base);
            if (ci < 0)
                ci = labels.size() - 1;
            data.addBar(new HistoRec(k, wfg.getFlowgramSignal(flow), Colors454.BASE_BAR_COLORS[ci]));
            catLabels.add(base);
            if (k < flowNums.length)
                flowNums[k] = flow + 1;
        }
        return data;
    }
}
