/*
 * Runs an external getProjAlignData process on a project directory and talks to it one line at a
 * time. start launches the process and two threads. One thread watches stderr and sets
 * errorResponse on fatal error lines. The other reads stdout until a "ready" line sets
 * isGetProjAlignDataCmdStarted. isGetProjAlignDataRunning waits on these shared volatile flags;
 * sendCommand writes one command and waits until stdout has data, and the caller then reads the
 * reply with getLine until it returns null. start must come first, and shutdown ends the process:
 * with a "stop" line if it is ready, otherwise by killing it.
 */
package com.melsato.assembly.service;

import com.melsato.ExternalCommand;
import com.melsato.assembly.service.command.ICommand;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ContigAlignFlowgram {
    private final Log log = LogFactory.getLog(getClass());

    public static final String GETPROJALIGNDATA_EXEC = ExternalCommand.resourceNameToFilePath("/getProjAlignData");

    private BufferedReader lookupOutput, lookupError;
    private BufferedWriter  writer;

    /**
     * Static counters give each reader thread a distinct name across all instances, which keeps
     * log output apart.
     */
    private static int stderrThreadNameCnt, stdoutThreadNameCnt;

    private ExternalCommand getProjAlignDataCmd;
    /**
     * Both flags are written by the reader threads and read by the calling thread, hence volatile.
     */
    private volatile boolean errorResponse;
    private volatile boolean isGetProjAlignDataCmdStarted;
    private Thread stderrReaderThread, stdoutReadyThread;

    private File projectLocation;
    private String getProjAlignDataExec = GETPROJALIGNDATA_EXEC;

    public ContigAlignFlowgram(File projectLocation) {
        this.projectLocation = projectLocation;
    }

    public void setExecutable(String executable) {
        this.getProjAlignDataExec = executable;
    }

    public void start() {
        // A still-running thread from an earlier start is only logged. The new process and threads
        // are created anyway.
        if (stderrReaderThread != null && stderrReaderThread.isAlive()) {
            log.error("Requesting a start on a ContigAlignFlowgram that has a living stderrReadThread");
        }
        if (stdoutReadyThread != null && stdoutReadyThread.isAlive()) {
             log.error("Requesting a start on a ContigAlignFlowgram that has a living stdoutReadyThread");
         }

        // The process gets two arguments: the executable path and the project directory path.
        getProjAlignDataCmd = new ExternalCommand(new String[]{getProjAlignDataExec, projectLocation.getPath()});

        // Resets both flags so that a second start does not inherit the ready or error state of
        // the previous run.
        errorResponse = false;
        isGetProjAlignDataCmdStarted = false;

        try {
            // Only a NullPointerException is handled here. On that failure the command is closed
            // and no reader threads are started.
            getProjAlignDataCmd.run();
        } catch (NullPointerException e) {
            log.error(ICommand.CommandError.Failure + ": " + e.getMessage(), e);
            getProjAlignDataCmd.close();
            return;
        }

        lookupOutput = getProjAlignDataCmd.getCmdStdout();
        lookupError = getProjAlignDataCmd.getCmdStderr();
        writer = getProjAlignDataCmd.getCmdStdin();


        // set error handler
        stderrReaderThread = new Thread(new Runnable() {
            public void run() {
                try {
                    String nextLine;
                    while ((nextLine = lookupError.readLine ()) != null) {
                        log.error("stderr line:" + nextLine);
                        if (nextLine.startsWith("Error")) {
                            log.error("stderr Error line:" + nextLine);
                            // Error lines that mention the project lock are only logged and do not
                            // count as a failed start.
                            if (nextLine.contains("Context:getProjectLock")) {
                                log.debug("********* ignoring: " + nextLine);
                            } else {
                                log.error("********* error starting getProjAlignData");
                                errorResponse = true;
                            }
                        } else if (nextLine.startsWith("Warn")) {
                            log.debug ("stderr warning line:" + nextLine);
                        }

                        // Once errorResponse is set, shutdown is called after this line and after
                        // each later stderr line until the stream ends.
                        if (errorResponse) {
                            shutdown();
                        }
                    } // while
                } catch (IOException e) {
                    log.error ("start stderr ex:" + e);
                } // try
            }
        }, "ContigAlignFlowgram Stderr Reader " + stderrThreadNameCnt++);


        stderrReaderThread.start();

        stdoutReadyThread = new Thread(new Runnable() {
            public void run() {

                // Lines read before "ready" are only debug-logged and then dropped. If getLine
                // returns null (end of stream or an "endOfFile" line), the thread ends without
                // setting the ready flag.
                String line = getLine();
                log.debug ("start stdout ready line:" + line);
                while (!errorResponse && line != null) {
                    // Unlike the stderr check, this matches "Error" anywhere in the line, not only
                    // at its start.
                    if (line.contains("Error")) {
                        log.error ("stdout error:" + line);
                        shutdown();
                        break;
                    } else if (line.contains("ready")) {
                        log.debug ("ContigAlignFlowgram thread is now active");
                        isGetProjAlignDataCmdStarted = true;
                        break; // all good
                    }
                    line = getLine();
                } // while
            }
        }, "ContigAlignFlowgram Stdout Ready " + stdoutThreadNameCnt++);

        stdoutReadyThread.start();
    }

    public void shutdown() {
        // kill process
        try {
            // Three cases. A ready process is asked to stop with a "stop" line and then closed. A
            // process that is running but not yet ready is killed. A process that has already
            // exited is only closed.
            if (getProjAlignDataCmd.isRunning()) { // if running
                if (isGetProjAlignDataCmdStarted) { // if started
                    writer.write("stop");
                    writer.newLine();
                    writer.flush();
                    getProjAlignDataCmd.close();
                } else { // running but not started
                    getProjAlignDataCmd.kill();
                } // if started or not yet
            } else { // not running
                getProjAlignDataCmd.close();
            } // if running

        } catch (IOException e) {
            log.debug (e.getMessage(), e);
            // If writing "stop" fails, the process is killed instead.
            getProjAlignDataCmd.kill();
        }
    }

    /**
     * Waits until the command is ready, has failed or has died.
     *
     * @return true if started.
     */
    public boolean isGetProjAlignDataRunning () {
        // Returns false before start has ever been called.
        if (getProjAlignDataCmd == null) return false;
        // Polls every 100 ms and has no time limit of its own. The loop ends only when the process
        // is ready, has reported an error or has exited. Interrupts are swallowed and polling
        // continues.
        while (!isGetProjAlignDataCmdStarted && !errorResponse
                && getProjAlignDataCmd.isRunning()) {
            try { Thread.sleep(100); } catch (InterruptedException ignore) { }
        }

        if (errorResponse) {
            log.debug("Never got ready: Received errorReponse while checking isGetProjAlignDataRunning()");
            return false;
        }

        if (!getProjAlignDataCmd.isRunning()) {
            log.debug("Never got ready: Process died while checking isGetProjAlignDataRunning()");
            return false;
        }

        if (isGetProjAlignDataCmdStarted) {
            log.debug ("Command started while checking isGetProjAlignDataRunning()");
            return true;
        }

        log.error ("How did we get here??? while checking isGetProjAlignDataRunning()");
        return false;
    }

    /**
     * Only writes the command and waits for output to become available. The reply itself must be
     * read with getLine.
     */
    public boolean sendCommand(String command) {
        boolean status = true;
        if (!isGetProjAlignDataRunning()) {
            log.error ("sendCommand - not running - cmd:" + command);
            return false; // no worky
        }

        // Each wait step sleeps 100 ms, and the method gives up once rcount exceeds 100. rcount
        // reaches 101 on the 102nd sleep, so it waits about 10.2 seconds.
        int realityCheck = 100, rcount = 0;

        log.debug ("sendCommand write cmd:" + command);
        try {
            writer.write(command);
            writer.newLine();
            writer.flush();

        } catch (IOException e) {
            log.error ("sendCmd write error:" + e.getMessage() + ":" + command, e);
            log.info(e.getMessage(), e);
            return false;
        }

        try {
            // ready() only means a read will not block. It does not mean a whole line or the whole
            // reply has arrived.
            while (!lookupOutput.ready()) {
                try {
                    Thread.sleep(100);
                    if (rcount > realityCheck) {
                        log.error ("sendCommand - stdout not ready yet - give up:" + command);
                        return false;
                    }
                } catch (InterruptedException ex) {
                    log.error(ex.getMessage(), ex);
                }
                ++rcount;
            } // while not ready

            log.debug ("sendCommand retry count:" + rcount + ":" + command);

        } catch (IOException ee) {
            log.error ("sendCmd output error:" + ee.getMessage() + ":" + command, ee);
            log.info(ee.getMessage(), ee);
            return false;
        }

        return status;
    }


    /**
     * Returns null at end of stream, for any line containing "endOfFile", and after an
     * IOException, which is logged. Callers loop until null.
     */
    public String getLine () {
        String line = null;

        try {
           line = lookupOutput.readLine();
           if (line != null) { // maybe == endOfFile
               if (line.contains("endOfFile")) {
                   line = null; // to trigger end of loop
               }
           }
        } catch (IOException e) {
           log.error ("getLine ex:" + e);
           log.info(e.getMessage(), e);
        } // try

        return line;

    }
}
