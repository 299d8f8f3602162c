/*
 * Holds the name, parent location and derived full path of a project being created, along with its
 * sequence type, multiplex mode and validity flag. Setters hand values to the inherited changer,
 * and changing the name or location through them also recomputes the full path. initialize
 * supplies defaults: first a location, then the first project name whose path is free.
 */
package com.melsato.assembly.model;

import com.melsato.ChangeModel;
import com.melsato.assembly.AppConfiguration;
import com.melsato.assembly.service.ProjectType;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.io.File;
import java.util.Properties;

public class NewProjectLocationModel extends ChangeModel<Property> implements NewProjectLocation, LocationModel {
    private final Resources resources = ResourceFactory.get(getClass());
    private final ProjectType projectType;
    private boolean multiplexMode;
    private String projectName = "";
    private String newProjectLocation = "";
    private String projectFullPath = ""; // convenience property built from newProjectLocation+projectName
    private ProjectSequenceType projectSequenceType = ProjectSequenceType.Genomic;
    /**
     * Written by NewLocationPresentationModel.checkValidity from the latest validation result.
     */
    private boolean validProjectLocation;

    public NewProjectLocationModel(ProjectType projectType) {
        this.projectType = projectType;
    }


    public void initialize(ProjectLocation currentProject) {
        final Properties props = AppConfiguration.getInstance().getProperties();
        // use the current project's location, or else the last location chosen by a user, as the default
        final String lastLocation =
                (currentProject != null) ? currentProject.getProjectLocation() : props.getProperty("app.lastProjectLocation");
        
        // The location is set before the name because getNextProjectName builds its candidate
        // paths from the newProjectLocation field.
        setNewProjectLocation(lastLocation);
        setProjectName(getNextProjectName(currentProject));
    }

    public ProjectType getProjectType() {
        return projectType;
    }

    /**
     * Tries the root name from resources, then that name with 1, 2, 3 and so on appended, stopping
     * at the first candidate that isProjectExisiting reports as free. With root R under /data,
     * where /data/R and /data/R1 exist, it returns R2, which is only the last path segment.
     */
    private String getNextProjectName(ProjectLocation currentProject) {
        final String rootName = resources.getString("project.default.name");
        short retryIndex = 0;
        StringBuilder suggestedProjectName = new StringBuilder(50);

        do {
            suggestedProjectName.setLength(0);
            // A null location becomes an empty prefix, so candidates start with the separator and
            // are checked at the filesystem root.
            suggestedProjectName.append((newProjectLocation == null) ? "" : newProjectLocation);
            suggestedProjectName.append(File.separator);
            suggestedProjectName.append(rootName)
                    .append((retryIndex == 0) ? "" : retryIndex);
            ++retryIndex;
        } while (isProjectExisiting(suggestedProjectName.toString(), currentProject));

        return new File(suggestedProjectName.toString()).getName();
    }

    private static boolean isProjectExisiting(String  fullPathName, ProjectLocation currentProject) {
        // A candidate equal to the current project's full path counts as taken even when nothing
        // is on disk, so the suggestion differs from that path.
        final boolean editing = (currentProject != null) && fullPathName.equals(currentProject.getProjectFullPath());
        return editing || new File(fullPathName).exists();
    }

    public void setProjectName(String projectName) {
        changer.change(Property.ProjectName, projectName);
        updateProjectFullPath();
    }

    public String getProjectName() {
        return projectName;
    }


    public void setNewProjectLocation(String location) {
        changer.change(Property.NewProjectLocation, location);
        updateProjectFullPath();
    }

    public String getNewProjectLocation() {
        return newProjectLocation;
    }

    public File getProjectLocationAsFile() {
        return new File(newProjectLocation);
    }

    /**
     * Sets the full path through changer but assigns the name and location fields directly,
     * bypassing changer for them. A path with no parent, such as a bare name, makes getParentFile
     * return null and throws NullPointerException.
     */
    public void setProjectNameLocFromFullPath(final String projectFullPath) {
        setProjectFullPath(projectFullPath);
        newProjectLocation = new File(projectFullPath).getParentFile().getPath();
        projectName = new File(projectFullPath).getName();
    }

    public void setProjectFullPathFromNameLoc() {
        // Nulls become empty strings so the File constructor never receives a null argument.
        final String safeProjectName = (projectName == null) ? "" : projectName;
        final String safeProjectLocation = (newProjectLocation == null) ? "" : newProjectLocation;
        setProjectFullPath(new File(safeProjectLocation, safeProjectName).getAbsolutePath());
    }

    public void setProjectFullPath(final String projectFullPath) {
        changer.change(Property.ProjectFullPath, projectFullPath);
    }

    public String getProjectFullPath() {
        return projectFullPath;
    }

    public File getProjectFullPathAsFile() {
        return new File(projectFullPath);
    }

    private void updateProjectFullPath() {
        setProjectFullPathFromNameLoc();
    }

    public boolean isValidProjectLocation() {
        return validProjectLocation;
    }

    public void setValidProjectLocation(boolean valid) {
        changer.change(Property.ValidProjectLocation, valid);
    }

    public String getProjectLocation() {
        return getNewProjectLocation();
    }

    public void setProjectLocation(String newProjectLocation) {
        setNewProjectLocation(newProjectLocation);
    }

    public void setProjectSequenceType(ProjectSequenceType projectSequenceType) {
        changer.change(Property.ProjectSequenceType, projectSequenceType);
    }

    public ProjectSequenceType getProjectSequenceType() {
        return projectSequenceType;
    }

    public boolean isMultiplexMode() {
        return multiplexMode;
    }

    public void setMultiplexMode(boolean multiplexMode) {
        changer.change(Property.MultiplexMode, multiplexMode);
    }
}
