package com.melsato;

/**
 * Checked base exception of the support packages, e.g. for settings that cannot be read or a
 * document that fails schema validation.
 */
public class BaseException extends Exception
{
    private static final long serialVersionUID = 1L;

    public BaseException(String message) {
        super(message);
    }

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }

    public BaseException(Throwable cause) {
        super(cause);
    }
}
