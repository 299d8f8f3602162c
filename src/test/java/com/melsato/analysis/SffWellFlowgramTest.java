/*
 * Builds a small SFF file with DataOutputStream, which writes big-endian, and loads one read back
 * by name; then trims and reverse-complements an in-memory flowgram. Flow index values are
 * per-base increments, so {1, 2, 3, 2, 0} puts the bases on 1-based flows 1, 3, 6, 8, 8.
 * getFlowNum maps a 1-based untrimmed base to a 0-based flow in the current flowgram, or to -1
 * once that base is trimmed away.
 */
package com.melsato.analysis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SffWellFlowgramTest
{
    private static final String FLOWS = "TACGTACG";

    /** Bases TCAGG on flows 1, 3, 6, 8, 8 (from 1). */
    private static final int[] FLOW_INDEX = { 1, 2, 3, 2, 0 };

    private static final int[] VALUES = { 100, 0, 102, 5, 10, 98, 0, 210 };

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loadsTheNamedReadOfAnSffFile() throws IOException {
        File sff = tmp.newFile("t.sff");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(sff))) {
            out.writeInt(0x2E736666);
            out.writeInt(1);
            out.writeLong(0); // no index
            out.writeInt(0);
            out.writeInt(2); // reads
            out.writeShort(48); // 31 + 8 flows + 4 key, padded
            out.writeShort(4);
            out.writeShort(8);
            out.writeByte(1);
            out.writeBytes(FLOWS + "TCAG");
            // 31 fixed bytes plus 8 flow characters and 4 key characters make 43, so five zeros
            // reach the declared 48.
            out.write(new byte[5]);
            writeRead(out, "first", new int[] { 1, 1, 1 }, "TAC");
            writeRead(out, "second", FLOW_INDEX, "TCAGG");
        }

        SffWellFlowgram fg = new SffWellFlowgram("second", sff);
        fg.load();
        assertTrue(fg.isLoaded());
        assertEquals(8, fg.getNumFlows());
        assertEquals(5, fg.getNumBases());
        assertArrayEquals(FLOWS.toCharArray(), fg.getFlowChars());
        assertArrayEquals("TCAG".toCharArray(), fg.getKeySequence());
        // Signals are the stored values over 100: 102 gives 1.02 and 210 gives 2.1.
        assertEquals(1.02f, fg.getFlowSignal(2), 1e-6);
        assertEquals(2.1f, fg.getFlowgramSignal(7), 1e-6);
        assertArrayEquals(FLOW_INDEX, fg.getUntrimmedNucToFlow());
        // Base 3 is on flow 6, index 5; bases 4 and 5 share flow 8, index 7.
        assertEquals(5, fg.getFlowNum(3));
        assertEquals(7, fg.getFlowNum(5));

        SffWellFlowgram missing = new SffWellFlowgram("third", sff);
        missing.load();
        // A name absent from the file leaves the flowgram unloaded rather than throwing.
        assertFalse(missing.isLoaded());
    }

    private static void writeRead(DataOutputStream out, String name, int[] flowIndex, String bases)
            throws IOException {
        // A read header is 16 fixed bytes plus the name, rounded up to a multiple of 8. "first"
        // gives 21, rounded to 24 with 3 pad bytes; "second" gives 22, rounded to 24 with 2.
        int headerLength = (16 + name.length() + 7) / 8 * 8;
        out.writeShort(headerLength);
        out.writeShort(name.length());
        out.writeInt(bases.length());
        out.writeLong(0); // clip points
        out.writeBytes(name);
        out.write(new byte[headerLength - 16 - name.length()]);
        for (int v : VALUES) {
            out.writeShort(v);
        }
        for (int i : flowIndex) {
            out.writeByte(i);
        }
        out.writeBytes(bases);
        out.write(new byte[bases.length()]); // qualities
        // Each flow value takes 2 bytes and each base 3 (flow index, base, quality). For "second"
        // that is 16 + 15 = 31, padded by one byte to 32; for "first" 25 is padded by seven.
        int dataLength = 2 * VALUES.length + 3 * bases.length();
        out.write(new byte[(dataLength + 7) / 8 * 8 - dataLength]);
    }

    @Test
    public void trimsByUntrimmedBaseAndReverseComplements() {
        float[] signals = new float[VALUES.length];
        for (int i = 0; i < signals.length; i++) {
            signals[i] = VALUES[i] / 100f;
        }
        SffWellFlowgram fg = new SffWellFlowgram("r");
        fg.setUntrimmedNucToFlow(FLOW_INDEX);
        fg.setNumFlows(8);
        fg.setSignals(signals);
        fg.setFlowChars(FLOWS.toCharArray());

        // Keep bases 2 and 3 (C, A): flows 3 to 6, from 1.
        fg.trimAtUntrimmedBaseRight(3);
        fg.trimAtUntrimmedBaseLeft(2);
        assertEquals(4, fg.getNumFlows());
        assertEquals(2, fg.getNumBases());
        assertArrayEquals("CGTA".toCharArray(), fg.getFlowChars());
        assertEquals(0.98f, fg.getFlowgramSignal(3), 1e-6);
        // Numbers still refer to untrimmed bases: base 2 (C) is now flow 0, base 3 (A) is flow 3,
        // and base 1 is gone.
        assertEquals(0, fg.getFlowNum(2));
        assertEquals(3, fg.getFlowNum(3));
        assertEquals(-1, fg.getFlowNum(1));

        // Reversing CGTA and complementing gives TACG. The last signal, 0.98, moves to the front,
        // and A's flow 3 becomes flow 0.
        fg.reverseComplement();
        assertArrayEquals("TACG".toCharArray(), fg.getFlowChars());
        assertEquals(0.98f, fg.getFlowgramSignal(0), 1e-6);
        assertEquals(0, fg.getFlowNum(3));
        assertEquals(3, fg.getFlowNum(2));

        // Base 2 of the reversed flowgram is untrimmed base 2: its flow and those after remain.
        fg.trimAtBaseLeft(2);
        assertArrayEquals("G".toCharArray(), fg.getFlowChars());
        assertEquals(0, fg.getFlowNum(2));
    }
}
