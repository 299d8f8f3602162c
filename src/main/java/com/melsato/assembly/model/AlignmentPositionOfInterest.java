/*
 * Immutable record of one named position in an alignment, tied to a sequence id and a free-text
 * description. All four fields are final and set once by the constructor, and toString renders
 * them for logging.
 */
package com.melsato.assembly.model;

public class AlignmentPositionOfInterest {
    private final String name;
    private final long position;
    private final SequenceId seqId;
    private final String description;

    public AlignmentPositionOfInterest(String name, long position, SequenceId seqId, String description) {
        this.name = name;
        this.position = position;
        this.seqId = seqId;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public long getPosition() {
        return position;
    }

    public SequenceId getSeqId() {
        return seqId;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Quotes name and description but not the other two values, e.g. name='x', position=12.
        return "AlignmentPositionOfInterest{" +
                "name='" + name + '\'' +
                ", position=" + position +
                ", seqId=" + seqId +
                ", description='" + description + '\'' +
                '}';
    }
}
