package com.melsato.assembly;

/**
 * A failure at the model level of the application, such as a project the service could not
 * create or a property accessor that could not be invoked.
 */
public class AssemblyException extends Exception
{
    private static final long serialVersionUID = 1L;

    public AssemblyException(Throwable cause) {
        super(cause);
    }

    public AssemblyException(String message, Throwable cause) {
        super(message, cause);
    }
}
