package com.melsato.assembly.model;

import java.io.File;

/**
 * A project's name, its parent location, and the full path combining the two.
 */
public interface ProjectLocation {
    void setProjectName(String projectName);

    String getProjectName();

    void setProjectLocation(String projectLocation);

    /** Returns the project location _not_ including the project name / directory.

     @return Returns the project location in the form of a string. */
    String getProjectLocation();

    /**
     * Sets the project name and location based on the supplied full project
     * path.
     *
     */
    void setProjectNameLocFromFullPath(String projectFullPath);

    /**
     * Recomputes the full path from the current name and location.
     */
    void setProjectFullPathFromNameLoc();

    String getProjectFullPath();

    File getProjectLocationAsFile();

    File getProjectFullPathAsFile();

    ProjectSequenceType getProjectSequenceType();

    boolean isMultiplexMode();
}
