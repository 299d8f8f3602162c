/*
 * Wraps a reference data file. It keeps the given File and, from it, the final name segment of its
 * path, which is returned as the reference data file name; toString prints only the path.
 */
package com.melsato.assembly.service;

import java.io.File;

public class ReferenceFromService {
    private final File path;
    private final String referenceDataFileName;

    public ReferenceFromService(File path) {

        this.path = path;
        this.referenceDataFileName = path.getName();
    }

    @Override
    public String toString() {

        StringBuilder text = new StringBuilder(200);
        text.append("Path: ").append(path.getPath());
        return text.toString();
    }

    public File getPath() {
        return path;
    }

    public String getReferenceDataFileName() {
        return referenceDataFileName;
    }

}
