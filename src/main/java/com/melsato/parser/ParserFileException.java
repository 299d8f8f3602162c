package com.melsato.parser;

/**
 * A parsed file cannot be read, is not well formed, or lacks a group or keyword that was asked
 * for.
 */
public class ParserFileException extends Exception
{
    public ParserFileException(String message) {
        super(message);
    }

    public ParserFileException(String message, Throwable cause) {
        super(message, cause);
    }
}
