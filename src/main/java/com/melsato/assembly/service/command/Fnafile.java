/*
 * Runs the external fnafile program on one read file and fills the caller's map with a read count
 * for each MID it reports. execute builds the argument list, runs the program with multi-line
 * readers on stdout and stderr, and fails on a reader problem or exception. Otherwise it clears
 * the given map and parses each stdout line that contains a colon into a MID name and its count,
 * so the map serves as shared output that the caller reads after a true result.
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
 * A command that runs fnafile on a read file and collects the read count per MID.
 */
public class Fnafile extends CommandAdapter {
    
    private final Log log = LogFactory.getLog(getClass());

    private static final String FNA_FILE_EXE = ExternalCommand.resourceNameToFilePath("/fnafile");

    // file to convert
    private final String readFile;
    /**
     * Optional: group is passed right after -si when not null, and mcf is passed after -mcf when
     * not null.
     */
    private final String group;
    private final String mcf;
    /**
     * Owned by the caller and overwritten by execute: it is cleared just before parsing, so
     * earlier entries are lost even if parsing then fails.
     */
    private final Map<String, Integer> midInfo;

    /**
     * 
     * @param readFile - file and path of FNA file (no base quality)
     * 
     */
    public Fnafile(String readFile, String group, String mcf, Map<String, Integer> midInfo) {
        // No project directory is given; the program works on readFile alone.
        super(null);

        this.readFile = readFile;
        this.group = group;
        this.mcf = mcf;
        this.midInfo = midInfo;

        log.info("read file:" + readFile);
    }

    public boolean execute() {

        long t1 = System.currentTimeMillis();

        if (FNA_FILE_EXE == null) {
            setError(CommandError.Failure);
            setErrorMessage("fnafile command not found");
            log.error(getErrorMessage());
            return false;
        }
        
        log.info("SFFFILE_EXE:" + FNA_FILE_EXE);

        Collection<String> args = new ArrayList<String>(10);

        args.add(FNA_FILE_EXE);

        // With readFile, group and mcf set to r.fna, g1 and m.txt, the list becomes [fnafile, -si,
        // g1, -mcf, m.txt, r.fna]; with readFile null only the program path is passed.
        if (readFile != null) {
            args.add("-si");

            if(group != null) {
                args.add(group);
            }

            if (mcf != null) {
                args.add("-mcf");
                args.add(mcf);
            }


            args.add(readFile);
        }

        if (log.isInfoEnabled()) {
            for(String arg : args) {
               log.info("arg:" + arg); 
            }            
        }
            
        
        // create ToolCmd based on this list and then run it
        ExternalCommand fnafileCmd = new ExternalCommand(args);

        log.info("ExternalCommand readFile:" + readFile);

        ExternalCommand.DefaultMultiLineStreamReader stderrReader = new ExternalCommand.DefaultMultiLineStreamReader();
        ExternalCommand.DefaultMultiLineStreamReader stdoutReader = new ExternalCommand.DefaultMultiLineStreamReader();

        fnafileCmd.setStderrReader(stderrReader);
        fnafileCmd.setStdoutReader(stdoutReader);

        try {
            // The exit value is only logged; success is judged by the readers, and waitOnReaders
            // is called before their results are inspected.
            fnafileCmd.run();
            int exitvalue = fnafileCmd.getExitValue();
            log.debug("cmd exit:" + exitvalue);
            fnafileCmd.waitOnReaders();

            // check for object problems.
            if (stderrReader.hasProblem() == true) {
                log.error("has problems:" + stderrReader.getProblems());                
                setError(CommandError.Failure);
                setErrorMessage(stderrReader.getProblems());
                return false;
            }

            if (stdoutReader.hasException() == true) {
                log.error("has exception:" + stdoutReader.getException());
                setError(CommandError.Failure);
                setErrorMessage(stdoutReader.getException().getMessage());
                return false;
            }

            // Stderr text without a reported problem is only logged and does not fail the command.
            if(! stderrReader.getLines().isEmpty()) {
                log.error("stderr:" + stderrReader.getLines());
            }

            midInfo.clear();

            String lines = stdoutReader.getLines();


            // lines of the form "mid: count ..." give the read count per MID
            String[] la = lines.split("\n");
            log.debug("lines:" + la.length);
            for(int li=0;li<la.length;li++) {
                String l = la[li];

                if(l.contains(":")) {
                    // For a line "MID1: 250 reads" the split gives "MID1" and " 250 reads";
                    // trimming and splitting on spaces gives "250" as the first token, so MID1
                    // maps to 250.
                    String[] midLineInfo = l.split(":");
                    String[] reads = midLineInfo[1].trim().split(" ");

                    String mid = midLineInfo[0].trim();

                    log.info("mid:" + mid + " results:" + reads[0]);

                    // A first token that is not an integer makes parseInt throw
                    // NumberFormatException, which leaves execute after the finally block closes
                    // the command; a repeated MID keeps its last count.
                    int rcount = Integer.parseInt(reads[0]);
                    midInfo.put(mid, rcount);
                }
            }
            
        } finally {
            fnafileCmd.close();
        }
        
        // Error state lives on the instance, so an error recorded earlier on it, not only during
        // this call, makes execute return false here.
        if (getError() != CommandError.None) {
            log.error("warning-error:" + getErrorMessage());
            return false;
        }

        // Timing and input file size are computed only when debug logging is on.
        if (log.isDebugEnabled()) {
            long t2 = System.currentTimeMillis();
            log.debug("time:" + (t2 - t1));

            if (readFile != null) {
                File tf = new File(readFile);
                log.debug("size:" + tf.length());
            }

        }

        return true;
    }
}
