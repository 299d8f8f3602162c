package com.melsato.assembly.service;

import java.io.File;

/**
 * A file handed to the service, with an error flag and description that are set when the file
 * cannot be used.
 */
public class FileToService
{
    private final File file;

    private boolean error;

    private String errorDescription;

    public FileToService(final File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }
}
