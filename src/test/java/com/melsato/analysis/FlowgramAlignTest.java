/*
 * Aligns two flowgrams over the repeating flow order TACG and checks where empty flows are
 * inserted. Both inputs come from the flowgram helper and differ only in signals. The reference
 * lacks the read's G, so its C and T sit a cycle early, and four zero flows go in after its A,
 * giving twelve columns with matching flow characters on both sides.
 */
package com.melsato.analysis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FlowgramAlignTest
{
    /** Reference AC T: flows TACG TACG. */
    private static final float[] REF = { 0, 1, 1, 0, 1, 0, 0, 0 };

    /** Read with G inserted (AGCT), which moves C and T a cycle later. */
    private static final float[] READ = { 0, 1, 0, 1, 0, 0, 1, 0, 1, 0, 0, 0 };

    private static SffWellFlowgram flowgram(float[] signals) {
        char[] chars = new char[signals.length];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = "TACG".charAt(i % 4);
        }
        SffWellFlowgram fg = new SffWellFlowgram("x");
        fg.setNumFlows(signals.length);
        fg.setSignals(signals);
        fg.setFlowChars(chars);
        return fg;
    }

    @Test
    public void insertsFlowsWhereACycleIsMissing() {
        FlowgramAlign align = new FlowgramAlign(flowgram(READ), flowgram(REF), true);
        SffWellFlowgram a = align.getAlignedA();
        SffWellFlowgram b = align.getAlignedB();
        assertEquals(12, a.getNumFlows());
        assertArrayEquals(a.getFlowChars(), b.getFlowChars());
        float[] refAligned = new float[12];
        for (int i = 0; i < 12; i++) {
            refAligned[i] = b.getFlowgramSignal(i);
            assertEquals(READ[i], a.getFlowgramSignal(i), 0);
        }
        // The reference becomes T0 A1, then four inserted zeros, then C1 G0 T1 and its last three
        // flows; the read is copied unchanged.
        assertArrayEquals(new float[] { 0, 1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0 }, refAligned, 0);
        // findAlignedAFlow takes a 0-based flow of the first input and returns a 1-based aligned
        // column, as 1 to 2 and 6 to 7 show for the ungapped read. Flow 12 lies past the twelve
        // flows and gives 0.
        assertEquals(2, align.findAlignedAFlow(1));
        assertEquals(7, align.findAlignedAFlow(6));
        assertEquals(0, align.findAlignedAFlow(12));

        // The other way round the gap is in the first flowgram: reference C (flow 2) is column 7.
        align = new FlowgramAlign(flowgram(REF), flowgram(READ), true);
        assertEquals(12, align.getAlignedA().getNumFlows());
        // Column index 3 is one of the four inserted zero flows.
        assertEquals(0, align.getAlignedA().getFlowgramSignal(3), 0);
        assertEquals(2, align.findAlignedAFlow(1));
        assertEquals(7, align.findAlignedAFlow(2));
    }
}
