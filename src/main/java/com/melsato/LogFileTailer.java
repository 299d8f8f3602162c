package com.melsato;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Follows a growing text file, like tail -f. {@link #processTail} looks back over the existing
 * lines and fixes the point from which {@link #run()} then collects the lines appended later;
 * another thread fetches them with {@link #getLines()}.
 */
public class LogFileTailer implements Runnable
{
    private static final Log LOG = LogFactory.getLog(LogFileTailer.class);

    private final File file;
    private final long intervalMs;
    /**
     * File position up to which lines have been taken; only whole lines are taken.
     */
    private volatile long position;
    private volatile boolean tailing = true;
    private List<String> pending = new ArrayList<String>();

    /**
     * @param file the file to follow
     * @param intervalMs how often run() looks for new lines, in milliseconds
     */
    public LogFileTailer(File file, long intervalMs) {
        this.file = file;
        this.intervalMs = intervalMs;
        this.position = file.length();
    }

    /**
     * Scans the file backwards as {@link FileTail#processTail(File, Predicate, ProcessTailCallback)}
     * does, and makes its current end the point after which {@link #run()} collects lines.
     */
    public <T> T processTail(Predicate<String> boundary, ProcessTailCallback<T> callback) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long end = raf.length();
            position = end;
            return FileTail.processTail(raf, end, boundary, callback);
        }
    }

    /**
     * Collects the lines appended to the file, every interval, until {@link #stopTailing()}. If
     * the file gets shorter, it is read again from its start.
     */
    public void run() {
        while (tailing) {
            try {
                readNewLines();
            }
            catch (IOException e) {
                LOG.error("Cannot read " + file, e);
            }
            try {
                Thread.sleep(intervalMs);
            }
            catch (InterruptedException e) {
                return;
            }
        }
    }

    private void readNewLines() throws IOException {
        long length = file.length();
        if (length < position) {
            position = 0;
        }
        if (length == position) {
            return;
        }
        List<String> lines = new ArrayList<String>();
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(position);
            byte[] bytes = new byte[(int) (length - position)];
            raf.readFully(bytes);
            int lineStart = 0;
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] == '\n') {
                    int lineEnd = i > lineStart && bytes[i - 1] == '\r' ? i - 1 : i;
                    lines.add(new String(bytes, lineStart, lineEnd - lineStart, StandardCharsets.UTF_8));
                    lineStart = i + 1;
                }
            }
            // A last line without its newline is left for the next round.
            position += lineStart;
        }
        if (!lines.isEmpty()) {
            synchronized (this) {
                pending.addAll(lines);
            }
        }
    }

    /**
     * Returns the lines collected since the previous call, in file order; never null.
     */
    public synchronized List<String> getLines() {
        List<String> lines = pending;
        pending = new ArrayList<String>();
        return lines;
    }

    /**
     * Makes {@link #run()} return.
     */
    public void stopTailing() {
        tailing = false;
    }
}
