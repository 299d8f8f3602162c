/*
 * Kinds of project files, each carrying the key used to look up its icon.
 */
package com.melsato.assembly.model;

public enum FileType {
    ReadData("readdata"),
    Reference("references"),
    Result("result");

    private final String iconReference;

    private FileType(String iconReference) {
        this.iconReference = iconReference;
    }

    public String getIconReference() {
        return iconReference;
    }
}
