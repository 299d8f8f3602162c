/*
 * Lazily created singleton that answers IProjectStatus queries, mostly by delegating to the
 * Context it was first created with. The project type is kept in a local field and is changed only
 * through setProjectType; openProject forwards its arguments to the context without storing the
 * type. isRunnable builds on getProjectState and logs why a project cannot run.
 */
package com.melsato.assembly.service.status;

import com.melsato.assembly.service.Context;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.service.ReadDataFromService;
import com.melsato.assembly.service.stateMachine.ProjectState;
import com.melsato.assembly.service.stateMachine.StateManager;

import java.io.File;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProjectStatus implements IProjectStatus
{
    private static ProjectStatus instance;

    private final Log log = LogFactory.getLog(getClass());

    private final Context context;
    private ProjectType projectType;

    /**
     * Synchronized so that concurrent first calls create only one instance; later calls ignore
     * their context argument and return the first instance.
     */
    public static synchronized ProjectStatus instance(final Context context)
    {
        if (instance == null)
            instance = new ProjectStatus(context);
        return instance;
    }

    private ProjectStatus(final Context context)
    {
        this.context = context;

    }

    @Override
    public void openProject(File projectLocation, ProjectType projType,
            boolean readProjectXMLfile, boolean newblerOnlyMode)
    {
    	// Passes projType on to the context only; getProjectType keeps returning whatever
    	// setProjectType last stored.
    	context.setProject(projectLocation, projType,
    			readProjectXMLfile, newblerOnlyMode);
    }

    @Override
    public ProjectType getProjectType()
    {
        return projectType;
    }

    public void setProjectType(final ProjectType type)
    {
        projectType = type;
    }

    @Override
    public String getProjectName()
    {
        // Keeps the text after the last platform separator, e.g. "/data/runs/projA" gives "projA"
        // with "/" as separator; with no separator lastIndexOf gives -1 and the whole path is
        // returned.
        String path = context.getProjectLocation().getPath();
        int index = path.lastIndexOf(File.separator);
        return path.substring(index + 1);
    }

    @Override
    public File getProjectLocation()
    {
        return context.getProjectLocation();
    }

    @Override
    public ProjectState getProjectState()
    {
        StateManager stateManager = new StateManager(null);
        return stateManager.getStateEnum();
    }

    @Override
    public List<File> getReferenceFilenames()
    {
        return context.getReferenceFilenames();
    }

    @Override
    public List<File> getReadDataFilenames()
    {
        return context.getReadDataFilenames();
    }

    @Override
    public List<ReadDataFromService> getReadData()
    {
        return context.getReadData();
    }

    @Override
    public boolean isRunnable()
    {
        ProjectState state = getProjectState();
        if (state != ProjectState.READY_STATE)
        {
            // Any state other than READY_STATE is logged with its name and reported as not
            // runnable.
            String msg = "The project:" + getProjectLocation().getAbsolutePath() + " cannot be run because it is in the " + state.getName() + " state.  To be runnable it must be in the " + "Ready" + " state. ";
            log.info(msg);
            return false;
        }
        return true;
    }

}
