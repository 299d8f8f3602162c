/*
 * Runs an external changeRun program on one read file of an existing project, passing a paired-end
 * flag, then reloads the model from the project XML. execute checks the project directory and the
 * program path, rejects an Auto paired-end status, builds a four-part argument list from the
 * ReadDataFromService, and runs the program. It polls until either output stream has data or the
 * program stops, treats a line on stderr as failure, and logs stdout. Each failure path sets an
 * error kind and message on the inherited state and returns false, and only success reaches
 * updateFromProjectXML.
 */
package com.melsato.assembly.service.command;

import com.melsato.ExternalCommand;
import com.melsato.assembly.model.PairedEndStatus;
import com.melsato.assembly.model.ReadType;
import com.melsato.assembly.service.Context;
import com.melsato.assembly.service.ReadDataFromService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ChangeRun extends CommandAdapter {
    private final Log log = LogFactory.getLog(getClass());


    /**
     * Resolved once when the class loads; execute treats a null path as the program not being
     * found and fails with Invalid before building any arguments.
     */
    private static final String CHANGE_RUN_EXEC = ExternalCommand.resourceNameToFilePath("/changeRun");


    private final Context context;
    private final ReadDataFromService readData;

    /**
     *
     * @param projectLocation - location of the project
     * @param readData - amendments for the run
     * @param context - object used to interact with the model.
     */
    public ChangeRun(File projectLocation, ReadDataFromService readData, Context context) {
        super(projectLocation);
        log.info("ChangeRun:constructor.");


        this.readData = readData;
        this.context = context;

    }


    public boolean execute() {

        if (getProjectLocation() == null) {
            setErrorMessage("Cannot change files because the project directory has not been specified");
            log.error(getErrorMessage());
            setError(CommandError.Invalid);
            return false;
        }

        if (CHANGE_RUN_EXEC == null) {
            setError(CommandError.Invalid);
            setErrorMessage("changeRun command not found");
            log.error(getErrorMessage());
            return false;
        }


        // command, paired-end flag, project path, read name
        final String[] execArgs = new String[4];
        // For a run that is not paired-end the finished array looks like [changeRun, -p,
        // /data/proj, readA], with the read name always in the last slot.
        execArgs[0] = CHANGE_RUN_EXEC;
        
        boolean pairedEnd = readData.isPairedEnd();
        PairedEndStatus pes = readData.getPairedEndStatus();
        log.info("ChangeRun pes:" + pes + " is pairedEnd:" + pairedEnd);

        // Auto cannot be expressed by the two flags below, so it fails with Invalid before the
        // flag is chosen.
        if(pes == PairedEndStatus.Auto) {
            log.error("ChangeRun can't change to auto - pes:" + pes + " is pairedEnd:" + pairedEnd);
            setError(CommandError.Invalid);
            setErrorMessage("ChangeRun can't change to auto");
            return false;
        }
        
        // flag -p and nonPairedEnd and  -np if paired end
        execArgs[1] = pairedEnd ? "-np" : "-p";
        
        execArgs[2] = getProjectLocation().getPath();

        StringBuilder errorBuilder = new StringBuilder();

        String readName = null;

            ReadType fileType = readData.getReadType();

            // Only GS reads yield a name; any other type leaves readName null and records a
            // message, which the else branch at the end reports as Invalid.
            switch (fileType) {
                case GS:
                    readName = readData.getReadFileName();
                    break;
                default:
                    String msg = "Unexpected Read Type " + readData.getReadType().toString() + " sent to removeRun";
                    log.error(msg);
                    if (errorBuilder.length() > 0) {
                        errorBuilder.append(" ... ");
                    }
                    errorBuilder.append(msg);
                    break;
            }
        
        if(readName != null) {
            log.info("ChangeRun readName:" + readName);
            execArgs[execArgs.length - 1] = readName; 
        
            if (errorBuilder.length() > 0) { 
                setErrorMessage(errorBuilder.toString());
                setError(CommandError.Invalid);
                log.error(getErrorMessage());
                return false;
            }

        

            ExternalCommand changeRunCmd = new ExternalCommand(execArgs);
            try {
                changeRunCmd.run();
                final BufferedReader lookupOutput = changeRunCmd.getCmdStdout();
                final BufferedReader lookupError = changeRunCmd.getCmdStderr();

                // assuming that the program is likely to return a result soon.
                while ((lookupError.ready() == false) && (lookupOutput.ready() == false) && changeRunCmd.isRunning()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        log.info("changeRun -cmd- wait for read sleep exception");;
                        Thread.currentThread().interrupt();
                        setError(CommandError.Failure);
                        setErrorMessage("changeRun interrupted while waiting for output");
                        return false;
                    }
                }

                String line;

                // A line already waiting on stderr after the poll counts as failure, and that
                // single line becomes the error message.
                if (lookupError.ready()) {
                    line = lookupError.readLine();

                    log.error("Error running changeRun command:" + line);

                    setError(CommandError.Failure);
                    setErrorMessage(line);
                    return false;

                }

                // readers are ready, but may not have any data - so check for data
                while ((line = lookupOutput.readLine()) != null) {
                    log.info("changeRun - stdout:" + line);
                }

                // After stdout ends, one more stderr check catches errors written later; only the
                // first such line is kept as the message.
                if ((line = lookupError.readLine()) != null) {
                    log.error("Error running changeRun command:" + line);
                    setError(CommandError.Failure);
                    setErrorMessage(line);
                    return false;
                }

            } catch (IOException e) {
                log.error(e.getMessage(), e);
                setError(CommandError.Failure);
                setErrorMessage(e.getMessage());
                return false;
            } finally {
                // Runs on every exit from the try, including the early returns, so the command is
                // closed whether it succeeded or not.
                changeRunCmd.close();
            }

        } else {
            log.error("ChangeRun - null readName");
            setErrorMessage(errorBuilder.toString());
            setError(CommandError.Invalid);
            return false;
        }


        // update the context from the project xml
        context.updateFromProjectXML();

        return true;
    }

}
