package com.melsato.analysis.wells;

import com.melsato.analysis.SffWellFlowgram;

/**
 * Compares flowgrams flow by flow.
 */
public final class ControlFragment
{
    private ControlFragment() {
    }

    /**
     * Subtracts one flowgram from another, flow by flow. The flowgrams should be aligned (same flow
     * characters); the result has the flows both have, labelled with the flow characters of a.
     *
     * @param absolute whether to give |a - b| rather than a - b
     */
    public static WellFlowgram subFlowgram(SffWellFlowgram a, SffWellFlowgram b, boolean absolute) {
        int n = Math.min(a.getNumFlows(), b.getNumFlows());
        float[] diff = new float[n];
        char[] chars = new char[n];
        for (int i = 0; i < n; i++) {
            diff[i] = a.getFlowgramSignal(i) - b.getFlowgramSignal(i);
            if (absolute) {
                diff[i] = Math.abs(diff[i]);
            }
            chars[i] = a.getFlowChar(i);
        }
        WellFlowgram result = new WellFlowgram();
        result.setNumFlows(n);
        result.setFlowChars(chars);
        result.setSignals(diff);
        return result;
    }
}
