package com.melsato.io.csv;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.PrintWriter;

/**
 * {@link CSVWriter} that ends each row with the platform's line separator instead of the
 * library's fixed {@code "\n"}, so its rows fit the other lines the caller writes to the same
 * writer. Fields are quoted with the library's default quote character.
 * <p>
 * The caller keeps ownership of the writer: nothing here closes it.
 */
public class CSVWriterWrapper extends CSVWriter
{
    public CSVWriterWrapper(PrintWriter writer, char separator) {
        super(writer, separator, DEFAULT_QUOTE_CHARACTER, System.lineSeparator());
    }
}
