package com.melsato.analysis.gui.util;

/**
 * File filters for sequence text files.
 */
public class SaveTextDialog
{
    /** FASTA sequence files. */
    public static final SaveFileFilter FASTA_FILE_FILTER =
            new SaveFileFilter("FASTA", ".fna", ".fa", ".fasta");
}
