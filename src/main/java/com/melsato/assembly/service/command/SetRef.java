/*
 * Loads or clears the reference files of a Mapper project by running the external setRef
 * executable, then refreshes the shared context from the project XML. Assembler and unknown
 * project types are rejected before anything runs. The argument array holds the executable, an
 * optional "-clear", the project path and one path for each listed file. After starting the
 * command it polls until either output stream has data or the process ends. Any stderr output
 * counts as failure and its first line becomes the message. Otherwise stdout is logged, and the
 * context update is done only on success.
 */
package com.melsato.assembly.service.command;

import com.melsato.ExternalCommand;
import com.melsato.assembly.service.Context;
import com.melsato.assembly.service.FileToService;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.service.util.ProjectUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SetRef extends CommandAdapter {

    // Constants

    private static final String OPTION_CLEAR      = "-clear";

    // Configuration

    private final Log log = LogFactory.getLog(getClass());

    // Member variables

    private final ProjectType projectType;
    /**
     * Every entry is passed as a path argument, whatever ProjectUtils counts as a reference file
     * among them.
     */
    private List<FileToService> refFileList;

    private final Context context;

    /**
     * Resolved once for each instance. The NullPointerException handler in execute reports
     * failures raised while the command runs or is read as "command not found".
     */
    private final String SETREF_EXEC = ExternalCommand.resourceNameToFilePath("/setRef");

    // Constructors

    public SetRef(ProjectType projectType, File projectLocation, List<FileToService> refFileList, final Context context) {
        super(projectLocation);
        log.info("setRef:constructor.");
        this.projectType = projectType;
        this.refFileList = refFileList;
        this.context = context;
    }

    // Command methods

    @Override
    public boolean execute() {

        // check arguments for errors
        if (projectType != ProjectType.Mapper && projectType != ProjectType.Assembler) {
            setErrorMessage("SetRef:  " + projectType + " is an unknown project type.");
            log.error(getErrorMessage());
            setError(CommandError.Invalid);
            return false;
        }
        if (projectType == ProjectType.Assembler) {
            setErrorMessage("SetRef should not be used with assembly projects.");
            log.error(getErrorMessage());
            setError(CommandError.Invalid);
            return false;
        }

        // Build command
        final boolean clearRefs;
        // When no listed file counts as a reference, "-clear" is added, so an empty list clears
        // the project's references.
        int referenceFilesCount = ProjectUtils.referenceFilesCount(refFileList);
        if (referenceFilesCount >= 1) {
           clearRefs = false;
        } else {
          clearRefs = true;
        }

        // Sized as executable plus project path plus one slot for each file, plus one more for
        // "-clear". Two files with at least one reference need 4 slots, and an empty list needs 3:
        // the executable, "-clear" and the path.
        int numArgs = 2 + refFileList.size();
        if (clearRefs) {
           numArgs++;
        }

        int argNum = 0;
        final String[] execArgs = new String[numArgs];

        execArgs[argNum++] = SETREF_EXEC;
        if (clearRefs) {
           execArgs[argNum++] = OPTION_CLEAR;
        }
        execArgs[argNum++]= getProjectLocation().getPath();
        for (FileToService refFile : refFileList) {
            execArgs[argNum++] = refFile.getFile().getPath();
        }

        // Run command
        final ExternalCommand setRefCmd = new ExternalCommand(execArgs);

        try {

            setRefCmd.run();

            BufferedReader stdout = setRefCmd.getCmdStdout();

            BufferedReader stderr = setRefCmd.getCmdStderr();

            // Polls once a second until either stream has output. An interrupt ends the wait and
            // the command fails.
            while(!stderr.ready() && !stdout.ready() && setRefCmd.isRunning()) {
                // wait
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    log.info("setref - wait for read sleep exception");
                    Thread.currentThread().interrupt();
                    setError(CommandError.Failure);
                    setErrorMessage("setRef interrupted");
                    return false;
                }
            }

            // Only the first stderr line is read and used as the message. stdout is not drained on
            // this path, and the context is not refreshed.
            if(stderr.ready()) {
                setError(CommandError.Failure);
                String line = stderr.readLine();
                setErrorMessage(line);

                return false;
            }

            // log whatever setRef prints on stdout
            String line;
            // Drains stdout to end of stream, logging each line, before the command is closed.
            while((line = stdout.readLine()) != null){
                 log.info(line);
            }

        } catch (IOException e) {
            log.error(e.getMessage(), e);
            setError(CommandError.Failure);
            setErrorMessage(e.getMessage());
            return false;
        } catch (NullPointerException e) {
            log.error(e.getMessage(), e);
            setError(CommandError.Failure);
            setErrorMessage("setRef command not found");
            return false;
        } finally {
            // Runs on success and on every failure return inside the try, including the
            // interrupted wait.
            setRefCmd.close();
        }

        // Reached only when the command reported nothing on stderr, so the context reloads the
        // project XML only after a successful run.
        context.updateFromProjectXML();

        return true;
    }
}
