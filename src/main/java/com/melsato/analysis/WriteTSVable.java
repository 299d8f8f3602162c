package com.melsato.analysis;

import java.io.PrintWriter;

/**
 * Something that can write itself as tab separated values.
 */
public interface WriteTSVable
{
    void writeTSV(PrintWriter writer);
}
