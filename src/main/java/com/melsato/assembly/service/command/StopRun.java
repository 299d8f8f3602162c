/*
 * Runs the external stopRun program against a project directory and reports the result through the
 * error state inherited from CommandAdapter. execute first checks that the program path resolved
 * and that the project type is Mapper or Assembler. It then launches the program with the project
 * path as its only argument and waits for its first output. Any stderr text counts as failure;
 * otherwise each stdout line is logged. Once the try block is entered, the ExternalCommand is
 * closed on every path.
 */
package com.melsato.assembly.service.command;

import com.melsato.ExternalCommand;
import com.melsato.assembly.service.ProjectType;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StopRun extends CommandAdapter {

    /**
     * Matches a whole stdout line that ends in whitespace, "Mode:", whitespace and "mapping", with
     * everything before that in group 1; for example "run 1 Mode: mapping" matches with group 1
     * "run 1".
     */
    private static final Pattern STOP_RUN_PATTERN = Pattern.compile("(.*)\\s+Mode:\\s+mapping");
    /**
     * Resolved once when the class loads; a null value makes every execute call fail before
     * anything is launched.
     */
    private static final String STOP_RUN_EXE = ExternalCommand.resourceNameToFilePath("/stopRun");
    private final Log log = LogFactory.getLog(this.getClass());

    private final ProjectType projectType;

    public StopRun(ProjectType projectType, File projectLocation) {
        super(projectLocation);
        log.info("StopRun:constructor.");
        this.projectType = projectType;
    }

    @Override
    public boolean execute() {
        if (STOP_RUN_EXE == null) {
            setErrorMessage("StopRun command not found");
            setError(ICommand.CommandError.Failure);
            log.error(getErrorMessage());
            return false;
        }
        // Only Mapper and Assembler pass this check; any other value, null included, is reported
        // as Invalid rather than Failure.
        if (projectType != ProjectType.Mapper && projectType != ProjectType.Assembler) {
            setErrorMessage("StopRun:  " + projectType +
                    " is an unknown project type.");
            log.error(getErrorMessage());
            setError(ICommand.CommandError.Invalid);
            return false;
        }
        ExternalCommand stopRunCmd = new ExternalCommand(new String[]{
                STOP_RUN_EXE,
                getProjectLocation().getPath()
        });
        try {
            stopRunCmd.run();
            BufferedReader lookupOutput = stopRunCmd.getCmdStdout();
            BufferedReader lookupError = stopRunCmd.getCmdStderr();
            // wait till it responds
            while (!lookupError.ready() && !lookupOutput.ready() && stopRunCmd.isRunning()) {
                // Each pass sleeps one second, and the loop ends as soon as either stream has data
                // or the process stops; a process that exits silently just leads to the stdout
                // loop reading to end of stream.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    log.info("stoprun - wait for read sleep exception");
                    // Restores the interrupt flag so callers further up can still see the
                    // interruption.
                    Thread.currentThread().interrupt();
                    setError(ICommand.CommandError.Failure);
                    setErrorMessage("stoprun - interrupted while waiting for output");
                    return false;
                }
            }
            // Stderr is checked first, so when both streams have data the command fails and stdout
            // is never read; only the first stderr line becomes the error message.
            if (lookupError.ready()) { // stderr
                setError(ICommand.CommandError.Failure);
                String line = lookupError.readLine();
                log.error("stopRun stderr:" + line);
                setErrorMessage(line);
                return false;
            }
            // stdout
            String line;
            // Reads until end of stream, which blocks until the program closes its stdout.
            while ((line = lookupOutput.readLine()) != null) {
                parseLine(line);
                log.info(line);
            }
        } catch (IOException e) {
            log.error(e.getMessage(), e);
            setError(ICommand.CommandError.Failure);
            setErrorMessage(e.getMessage());
            return false;
        } finally {
            stopRunCmd.close();
        }
        return true;
    }

    private static boolean parseLine(String line) {
        Matcher m = STOP_RUN_PATTERN.matcher(line);
        if (m.matches()) {
        }
        return true;
    }
}
