/*
 * Runs the external sfffile executable on a read file and turns its per-MID read counts into
 * entries in a map that the caller supplies. The constructor only stores the arguments, and
 * execute builds and runs the command. It captures stderr and stdout with multi-line readers and
 * fails if stderr reports problems or if reading stdout raised an exception. On success the
 * caller's map is cleared and refilled from stdout lines of the form "name: count ...". The caller
 * reads results from that map after a true return.
 */
package com.melsato.assembly.service.command;

import com.melsato.ExternalCommand;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The map passed to the constructor is the only output channel besides the error state, and
 * execute changes it in place.
 */
public class Sfffile extends CommandAdapter {

    private final Log log = LogFactory.getLog(getClass());


    private static final String SFF_FILE_EXE = ExternalCommand.resourceNameToFilePath("/sfffile");

    private final String readFile;
    private final String group;
    private final String mcf;
    /**
     * Owned by the caller. It is cleared and refilled only after both reader checks pass, so it is
     * left as it was on those failure paths.
     */
    private final Map<String,Integer> midInfo;

    public Sfffile(final String readFile, final String group,final String mcf, final Map<String,Integer>midInfo) {
        // No project location is used, because the command acts only on the given read file.
        super(null);
        log.info("read file file:"+readFile);
        this.readFile = readFile;
        this.group = group;
        this.mcf=mcf;
        this.midInfo = midInfo;
    }

    @Override
    public boolean execute() {

        long t1 = System.currentTimeMillis();

        if (SFF_FILE_EXE == null) {
            setError(CommandError.Failure);
            setErrorMessage("sfffile command not found");
            log.error(getErrorMessage());
            return false;
        }

        log.info("SFFFILE_EXE:"+SFF_FILE_EXE);

        // Create command
        final Collection<String> args = new ArrayList<String>(10);

        args.add(SFF_FILE_EXE);

        // With a null readFile only the executable is run. Otherwise the order is "-si", the
        // optional group, the optional "-mcf" value, then the file. For example, group g1 with no
        // mcf gives "sfffile -si g1 reads.sff".
        if (readFile != null) {
            args.add("-si");
            if (group != null) {
                args.add(group);
            }
            if (mcf != null) {
                args.add("-mcf");
                args.add(mcf);
            }
            args.add(readFile);
        }

        if (log.isInfoEnabled()) {
            for (String arg : args) {
                log.info("arg:"+arg);
            }
        }

        final ExternalCommand sfffileCmd = new ExternalCommand(args);

        log.info("ExternalCommand readFile:"+readFile);

        ExternalCommand.DefaultMultiLineStreamReader stderrReader = new ExternalCommand.DefaultMultiLineStreamReader();
        ExternalCommand.DefaultMultiLineStreamReader stdoutReader = new ExternalCommand.DefaultMultiLineStreamReader();

        sfffileCmd.setStderrReader(stderrReader);
        sfffileCmd.setStdoutReader(stdoutReader);

        try {
            sfffileCmd.run();
            int exitValue = sfffileCmd.getExitValue();

            log.debug("sfffile cmd exit:"+exitValue);


            // The readers must finish before their lines or error state are read below. Otherwise
            // output could be incomplete.
            sfffileCmd.waitOnReaders();

            // stderr problems are checked before stdout exceptions, so the stderr message wins
            // when both occur. stderr lines without problems are only logged.
            if (stderrReader.hasProblem()) {
                log.error("has problems:"+stderrReader.getProblems());
                setError(CommandError.Failure);
               setErrorMessage(stderrReader.getProblems());
               return false;
            }
            if (stdoutReader.hasException()) {
                log.error("has exception:"+stdoutReader.getException());
                setError(CommandError.Failure);
                setErrorMessage(stdoutReader.getException().getMessage());
                return false;
            }
            if (!stderrReader.getLines().isEmpty()) {
               log.error("stderr:"+stderrReader.getLines());
            }

            midInfo.clear();

            String lines = stdoutReader.getLines();

            // stdout is split on newlines, and lines without a colon are skipped.
            final String[] lineArray = lines.split("\n");

            log.debug("lines:"+lineArray.length);

            // each "mid: count ..." line gives the read count for one MID
            for (final String line : lineArray) {
                if (line.contains(":")) {
                    // Only the text before the first colon and the first space-separated token
                    // after it are used. For example, "X: 250 reads" stores X -> 250, and a
                    // repeated name keeps the last count read. A line whose first token is not an
                    // integer makes parseInt throw NumberFormatException, which leaves execute
                    // after close has run.
                    final String[] midLineInfo = line.split(":");
                    final String[] reads = midLineInfo[1].trim().split(" ");
                    final String mid = midLineInfo[0].trim();
                    log.debug("mid:"+mid+" results:"+reads[0]);
                    final int rcount = Integer.parseInt(reads[0]);
                    midInfo.put(mid, rcount);
                }
            }
        } finally {
            sfffileCmd.close();
        }

        // Fails if the inherited error state is anything but None at this point. Nothing after the
        // reader checks sets it in this method, so this checks the state as it already stood.
        if(getError() != CommandError.None) {
             log.error("warning-error:"+getErrorMessage());
             return false;
        }

        // Timing and file-size details are computed only when debug logging is on, and have no
        // effect on the result.
        if (log.isDebugEnabled()) {
            long t2 = System.currentTimeMillis();
            log.debug("sfffile time:"+(t2 - t1));
            if (readFile != null) {
                File tf = new File(readFile);

                log.debug("sfffile size:"+tf.length());
            }
        }

        return true;
    }
}
