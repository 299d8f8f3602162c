package com.melsato.assembly.service.command;

import com.melsato.ExternalCommand;
import com.melsato.assembly.service.Context;
import com.melsato.assembly.service.ProjectType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A command to create an project.
 */
public class CreateProject extends CommandAdapter {

    private final Log log = LogFactory.getLog(getClass());

    public static final String CREATEPROJECT_EXE = ExternalCommand.resourceNameToFilePath("/createProject");

    private ProjectType projectType;
    private final Context context;

    // cDNA and multi assembler attributes
    private final boolean isCDNA;

    private final boolean isMulti;

    /**
     * @param projectType - the type of project
     * @param projectLocation - the location for the newly created project
     * @param icontext - the context of the current model
     */
    public CreateProject(ProjectType projectType, File projectLocation, Context icontext) {
        // Same as the full constructor with both cDNA and multi off.
        this(projectType, false, false, projectLocation, icontext);
    }

    /**
     * @param projectType - the type of project
     * @param cdna - cDNA or not
     * @param multi - multi or not
     * @param projectLocation - the location for the newly created project
     * @param icontext - the context of the current model
     */
    public CreateProject(ProjectType projectType, boolean cdna, boolean multi, File projectLocation, Context icontext) {
        super(projectLocation);

        log.info("createProject:constructor" + " - cdna:" + cdna + " multi:" + multi);

        this.projectType = projectType;
        this.context = icontext;

        isCDNA = cdna;
        isMulti = multi;

    }

    /**
     * Returns false without starting the tool if the executable is missing or the type is neither
     * Mapper nor Assembler.
     */
    public boolean execute() {

        if (CREATEPROJECT_EXE == null) {
            setError(CommandError.Failure);
            setErrorMessage("createProject command not found");
            log.error(getErrorMessage());
            return false;
        }

        // A null projectType is rejected here too.
        if (!(projectType == ProjectType.Mapper) && !(projectType == ProjectType.Assembler)) {

            setErrorMessage("createProject:setProjectType: " + " " + projectType
                    + " is an unknown project type.");
            log.error(getErrorMessage());
            setError(CommandError.Invalid);
            return false;
        }

        String projType = (projectType == ProjectType.Mapper) ? "map" : "asm";

        // -----------------------
        //  Build CREATEPROJECT cmd
        // -----------------------

        Collection<String> args = new ArrayList<String>(10);

        // Build up the arguments needed for running the createProject cmd.

        args.add(CREATEPROJECT_EXE);

        // Argument order is exe, optional -cdna, optional -multi, -t, type, path; for example, a
        // cDNA assembler gives "createProject -cdna -t asm <path>".
        if (isCDNA) {

            args.add("-cdna");
        }
       
        if (isMulti) {

            args.add("-multi");
        }

        args.add("-t");
        args.add(projType);

        args.add(getProjectLocation().getPath());;


        ExternalCommand createProjectCmd = new ExternalCommand(args);
        
       log.info("ExternalCommand-create project cdna:" + isCDNA);
       log.info("ExternalCommand-create project multi:" + isMulti);

        ExternalCommand.DefaultMultiLineStreamReader stderrReader = new ExternalCommand.DefaultMultiLineStreamReader();
        ExternalCommand.DefaultConsumingStreamReader stdoutReader = new ExternalCommand.DefaultConsumingStreamReader(true);

        createProjectCmd.setStderrReader(stderrReader);
        createProjectCmd.setStdoutReader(stdoutReader);

        try {
            createProjectCmd.run();
            // Success is judged from the readers, not from the exit value; waitOnReaders comes
            // after the exit so all output is collected before the checks.
            createProjectCmd.getExitValue();
            createProjectCmd.waitOnReaders();

            // check for object problems.
            if (stderrReader.hasProblem() == true) {
                setError(CommandError.Failure);
                setErrorMessage(stderrReader.getProblems());
                return false;
            }

            if (stdoutReader.hasException() == true) {
                setError(CommandError.Failure);
                setErrorMessage(stdoutReader.getException().getMessage());
                return false;
            }
        } finally {
            createProjectCmd.close();
        }

        // The context is pointed at the new project only after the tool succeeded.
        context.setProject(getProjectLocation(), projectType, true, false);

        return true;
    }
}
