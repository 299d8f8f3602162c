package com.melsato.assembly.model;

import java.io.File;

/**
 * Interface representing the location of a model's data on disk
 */
public interface LocationModel {

    /**
     * Both the location and the full path are returned as File objects, and callers may need
     * either.
     */
    File getProjectLocationAsFile();

    File getProjectFullPathAsFile();

}
