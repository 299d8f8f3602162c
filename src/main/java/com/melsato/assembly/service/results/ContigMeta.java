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

    private final String name;
    private final int contigIndex;
    private final int numBases;
    private final int numColumns;

    public ContigMeta(String name, int contigIndex, int numBases, int numColumns) {
        this.name = name;
        this.contigIndex = contigIndex;
        this.numBases = numBases;
        this.numColumns = numColumns;
    }

    /**
     * Produces the name, " - ", the formatted base count, then " bp.".
     */
    public String getDisplayName() {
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

    /**
     * Contigs carry no sequence id, so this is always -1.
     */
    public int getSeqId() {
        return -1;
    }

    /**
     * Orders by name using the numerical string comparator, then by base count ascending, then by
     * contig index. Any instance sorts after null.
     */
    @Override
    public int compareTo(ContigMeta other) {
        if (other == null) {
            return 1;
        }
        int result = NUMERICAL_STRING_COMPARATOR.compare(getName(), other.getName());
        if (result == 0 && getNumBases() != other.getNumBases()) {
            result = (getNumBases() < other.getNumBases()) ? -1 : 1;
        }
        if (result == 0) {
            result = (getContigIndex() < other.getContigIndex()) ? -1 : 1;
        }
        return result;
    }

    public String toString() {
        return name + ':' + contigIndex + " bases:" + numBases + " cols:" + numColumns;
    }
}
