package com.melsato.ui.builder;

/**
 * Thrown when a view cannot be built.
 */
public class BuilderException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param message what could not be built
     */
    public BuilderException(String message) {
        super(message);
    }

    /**
     * @param message what could not be built
     * @param cause the failure that stopped the build
     */
    public BuilderException(String message, Throwable cause) {
        super(message, cause);
    }
}
