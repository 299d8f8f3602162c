/*
 * Adds to ProjectLocation a getter for the location chosen for a new project.
 */
package com.melsato.assembly.model;

public interface NewProjectLocation extends ProjectLocation {
    String getNewProjectLocation();
}
