/*
 * Lists the paired-end read settings; each constant's display text is looked up once from
 * Project's resources when the enum loads, and toString returns it.
 */
package com.melsato.assembly.model;

import com.melsato.ui.ResourceFactory;

/**
 * Paired-end status
 */
public enum PairedEndStatus {
    NonPairedEnd("read.type.nonpairedend"), Auto("read.type.auto"), PairedEnd("read.type.pairedend");

    private final String description;

    PairedEndStatus(String descriptionRef) {
        description = ResourceFactory.get(Project.class).getString(descriptionRef);
    }

    public String toString() {
        return description;
    }
}
