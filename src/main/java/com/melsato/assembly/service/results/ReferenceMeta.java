/*
 * Fixed description of one alignment reference: name, index, base and column counts, contig and
 * gap counts, and sequence id, all set once by the constructor. The display name and ordering work
 * as in ContigMeta: by name, then base count, then index.
 */
package com.melsato.assembly.service.results;

import com.melsato.NumericalStringComparator;
import com.melsato.assembly.view.SeparatedIntegerFormatter;

import java.util.Comparator;

/**
 * Metadata about an align reference
 */
public class ReferenceMeta implements IAlignMeta, Comparable<ReferenceMeta> {
    private static final Comparator<String> NUMERICAL_STRING_COMPARATOR = new NumericalStringComparator();
    private static final SeparatedIntegerFormatter INTEGER_FORMATTER = new SeparatedIntegerFormatter();

    private final String name;
    private final int contigIndex;
    private final int numBases;
    private final int numColumns;
    private final int numContigs;
    private final int numGaps;
    private final int seqId;

    public ReferenceMeta(String name, int contigIndex, int numBases, int numColumns,
                         int numContigs, int numGaps, int seqId) {
        this.name = name;
        this.contigIndex = contigIndex;
        this.numBases = numBases;
        this.numColumns = numColumns;
        this.numContigs = numContigs;
        this.numGaps = numGaps;
        this.seqId = seqId;
    }

    public String getDisplayName() {
        // A reference named "chr2" with 5000 bases gives "chr2 - ", the formatter's text for 5000,
        // then " bp.". A null name throws NullPointerException at the StringBuilder.
        StringBuilder sb = new StringBuilder(getName());
        sb.append(" - ");
        sb.append(INTEGER_FORMATTER.format(getNumBases()));
        sb.append(" bp.");
        return sb.toString();
    }

    public String getName() {
        return name;
    }

    public int getContigIndex() {
        return contigIndex;
    }

    public int getNumBases() {
        return numBases;
    }

    public int getNumColumns() {
        return numColumns;
    }

    public int getNumContigs() {
        return numContigs;
    }

    public int getNumGaps() {
        return numGaps;
    }

    public int getSeqId() {
        // Returns the stored id, whereas ContigMeta always reports -1.
        return seqId;
    }

    public int compareTo(ReferenceMeta other) {
        // A non-null reference always sorts after null.
        if (other == null) {
            return 1;
        }
        int result = NUMERICAL_STRING_COMPARATOR.compare(getName(), other.getName());
        // Equal names fall back to base count and then index, so "chr2" at 5000 bases sorts before
        // "chr2" at 8000. The result is 0 when name, bases and index match, even if contig or gap
        // counts differ.
        if (result == 0 && getNumBases() != other.getNumBases()) {
            result = (getNumBases() < other.getNumBases()) ? -1 : 1;
        }
        if (result == 0 && getContigIndex() != other.getContigIndex()) {
            result = (getContigIndex() < other.getContigIndex()) ? -1 : 1;
        }
        return result;
    }

    public String toString() {
        // Leaves out index and the other counts, as in "chr2 bases:5000".
        return name + " bases:" + numBases;
    }
}
