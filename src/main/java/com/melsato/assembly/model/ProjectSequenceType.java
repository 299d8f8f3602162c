/*
 * Lists the project sequence types; each display text is looked up once from Project's resources
 * when the enum loads, and toString returns it.
 */
package com.melsato.assembly.model;

import com.melsato.ui.ResourceFactory;

public enum ProjectSequenceType {
    Genomic("project.type.genomic"), cDNA("project.type.cdna");

    private final String description;

    ProjectSequenceType(String descriptionRef) {
        description = ResourceFactory.get(Project.class).getString(descriptionRef);
    }

    public String toString() {
        return description;
    }
}
