package com.melsato.analysis;

/**
 * The delimited text formats tables and flowgrams are written in. Every delimiter is one
 * character, as writers use its first character.
 */
public enum FileFormat
{
    /** Comma separated values. */
    CSV(","),
    /** Tab separated values. */
    TSV("\t"),
    /** Values separated by spaces. */
    PlainText(" ");

    private final String delimiter;

    FileFormat(String delimiter) {
        this.delimiter = delimiter;
    }

    public String getDelimiter() {
        return delimiter;
    }
}
