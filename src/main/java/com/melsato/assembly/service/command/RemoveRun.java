/*
 * Runs the external removeRun program on an existing project with the read names of all the given
 * runs in one call, then reloads the model from the project XML. execute validates the project
 * directory, the list and the program path, maps each ReadDataFromService to a name by its read
 * type, and stops with Invalid if any type is unsupported. Stdout is logged; every stderr line is
 * collected into the error message and makes the command fail with Failure.
 */
package com.melsato.assembly.service.command;

import com.melsato.ExternalCommand;
import com.melsato.assembly.model.ReadType;
import com.melsato.assembly.service.Context;
import com.melsato.assembly.service.ReadDataFromService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A command to remove runs from an existing project.
 */
public class RemoveRun extends CommandAdapter {

    private final Log log = LogFactory.getLog(getClass());

    private final Context context;
    private final List<ReadDataFromService> deleteFilesList;
    private static final String REMOVERUN_EXEC = ExternalCommand.resourceNameToFilePath("/removeRun");

    /**
     * @param projectLocation - location of the project
     * @param deleteFilesList - the runs to remove
     * @param context - object used to interact with the model.
     */
    public RemoveRun(File projectLocation, List<ReadDataFromService> deleteFilesList,
            Context context) {
        super(projectLocation);
        log.info("RemoveRun:constructor.");

        this.deleteFilesList = deleteFilesList;
        this.context = context;
    }

    public boolean execute() {

        if (getProjectLocation() == null) {
            setErrorMessage("Cannot remove files because the project directory has not been specified");
            log.error(getErrorMessage());
            setError(CommandError.Invalid);
            return false;
        }

        List<ReadDataFromService> filesToRemove = deleteFilesList;

        // An empty list returns before the program path is checked, so no external program runs.
        if (filesToRemove.isEmpty()) {
            log.info("RemoveRun - no files");
            setError(CommandError.Invalid);
            return true;
        }

        if (REMOVERUN_EXEC == null) {
            setError(CommandError.Invalid);
            setErrorMessage("removeRun command not found");
            log.error(getErrorMessage());
            return false;
        }

        // command + projectLocation + one entry per file

        final String[] execArgs = new String[2 + filesToRemove.size()];
        // The array holds the program, the project path and one slot per list element, e.g. five
        // slots for three runs; each element either fills its slot or adds to errorBuilder, which
        // stops execution below, so no slot is null when the command is built.
        execArgs[0] = REMOVERUN_EXEC;
        execArgs[1] = getProjectLocation().getPath();

        int i = 2;
        StringBuilder errorBuilder = new StringBuilder();

        for (ReadDataFromService removeFile : filesToRemove) {

            String readName = null;

            ReadType fileType = removeFile.getReadType();

            // GS runs are identified by read file name, FASTA and FASTQ runs by their file path;
            // any other type records a message, joined to earlier ones with " ... ".
            switch (fileType) {
                case GS:
                    readName = removeFile.getReadFileName();
                    break;
                case FASTA:
                case FASTQ:
                    readName = removeFile.getPath().getPath();
                    break;
                default:
                    String msg = "Unexpected Read Type " + removeFile.getReadType().toString() + " sent to removeRun";
                    log.error(msg);
                    if (errorBuilder.length() > 0) {
                        errorBuilder.append(" ... ");
                    }
                    errorBuilder.append(msg);
                    break;
            }

            if (readName != null) {
                log.info("-------RR list:" + removeFile);
                execArgs[i++] = readName;
            }
        }

        if (errorBuilder.length() > 0) {
            setErrorMessage(errorBuilder.toString());
            setError(CommandError.Invalid);
            log.error(getErrorMessage());
            return false;
        }

        ExternalCommand removeRunCmd = new ExternalCommand(execArgs);
    
        try {
            removeRunCmd.run();
            final BufferedReader lookupOutput = removeRunCmd.getCmdStdout();
            final BufferedReader lookupError = removeRunCmd.getCmdStderr();

            String line;

            // stdout is read to its end, which also waits for the program to finish, even when
            // it writes nothing.
            while ((line = lookupOutput.readLine()) != null) {
                log.info("remove run stdout:" + line);
            }

            boolean hasStderr = false;
            // The first stderr line clears the message and each line is appended with a newline,
            // so lines a and b give "a", newline, "b", newline.
            while ((line = lookupError.readLine()) != null) {
                if (!hasStderr) {
                    setErrorMessage("");
                    hasStderr = true;
                }
                log.error("stederr: removeRun -line:" + line);
                setError(CommandError.Failure);
                setErrorMessage(getErrorMessage() + line + "\n");
            }
            if (hasStderr) {
                return false;
            }

        } catch (IOException e) {
            // A read error on either stream ends with Failure and the exception's message.
            log.error(e.getMessage(), e);
            setError(CommandError.Failure);
            setErrorMessage(e.getMessage());
            return false;
        } finally {
            // Closes the command on success, failure or exception.
            removeRunCmd.close();
        }

        // update the context from the project xml
        context.updateFromProjectXML();

        return true;
    }
}
