package com.melsato.analysis;

import java.util.Arrays;

/**
 * Aligns two flowgrams flow by flow, typically a read (a) against the ideal flowgram of the
 * reference under it (b). A flow of one can only be paired with a flow of the same nucleotide in
 * the other; a flow left unpaired faces an inserted flow of signal 0 with the same nucleotide. Both
 * aligned flowgrams thus have the same flow characters, and can be compared flow by flow.
 * <p>
 * The alignment minimises, by dynamic programming, the sum of the signal differences of all
 * columns plus {@link #GAP_PENALTY} for each inserted flow.
 */
public class FlowgramAlign
{
    /** Cost of an inserted flow, on top of the signal it faces: a whole base. */
    static final float GAP_PENALTY = 1f;

    private static final byte PAIR = 0;

    private static final byte A_ONLY = 1;

    private static final byte B_ONLY = 2;

    private final SffWellFlowgram alignedA;

    private final SffWellFlowgram alignedB;

    /** For each flow of a, its aligned flow counted from 1. */
    private final int[] alignedAFlows;

    /**
     * Aligns the flowgrams.
     *
     * @param global whether every inserted flow costs the penalty, aligning the flowgrams end to
     *               end; if false, flows inserted before the first or after the last flow of either
     *               flowgram cost none, so that one may start or end inside the other
     */
    public FlowgramAlign(SffWellFlowgram a, SffWellFlowgram b, boolean global) {
        int n = a.getNumFlows();
        int m = b.getNumFlows();
        float[][] cost = new float[n + 1][m + 1];
        byte[][] move = new byte[n + 1][m + 1];
        for (int i = 0; i <= n; i++) {
            for (int j = 0; j <= m; j++) {
                if (i == 0 && j == 0) {
                    continue;
                }
                float best = Float.MAX_VALUE;
                if (i > 0 && j > 0 && a.getFlowChar(i - 1) == b.getFlowChar(j - 1)) {
                    best = cost[i - 1][j - 1] + Math.abs(a.getFlowgramSignal(i - 1) - b.getFlowgramSignal(j - 1));
                    move[i][j] = PAIR;
                }
                if (i > 0) {
                    boolean free = !global && (j == 0 || j == m);
                    float c = cost[i - 1][j] + Math.abs(a.getFlowgramSignal(i - 1)) + (free ? 0 : GAP_PENALTY);
                    if (c < best) {
                        best = c;
                        move[i][j] = A_ONLY;
                    }
                }
                if (j > 0) {
                    boolean free = !global && (i == 0 || i == n);
                    float c = cost[i][j - 1] + Math.abs(b.getFlowgramSignal(j - 1)) + (free ? 0 : GAP_PENALTY);
                    if (c < best) {
                        best = c;
                        move[i][j] = B_ONLY;
                    }
                }
                cost[i][j] = best;
            }
        }

        // Trace back from the end, filling the columns from the last.
        int size = n + m;
        float[] sa = new float[size];
        float[] sb = new float[size];
        char[] chars = new char[size];
        int[] columnOfA = new int[n];
        int k = size;
        int i = n;
        int j = m;
        while (i > 0 || j > 0) {
            k--;
            byte mv = move[i][j];
            if (mv == B_ONLY) {
                j--;
                sb[k] = b.getFlowgramSignal(j);
                chars[k] = b.getFlowChar(j);
            }
            else {
                i--;
                sa[k] = a.getFlowgramSignal(i);
                chars[k] = a.getFlowChar(i);
                columnOfA[i] = k;
                if (mv == PAIR) {
                    j--;
                    sb[k] = b.getFlowgramSignal(j);
                }
            }
        }
        alignedAFlows = new int[n];
        for (int f = 0; f < n; f++) {
            alignedAFlows[f] = columnOfA[f] - k + 1;
        }
        char[] alignedChars = Arrays.copyOfRange(chars, k, size);
        alignedA = makeFlowgram("aligned A", a, Arrays.copyOfRange(sa, k, size), alignedChars);
        alignedB = makeFlowgram("aligned B", b, Arrays.copyOfRange(sb, k, size), alignedChars.clone());
    }

    private static SffWellFlowgram makeFlowgram(String name, SffWellFlowgram source, float[] signals,
            char[] chars) {
        SffWellFlowgram fg = new SffWellFlowgram(name);
        fg.setNumFlows(signals.length);
        fg.setSignals(signals);
        fg.setFlowChars(chars);
        fg.setKeySequence(source.getKeySequence());
        return fg;
    }

    /**
     * @return the first flowgram with the inserted flows
     */
    public SffWellFlowgram getAlignedA() {
        return alignedA;
    }

    /**
     * @return the second flowgram with the inserted flows
     */
    public SffWellFlowgram getAlignedB() {
        return alignedB;
    }

    /**
     * @param readFlow a flow of the first flowgram, from 0
     * @return the aligned flow it became, counted from 1, or 0 if there is no such flow
     */
    public int findAlignedAFlow(int readFlow) {
        if (readFlow < 0 || readFlow >= alignedAFlows.length) {
            return 0;
        }
        return alignedAFlows[readFlow];
    }
}
