package com.melsato.help;

/**
 * The help asked for cannot be found or shown.
 */
public class HelpException extends Exception
{
    public HelpException(String message) {
        super(message);
    }

    public HelpException(String message, Throwable cause) {
        super(message, cause);
    }
}
