/*
 * Read-side contract for the current project: opening a project, querying its type, name,
 * location, state, input files and read data, and checking whether it can run.
 */
package com.melsato.assembly.service.status;

import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.service.ReadDataFromService;
import com.melsato.assembly.service.stateMachine.ProjectState;

import java.io.File;
import java.util.List;

public interface IProjectStatus
{
    void openProject(File projectLocation, ProjectType projType,
            boolean readProjectXMLfile, boolean newblerOnlyMode);

    ProjectType getProjectType();

    String getProjectName();

    File getProjectLocation();

    ProjectState getProjectState();

    List<File> getReferenceFilenames();

    List<File> getReadDataFilenames();

    List<ReadDataFromService> getReadData();

    boolean isRunnable();
}
