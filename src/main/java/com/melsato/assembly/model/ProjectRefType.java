/*
 * Names the project reference types and their text forms, which are read back case-insensitively.
 */
package com.melsato.assembly.model;

/**
 * Reference type of a project, with its text form.
 */
public enum ProjectRefType {
    Genomic("Genome"), cDNA("cDNA"), Unknown("Auto");

    private final String text;

    private ProjectRefType(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public static ProjectRefType valueOfIgnoreCase(String text) {
        for (ProjectRefType mode : values()) {
            if (mode.getText().equalsIgnoreCase(text)) {
                return mode;
            }
        }
        // Unmatched or null text, such as "xyz", yields Unknown, the same constant that "auto"
        // matches.
        return Unknown;
    }
}
