/*
 * Describes one contig of an alignment by name, index, base count and column count, plus read and
 * base-segment counts that can be set after construction. The no-argument constructor gives an
 * unnamed contig with all counts at zero. Its name and counts are then filled in through the
 * setters, while the index and column count stay fixed. Contigs sort by name, then base count,
 * then index.
 */
package com.melsato.assembly.service.results;

import com.melsato.NumericalStringComparator;
import com.melsato.assembly.view.SeparatedIntegerFormatter;

import java.util.Comparator;

/**
 * Metadata about an align contig.
 */
public class ContigMeta implements IAlignMeta, Comparable<ContigMeta> {
    private static final Comparator<String> NUMERICAL_STRING_COMPARATOR = new NumericalStringComparator();
    private static final SeparatedIntegerFormatter INTEGER_FORMATTER = new SeparatedIntegerFormatter();

    /**
     * Package-visible and mutable, unlike the index and column count, so classes in this package
     * can also set it directly.
     */
    String name;
    private final int contigIndex;
    int numBases;
    private final int numColumns;

    /** The counts an ACE file's CO line gives; the ACE readers fill these and the name. */
    int numReads;
    int numBaseSegs;

    public ContigMeta(String name, int contigIndex, int numBases, int numColumns) {
        this.name = name;
        this.contigIndex = contigIndex;
        this.numBases = numBases;
        this.numColumns = numColumns;
    }

    /**
     * An empty contig for the ACE readers, which set the name and counts from the CO line.
     */
    public ContigMeta() {
        // Contigs built this way keep index and column count at zero. getDisplayName throws
        // NullPointerException until setName supplies a name.
        this(null, 0, 0, 0);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumBases(int numBases) {
        this.numBases = numBases;
    }

    public void setNumReads(int numReads) {
        this.numReads = numReads;
    }

    public void setNumBaseSegs(int numBaseSegs) {
        this.numBaseSegs = numBaseSegs;
    }

    public String getDisplayName() {
        // For a contig named "c7" with 250 bases, this gives "c7 - " followed by the formatter's
        // text for 250 and then " bp.".
        StringBuilder sb = new StringBuilder(getName()).append(" - ");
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

    public int getSeqId() {
        // Contigs keep no sequence id, so this is always -1; ReferenceMeta returns its stored id
        // instead.
        return -1;
    }

    @Override
    public int compareTo(ContigMeta other) {
        // Any contig sorts after null.
        if (other == null) {
            return 1;
        }
        int result = NUMERICAL_STRING_COMPARATOR.compare(getName(), other.getName());
        // Ties on name fall back to base count, then to contig index. For two "c7" contigs of 100
        // and 300 bases, the 100-base one comes first. The result is 0 only when name, bases and
        // index all agree.
        if (result == 0 && getNumBases() != other.getNumBases()) {
            result = (getNumBases() < other.getNumBases()) ? -1 : 1;
        }
        if (result == 0 && getContigIndex() != other.getContigIndex()) {
            result = (getContigIndex() < other.getContigIndex()) ? -1 : 1;
        }
        return result;
    }

    public String toString() {
        // For example "c7:2 bases:250 cols:260".
        return name + ':' + contigIndex + " bases:" + numBases + " cols:" + numColumns;
    }
}
