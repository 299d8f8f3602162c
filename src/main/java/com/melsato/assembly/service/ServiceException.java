package com.melsato.assembly.service;

/**
 * A failure while exchanging a project with the service: reading or writing the project XML or
 * a missing node in it.
 */
public class ServiceException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
