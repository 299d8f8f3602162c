/*
 * Identifies a read by name, sequence id and section index, with value equality and a matching
 * hash over all three fields, so instances can serve as map or set keys.
 */
package com.melsato.assembly.service;

/**
 * Represents an identifier for a read.
 */
public class ReadIdentifier {
    private final String name;

    private final int seqId;

    private final int sectionIndex;

    /**
     * Constructor.
     *
     * @param name
     * @param seqId
     * @param sectionIndex
     */
    public ReadIdentifier(final String name, final int seqId, int sectionIndex) {
        this.name = name;
        this.seqId = seqId;
        this.sectionIndex = sectionIndex;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the seqId
     */
    public int getSeqId() {
        return seqId;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        } else if (other == null) {
            return false;
        } else if (other instanceof ReadIdentifier) {
            final ReadIdentifier otherRI = (ReadIdentifier) other;
            // The name test is null-safe: two null names count as equal, a null and a non-null
            // name do not.
            return ((seqId == otherRI.seqId)
                    && (sectionIndex == otherRI.sectionIndex)
                    && ((name == otherRI.name)
                            || ((name != null) && name.equals(otherRI.name)))
                    );
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Summing keeps the hash consistent with equals, though triples can collide, e.g. seqId 1
        // with section 2 and seqId 2 with section 1 under one name.
        return ((name == null) ? 0 : name.hashCode()) + seqId + sectionIndex;
    }

    @Override
    public String toString() {
        return "ReadIdentifier(" + name + "/" + seqId + "/" + sectionIndex + ")";
    }

}
