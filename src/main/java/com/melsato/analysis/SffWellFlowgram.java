package com.melsato.analysis;

import com.melsato.analysis.wells.WellFlowgram;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The flowgram of one read: its flows and signals, the key sequence, and the flow of each base of
 * the untrimmed read. It is either filled through the setters or loaded from an SFF file by read
 * name. It can then be trimmed to a range of bases and reverse complemented; base numbers passed
 * in always count the untrimmed read, from 1, in its original direction.
 */
public class SffWellFlowgram extends WellFlowgram
{
    private static final Log LOG = LogFactory.getLog(SffWellFlowgram.class);

    /** ".sff" read as a big-endian int. */
    private static final int SFF_MAGIC = 0x2E736666;

    private final String accno;

    private final File sffFile;

    private boolean loaded;

    private char[] keySequence;

    private float keyAverage = 1f;

    /** The SFF flow_index_per_base values: each base's flow minus the previous base's flow. */
    private int[] untrimmedNucToFlow;

    /** 0-based untrimmed flow of each untrimmed base, summed from untrimmedNucToFlow. */
    private int[] baseFlows;

    /** The bases of the untrimmed read, key included. */
    private String untrimmedBases;

    /** Untrimmed flow, in the original direction, of the first flow kept. */
    private int firstFlow;

    /** First and last untrimmed bases kept, from 1. */
    private int firstBase = 1;

    private int lastBase;

    private boolean reversed;

    /**
     * A flowgram to be filled through the setters.
     */
    public SffWellFlowgram(String accno) {
        this(accno, null);
    }

    /**
     * A flowgram to be read by {@link #load()} from the read named accno in an SFF file.
     */
    public SffWellFlowgram(String accno, File sffFile) {
        this.accno = accno;
        this.sffFile = sffFile;
    }

    /**
     * Reads the flowgram of the read named accno from the SFF file. {@link #isLoaded()} tells
     * whether the read was found; a missing or unreadable file is logged and leaves it false.
     */
    public void load() {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(sffFile)))) {
            loaded = readSff(in);
            if (!loaded) {
                LOG.info("read " + accno + " not in " + sffFile);
            }
        }
        catch (IOException e) {
            LOG.error("cannot read sff file " + sffFile + ": " + e.getMessage(), e);
        }
    }

    /**
     * Reads the common header, then the reads until the one named accno, which it keeps.
     */
    private boolean readSff(DataInputStream in) throws IOException {
        if (in.readInt() != SFF_MAGIC) {
            throw new IOException("not an sff file");
        }
        in.readInt(); // version
        long indexOffset = in.readLong();
        int indexLength = in.readInt();
        int numReads = in.readInt();
        int headerLength = in.readUnsignedShort();
        int keyLength = in.readUnsignedShort();
        int flows = in.readUnsignedShort();
        in.readUnsignedByte(); // flowgram format code: 1, uint16 values
        char[] fileFlowChars = readChars(in, flows);
        char[] key = readChars(in, keyLength);
        long pos = 31 + flows + keyLength;
        pos += skip(in, headerLength - pos);

        for (int r = 0; r < numReads; r++) {
            if (pos == indexOffset) {
                pos += skip(in, padded(indexLength));
            }
            int readHeaderLength = in.readUnsignedShort();
            int nameLength = in.readUnsignedShort();
            int numBases = in.readInt();
            in.readLong(); // clip qual left/right, clip adapter left/right
            String name = new String(readChars(in, nameLength));
            skip(in, readHeaderLength - 16 - nameLength);
            long dataLength = padded(2L * flows + 3L * numBases);
            pos += readHeaderLength + dataLength;
            if (!name.equals(accno)) {
                skip(in, dataLength);
                continue;
            }
            float[] values = new float[flows];
            for (int i = 0; i < flows; i++) {
                values[i] = in.readUnsignedShort() / 100f;
            }
            int[] flowIndex = new int[numBases];
            for (int i = 0; i < numBases; i++) {
                flowIndex[i] = in.readUnsignedByte();
            }
            byte[] bases = new byte[numBases];
            in.readFully(bases);
            setNumFlows(flows);
            setFlowChars(fileFlowChars);
            setSignals(values);
            setKeySequence(key);
            setUntrimmedNucToFlow(flowIndex);
            setUntrimmedBases(new String(bases, StandardCharsets.US_ASCII));
            return true;
        }
        return false;
    }

    private static char[] readChars(DataInputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        in.readFully(b);
        return new String(b, StandardCharsets.US_ASCII).toCharArray();
    }

    private static long skip(DataInputStream in, long n) throws IOException {
        long left = n;
        while (left > 0) {
            int skipped = in.skipBytes((int) Math.min(left, Integer.MAX_VALUE));
            if (skipped == 0) {
                in.readByte(); // throws at the end of the file
                skipped = 1;
            }
            left -= skipped;
        }
        return n;
    }

    /** Rounds a length up to a multiple of 8, as SFF sections are padded. */
    private static long padded(long n) {
        return (n + 7) / 8 * 8;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * @return the number of bases kept, or 0 if the per-base flows are not known
     */
    public int getNumBases() {
        return baseFlows == null ? 0 : Math.max(0, lastBase - firstBase + 1);
    }

    /**
     * @return the signal as stored, before division by the key average
     */
    public float getFlowSignal(int flow) {
        return signals[flow];
    }

    /**
     * @return the signal divided by the key average (1 unless set)
     */
    @Override
    public float getFlowgramSignal(int flow) {
        return signals[flow] / keyAverage;
    }

    public void setKeyAverage(float keyAverage) {
        this.keyAverage = keyAverage;
    }

    public char[] getKeySequence() {
        return keySequence;
    }

    public void setKeySequence(char[] keySequence) {
        this.keySequence = keySequence;
    }

    public int getKeyLength() {
        return keySequence == null ? 0 : keySequence.length;
    }

    public int[] getUntrimmedNucToFlow() {
        return untrimmedNucToFlow;
    }

    /**
     * Sets the flow of each untrimmed base as in SFF flow_index_per_base: the first value is the
     * flow of the first base counted from 1, each next value the number of flows since the
     * previous base. Sets all bases as kept.
     */
    public void setUntrimmedNucToFlow(int[] nucToFlow) {
        untrimmedNucToFlow = nucToFlow;
        baseFlows = new int[nucToFlow.length];
        int flow = -1;
        for (int i = 0; i < nucToFlow.length; i++) {
            flow += nucToFlow[i];
            baseFlows[i] = flow;
        }
        firstBase = 1;
        lastBase = nucToFlow.length;
    }

    public void setUntrimmedBases(String bases) {
        this.untrimmedBases = bases;
    }

    /**
     * @param base an untrimmed base, from 1
     * @return the flow, from 0, of this flowgram (trimmed and maybe reversed) that holds the base,
     *         or -1 if the base is unknown or trimmed off
     */
    public int getFlowNum(int base) {
        if (baseFlows == null || base < 1 || base > baseFlows.length) {
            return -1;
        }
        int flow = baseFlows[base - 1];
        int index = reversed ? firstFlow + numFlows - 1 - flow : flow - firstFlow;
        return index >= 0 && index < numFlows ? index : -1;
    }

    /**
     * Drops the flows before the one holding the given untrimmed base (from 1).
     */
    public void trimAtUntrimmedBaseLeft(int base) {
        if (baseFlows == null) {
            LOG.warn("no per-base flows, not trimmed: " + accno);
            return;
        }
        keepFlows(baseFlows[base - 1], Integer.MAX_VALUE);
        firstBase = base;
    }

    /**
     * Drops the flows after the one holding the given untrimmed base (from 1).
     */
    public void trimAtUntrimmedBaseRight(int base) {
        if (baseFlows == null) {
            LOG.warn("no per-base flows, not trimmed: " + accno);
            return;
        }
        keepFlows(Integer.MIN_VALUE, baseFlows[base - 1]);
        lastBase = base;
    }

    /**
     * Drops the flows before the one holding the given base, counted from 1 from the start of
     * this flowgram as it now is.
     */
    public void trimAtBaseLeft(int base) {
        if (reversed) {
            trimAtUntrimmedBaseRight(lastBase - base + 1);
        }
        else {
            trimAtUntrimmedBaseLeft(firstBase + base - 1);
        }
    }

    /**
     * Keeps the flows from untrimmed flow from to untrimmed flow to (original direction).
     */
    private void keepFlows(int from, int to) {
        int last = firstFlow + numFlows - 1;
        from = Math.max(from, firstFlow);
        to = Math.min(to, last);
        int n = Math.max(0, to - from + 1);
        int start = n == 0 ? 0 : (reversed ? last - to : from - firstFlow);
        signals = Arrays.copyOfRange(signals, start, start + n);
        flowChars = Arrays.copyOfRange(flowChars, start, start + n);
        numFlows = n;
        firstFlow = from;
    }

    /**
     * Turns the flowgram into that of the opposite strand: the flows in reverse order, each flow
     * character complemented. Base numbers keep counting the original read.
     */
    public void reverseComplement() {
        float[] s = new float[numFlows];
        char[] c = new char[numFlows];
        for (int i = 0; i < numFlows; i++) {
            s[i] = signals[numFlows - 1 - i];
            c[i] = complement(flowChars[numFlows - 1 - i]);
        }
        signals = s;
        flowChars = c;
        reversed = !reversed;
    }

    private static char complement(char base) {
        switch (base) {
            case 'A': return 'T';
            case 'T': return 'A';
            case 'C': return 'G';
            case 'G': return 'C';
            case 'a': return 't';
            case 't': return 'a';
            case 'c': return 'g';
            case 'g': return 'c';
            default: return base;
        }
    }
}
