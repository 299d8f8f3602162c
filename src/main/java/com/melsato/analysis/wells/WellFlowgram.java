package com.melsato.analysis.wells;

/**
 * A flowgram: one signal per flow, each flow labelled with the nucleotide flowed. Signals are in
 * bases, e.g. 2.0 for a two-base homopolymer.
 */
public class WellFlowgram
{
    /**
     * The flow letters, in the default flow order, then a last label for any other flow character
     * (a legend shows all but the last).
     */
    public static final String[] FLOW_LABELS = { "T", "A", "C", "G", "N" };

    protected int numFlows;

    protected char[] flowChars;

    protected float[] signals;

    public int getNumFlows() {
        return numFlows;
    }

    public void setNumFlows(int numFlows) {
        this.numFlows = numFlows;
    }

    public char[] getFlowChars() {
        return flowChars;
    }

    public void setFlowChars(char[] flowChars) {
        this.flowChars = flowChars;
    }

    public char getFlowChar(int flow) {
        return flowChars[flow];
    }

    public void setSignals(float[] signals) {
        this.signals = signals;
    }

    /**
     * @return the signal of a flow, 0-based
     */
    public float getFlowgramSignal(int flow) {
        return signals[flow];
    }

    /**
     * @return the largest absolute signal of the flows, or 0 with no flows; a difference flowgram
     *         thus gives the half-height of a range symmetric around zero
     */
    public float getMaxFlowgramSignal() {
        float max = 0f;
        for (int i = 0; i < numFlows; i++) {
            max = Math.max(max, Math.abs(getFlowgramSignal(i)));
        }
        return max;
    }
}
