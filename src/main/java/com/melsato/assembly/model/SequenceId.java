package com.melsato.assembly.model;

/**
 * A sequence (reference or contig) by its name and its numeric id. An id of -1 means the
 * sequence has no id.
 */
public class SequenceId
{
    private final String name;

    private final int id;

    public SequenceId(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return name + " (" + id + ")";
    }
}
