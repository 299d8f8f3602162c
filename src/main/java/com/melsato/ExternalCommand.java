package com.melsato;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs an outside program. The output streams are either handed to {@link StreamReader}s, each
 * on its own thread, or, when no reader is set, left to the caller through
 * {@link #getCmdStdout()} and {@link #getCmdStderr()}. Typical use:
 * <pre>
 * ExternalCommand cmd = new ExternalCommand(argv);
 * cmd.setStdoutReader(...);
 * try {
 *     cmd.run();
 *     cmd.waitOnReaders();
 *     cmd.getExitValue();
 * }
 * finally {
 *     cmd.close();
 * }
 * </pre>
 */
public class ExternalCommand
{
    private static final Log LOG = LogFactory.getLog(ExternalCommand.class);

    /**
     * How long close waits for a process to end by itself before it is destroyed.
     */
    private static final long CLOSE_WAIT_SECONDS = 5;

    private final List<String> argv;
    private StreamReader stdoutReader;
    private StreamReader stderrReader;
    private Process process;
    private BufferedReader cmdStdout;
    private BufferedReader cmdStderr;
    private BufferedWriter cmdStdin;
    private final List<Thread> readerThreads = new ArrayList<Thread>(2);

    /**
     * Reads one output stream of a process, on a thread of its own.
     */
    public interface StreamReader
    {
        /**
         * Reads the stream up to its end; I/O errors are handled inside.
         */
        void processStream(BufferedReader reader);

        /**
         * Asks processStream to return early.
         */
        void stopProcessing();
    }

    /**
     * Keeps every line. Lines that start with "Error" are also kept as problems.
     */
    public static class DefaultMultiLineStreamReader implements StreamReader
    {
        private final StringBuilder lines = new StringBuilder();
        private final StringBuilder problems = new StringBuilder();
        private volatile boolean stop;
        private Exception exception;

        public void processStream(BufferedReader reader) {
            try {
                String line;
                while (!stop && (line = reader.readLine()) != null) {
                    append(lines, line);
                    if (line.startsWith("Error")) {
                        append(problems, line);
                    }
                }
            }
            catch (IOException e) {
                exception = e;
            }
        }

        private static void append(StringBuilder sb, String line) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(line);
        }

        public void stopProcessing() {
            stop = true;
        }

        public boolean hasProblem() {
            return problems.length() > 0;
        }

        /**
         * Returns the problem lines joined with newlines.
         */
        public String getProblems() {
            return problems.toString();
        }

        public boolean hasException() {
            return exception != null;
        }

        public Exception getException() {
            return exception;
        }

        /**
         * Returns all lines read, joined with newlines.
         */
        public String getLines() {
            return lines.toString();
        }
    }

    /**
     * Reads and drops the lines, remembering only the first one.
     */
    public static class DefaultConsumingStreamReader implements StreamReader
    {
        private final boolean logLines;
        private volatile boolean stop;
        private String firstLine;
        private Exception exception;

        public DefaultConsumingStreamReader() {
            this(false);
        }

        /**
         * @param logLines whether each consumed line is logged
         */
        public DefaultConsumingStreamReader(boolean logLines) {
            this.logLines = logLines;
        }

        public void processStream(BufferedReader reader) {
            try {
                String line;
                while (!stop && (line = reader.readLine()) != null) {
                    if (firstLine == null) {
                        firstLine = line;
                    }
                    if (logLines) {
                        LOG.info(line);
                    }
                }
            }
            catch (IOException e) {
                exception = e;
            }
        }

        public void stopProcessing() {
            stop = true;
        }

        public boolean hasException() {
            return exception != null;
        }

        public Exception getException() {
            return exception;
        }

        /**
         * Returns true if at least one line was read.
         */
        public boolean sawData() {
            return firstLine != null;
        }

        /**
         * Returns the first line read, or null if there was none.
         */
        public String getFirstLine() {
            return firstLine;
        }
    }

    public ExternalCommand(String[] argv) {
        this(Arrays.asList(argv));
    }

    /**
     * @param argv the program path followed by its arguments
     */
    public ExternalCommand(Collection<String> argv) {
        this.argv = new ArrayList<String>(argv);
    }

    /**
     * Returns the absolute path of the executable file that is the class path resource
     * resourceName (e.g. "/addRun"), or null if there is no such resource, it is not a plain file
     * (e.g. it is inside a jar) or it is not executable.
     */
    public static String resourceNameToFilePath(String resourceName) {
        URL url = ExternalCommand.class.getResource(resourceName);
        if (url == null || !"file".equals(url.getProtocol())) {
            LOG.warn("No executable for resource " + resourceName + " (" + url + ")");
            return null;
        }
        try {
            File file = new File(url.toURI());
            if (file.isFile() && file.canExecute()) {
                return file.getAbsolutePath();
            }
            LOG.warn("Resource " + resourceName + " is not an executable file: " + file);
            return null;
        }
        catch (URISyntaxException e) {
            LOG.warn("Cannot map resource " + resourceName + ": " + url, e);
            return null;
        }
    }

    /**
     * Sets the reader of the program's output; must be called before {@link #run()}.
     */
    public void setStdoutReader(StreamReader reader) {
        this.stdoutReader = reader;
    }

    /**
     * Sets the reader of the program's error output; must be called before {@link #run()}.
     */
    public void setStderrReader(StreamReader reader) {
        this.stderrReader = reader;
    }

    /**
     * Starts the program and a reader thread for each reader set.
     *
     * @throws NullPointerException if an element of argv is null, e.g. an unmapped program path
     * @throws UncheckedIOException if the program cannot be started
     */
    public void run() {
        LOG.debug("run " + argv);
        try {
            process = new ProcessBuilder(argv).start();
        }
        catch (IOException e) {
            throw new UncheckedIOException("Cannot start " + argv.get(0), e);
        }
        cmdStdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
        cmdStderr = new BufferedReader(new InputStreamReader(process.getErrorStream()));
        cmdStdin = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
        startReader(stdoutReader, cmdStdout, "stdout");
        startReader(stderrReader, cmdStderr, "stderr");
    }

    private void startReader(final StreamReader reader, final BufferedReader stream, String name) {
        if (reader == null) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            public void run() {
                reader.processStream(stream);
            }
        }, new File(argv.get(0)).getName() + " " + name + " reader");
        thread.start();
        readerThreads.add(thread);
    }

    /**
     * Waits until the reader threads have finished.
     */
    public void waitOnReaders() {
        for (Thread thread : readerThreads) {
            try {
                thread.join();
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Waits for the program to end and returns its exit code; -1 if it was not started or the
     * wait was interrupted.
     */
    public int getExitValue() {
        if (process == null) {
            return -1;
        }
        try {
            return process.waitFor();
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    public boolean isRunning() {
        return process != null && process.isAlive();
    }

    /**
     * Ends the program at once.
     */
    public void kill() {
        if (process != null) {
            process.destroy();
        }
    }

    /**
     * The program's output, for reading when no stdout reader is set; null before {@link #run()}.
     */
    public BufferedReader getCmdStdout() {
        return cmdStdout;
    }

    /**
     * The program's error output, for reading when no stderr reader is set; null before
     * {@link #run()}.
     */
    public BufferedReader getCmdStderr() {
        return cmdStderr;
    }

    /**
     * The program's input; null before {@link #run()}.
     */
    public BufferedWriter getCmdStdin() {
        return cmdStdin;
    }

    /**
     * Releases the program: closes its input, stops the readers, gives the program a few seconds
     * to end before destroying it, and closes its output streams. Safe to call on a command that
     * never started or has already ended, and more than once.
     */
    public void close() {
        if (process == null) {
            return;
        }
        FileUtilsImpl files = new FileUtilsImpl();
        files.close(cmdStdin);
        if (stdoutReader != null) {
            stdoutReader.stopProcessing();
        }
        if (stderrReader != null) {
            stderrReader.stopProcessing();
        }
        try {
            if (!process.waitFor(CLOSE_WAIT_SECONDS, TimeUnit.SECONDS)) {
                LOG.warn("Destroying " + argv.get(0) + ", still running at close");
                process.destroy();
                process.waitFor();
            }
        }
        catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
        }
        // The readers end at the end of the streams, which the process's end brings.
        waitOnReaders();
        files.close(cmdStdout, cmdStderr);
    }
}
