package com.melsato.analysis;

import java.io.PrintWriter;
import java.util.List;

/**
 * Something that can write itself as delimited text.
 */
public interface WriteTextable
{
    /**
     * Writes the header lines, one per row, then the content in the given format.
     */
    void write(PrintWriter writer, FileFormat format, List<String> header);
}
