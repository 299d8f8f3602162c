/*
 * Checks two ways of reading a log file from its end. FileTail.processTail walks backwards from
 * the last line and hands the callback the lines gathered so far, in file order. The scan ends on
 * a callback match, on a line the predicate accepts, at the file's start, or at once for an empty
 * file. LogFileTailer first does the same scan; then, running on its own thread, it returns
 * through getLines only complete lines written after that scan.
 */
package com.melsato;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileTailTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Ends the scan on a line starting with "Error"; reports how the scan ended and its lines.
     */
    private static final ProcessTailCallback<String> CALLBACK = new ProcessTailCallback<String>() {
        // lines.get(0) is the line just added, which is the earliest in the file so far. For
        // "starting\nError: x\r\np2\n" the scan sees [p2], then [Error: x, p2], and stops there
        // with the carriage return dropped.
        public Optional<String> evaluate(List<String> lines) {
            return lines.get(0).startsWith("Error") ? new SomeImpl<String>("error" + lines)
                : new NoneImpl<String>();
        }

        public String hitBoundary(List<String> lines) {
            return "boundary" + lines;
        }

        public String hitStart(List<String> lines) {
            return "start" + lines;
        }

        public String noLines() {
            return "none";
        }
    };

    /**
     * The line this accepts reaches hitBoundary as its first line. In the second case the "Error:
     * old" line above it is never read.
     */
    private static final Predicate<String> START = new Predicate<String>() {
        public boolean evaluate(String line) {
            return line.contains("starting");
        }
    };

    private File write(String text) throws IOException {
        File file = folder.newFile();
        try (Writer w = new FileWriter(file, true)) {
            w.write(text);
        }
        return file;
    }

    @Test
    public void scanEndsAtMarkerBoundaryStartOrEmptyFile() throws IOException {
        assertEquals("error[Error: x, p2]", FileTail.processTail(write("starting\nError: x\r\np2\n"), START, CALLBACK));
        assertEquals("boundary[starting 2, , p3]", FileTail.processTail(write("Error: old\nstarting 2\n\np3"), START, CALLBACK));
        // Reaching the file's start gives hitStart every line, including the leading empty one;
        // the final newline adds no empty line.
        assertEquals("start[, a, b]", FileTail.processTail(write("\na\nb\n"), START, CALLBACK));
        assertEquals("none", FileTail.processTail(write(""), START, CALLBACK));
    }

    @Test
    public void tailerReturnsOnlyWholeLinesAppendedAfterTheScan() throws Exception {
        File file = write("starting\nold\n");
        LogFileTailer tailer = new LogFileTailer(file, 10L);
        assertEquals("boundary[starting, old]", tailer.processTail(START, CALLBACK));
        Thread thread = new Thread(tailer);
        thread.start();
        try (Writer w = new FileWriter(file, true)) {
            w.write("new 1\nnew 2\nhalf");
        }
        List<String> seen = new ArrayList<String>();
        // Polls for at most 200 rounds of 10 ms. getLines must hand each line out once, or seen
        // would hold duplicates; "half" has no newline, so it never appears.
        for (int i = 0; i < 200 && !seen.contains("new 2"); i++) {
            Thread.sleep(10);
            seen.addAll(tailer.getLines());
        }
        // join waits at most one second for the tailer thread to finish its run.
        tailer.stopTailing();
        thread.join(1000);
        assertEquals("[new 1, new 2]", seen.toString());
    }
}
