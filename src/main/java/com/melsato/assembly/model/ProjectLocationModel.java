/*
 * Holds the name, parent location and derived full path of an existing project, plus its sequence
 * type and multiplex mode. It has no defaults: every field starts null or false. Values go through
 * the inherited changer; only a location change recomputes the full path, and only once a name is
 * present.
 */
package com.melsato.assembly.model;

import com.melsato.ChangeModel;
import com.melsato.assembly.service.ProjectType;

import java.io.File;

public class ProjectLocationModel extends ChangeModel<Property> implements ProjectLocation, LocationModel {
    private final ProjectType projectType;
    private String projectName;
    private String projectLocation;
    private String  projectFullPath; // convenience property with projectName+projectLocation
    private ProjectSequenceType projectSequenceType;
    private boolean multiplexMode;

    public ProjectLocationModel(ProjectType projectType) {
        this.projectType = projectType;
    }

    public ProjectType getProjectType() {
        return projectType;
    }

    public void setProjectName(String projectName) {
        // Unlike setProjectLocation, this does not recompute the full path, so after a rename the
        // full path must be refreshed by calling setProjectFullPathFromNameLoc.
        changer.change(Property.ProjectName, projectName);
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectLocation(String projectLocation) {
        changer.change(Property.ProjectLocation, projectLocation);
        updateProjectFullPath();
    }

    public String getProjectLocation() {
        return projectLocation;
    }

    public File getProjectLocationAsFile() {
        return new File(projectLocation);
    }

    /**
     * Assigns all three fields directly without changer; a path with no parent directory makes
     * getParentFile return null and throws NullPointerException.
     */
    public void setProjectNameLocFromFullPath(String newProjectFullPath) {
        projectFullPath = newProjectFullPath;
        projectLocation = new File(projectFullPath).getParentFile().getPath();
        projectName = new File(projectFullPath).getName();
    }

    public void setProjectFullPathFromNameLoc() {
        // A null location is allowed, since File with a null parent behaves like
        // File(projectName). A null name throws NullPointerException, which updateProjectFullPath
        // avoids by checking first.
        setProjectFullPath(new File(projectLocation, projectName).getAbsolutePath());
    }

    public void setProjectFullPath(String path) {
        changer.change(Property.ProjectFullPath, path);
    }

    public String getProjectFullPath() {
        return projectFullPath;
    }

    public File getProjectFullPathAsFile() {
        return new File(projectFullPath);
    }

    private void updateProjectFullPath() {
        if (projectName != null) {
            setProjectFullPathFromNameLoc();
        }
    }

    public ProjectSequenceType getProjectSequenceType() {
        return projectSequenceType;
    }

    public void setProjectSequenceType(ProjectSequenceType projectSequenceType) {
        changer.change(Property.ProjectSequenceType, projectSequenceType);
    }

    public boolean isMultiplexMode() {
        return multiplexMode;
    }

    public void setMultiplexMode(boolean newMultiplexMode) {
        changer.change(Property.MultiplexMode, newMultiplexMode);
    }
}
