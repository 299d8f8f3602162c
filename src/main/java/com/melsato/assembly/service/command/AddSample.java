/*
 * Runs the external addSample program on a project directory, passing an optional sample TSV file
 * with -tsv. Stderr is collected by a multi-line reader and stdout consumed by a consuming reader.
 * A problem reported on stderr, or an exception while reading stdout, makes execute fail with that
 * text as the error message. The exit value is logged but does not decide success.
 */
package com.melsato.assembly.service.command;

import com.melsato.ExternalCommand;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Invoke the addSample command line to load read sample tsv,
 */
public class AddSample extends CommandAdapter {
    private final Log log = LogFactory.getLog(this.getClass());

    private static final String ADD_SAMPLE_EXE = ExternalCommand
            .resourceNameToFilePath("/addSample");
    private final String sampleFile;

    public AddSample(String sampleTsvFile, File projectLocation) {

        super(projectLocation);
        log.info("addSample:constructor - tsv:"+sampleTsvFile);
        this.sampleFile = sampleTsvFile;
    }

    @Override
    public boolean execute() {

        if (ADD_SAMPLE_EXE == null) {
            setError(CommandError.Failure);
            setErrorMessage("addSample command not found");
            log.error(getErrorMessage());
            return false;
        }


        Collection<String> args = new ArrayList<String>(10);
        args.add(ADD_SAMPLE_EXE);
        // With a null sample file the -tsv pair is left out and only the project path is passed.
        if (sampleFile != null) {
            args.add("-tsv");
            args.add(sampleFile);
        }

        args.add(getProjectLocation().getPath());



        ExternalCommand addSampleCmd = new ExternalCommand(args);

        log.info("ExternalCommand-add sample tsv:"+sampleFile);

        ExternalCommand.DefaultMultiLineStreamReader stderrReader = new ExternalCommand.DefaultMultiLineStreamReader();
        ExternalCommand.DefaultConsumingStreamReader stdoutReader = new ExternalCommand.DefaultConsumingStreamReader(true);

        // Setup output consumption threads
        addSampleCmd.setStderrReader(stderrReader);
        addSampleCmd.setStdoutReader(stdoutReader);

        // Run Command
        try {
            addSampleCmd.run();
            // The exit value is read before waitOnReaders and only logged; the outcome depends on
            // the two readers' state once they have finished.
            int exitValue = addSampleCmd.getExitValue();
            log.info("addSample exit:"+exitValue);
            addSampleCmd.waitOnReaders();
            // Stderr is checked first, so when both readers report trouble the stderr problems
            // become the error message.
            if (stderrReader.hasProblem()) {
                setError(CommandError.Failure);
                setErrorMessage(stderrReader.getProblems());
                return false;
            }

            if (stdoutReader.hasException()) {
                setError(CommandError.Failure);
                setErrorMessage(stdoutReader.getException().getMessage());
                return false;
            }


        } finally {
            // Runs on every path, including the early false returns inside the try block.
            addSampleCmd.close();
        }



        // Catches an error state set on this command other than by the two reader checks above,
        // which already returned.
        if (getError() != CommandError.None) {
            log.error("AddSample warning-error:" + getErrorMessage());
            return false;

        }
       return true;
    }

}
