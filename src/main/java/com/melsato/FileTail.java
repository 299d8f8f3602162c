package com.melsato;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

/**
 * Reads a text file backwards from its end, one line at a time, and lets a
 * {@link ProcessTailCallback} decide when to stop and what to return. Used to find the state of
 * a run from the last lines of its progress file.
 */
public final class FileTail
{
    private static final int BLOCK_SIZE = 8192;

    private FileTail() {
    }

    /**
     * Scans file backwards. The lines read so far are kept in file order, each older line put in
     * front. After each line the callback's evaluate is asked first; a {@link Some} ends the scan
     * with its value. Otherwise, if the line matches boundary, the result is hitBoundary. At the
     * start of the file the result is hitStart, and for a file without lines noLines.
     */
    public static <T> T processTail(File file, Predicate<String> boundary, ProcessTailCallback<T> callback)
            throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            return processTail(raf, raf.length(), boundary, callback);
        }
    }

    /**
     * Like {@link #processTail(File, Predicate, ProcessTailCallback)}, over the first end bytes of
     * raf.
     */
    static <T> T processTail(RandomAccessFile raf, long end, Predicate<String> boundary,
                             ProcessTailCallback<T> callback) throws IOException {
        BackwardLineReader reader = new BackwardLineReader(raf, end);
        LinkedList<String> lines = new LinkedList<String>();
        String line;
        while ((line = reader.readLine()) != null) {
            lines.addFirst(line);
            Optional<T> evaluated = callback.evaluate(lines);
            if (evaluated instanceof Some) {
                return ((Some<T>) evaluated).object();
            }
            if (boundary.evaluate(line)) {
                return callback.hitBoundary(lines);
            }
        }
        return lines.isEmpty() ? callback.noLines() : callback.hitStart(lines);
    }

    /**
     * Returns the lines of a file from the last to the first. Lines are UTF-8 and end with "\n"
     * or "\r\n"; the newline at the end of the file does not start another line.
     */
    private static final class BackwardLineReader
    {
        private final RandomAccessFile raf;
        private final byte[] block = new byte[BLOCK_SIZE];
        /** The bytes before this file position are not in block yet. */
        private long position;
        /** The bytes of block before this index are not returned yet. */
        private int index;
        /** Whether a line, maybe empty, remains. */
        private boolean more;

        BackwardLineReader(RandomAccessFile raf, long end) throws IOException {
            this.raf = raf;
            this.position = end;
            this.more = end > 0;
            if (more && previous() != '\n') {
                index++;
            }
        }

        String readLine() throws IOException {
            if (!more) {
                return null;
            }
            ByteArrayOutputStream reversed = new ByteArrayOutputStream();
            int b;
            while ((b = previous()) != -1 && b != '\n') {
                reversed.write(b);
            }
            more = b == '\n';
            byte[] bytes = reversed.toByteArray();
            int length = bytes.length;
            for (int i = 0; i < length / 2; i++) {
                byte swap = bytes[i];
                bytes[i] = bytes[length - 1 - i];
                bytes[length - 1 - i] = swap;
            }
            if (length > 0 && bytes[length - 1] == '\r') {
                length--;
            }
            return new String(bytes, 0, length, StandardCharsets.UTF_8);
        }

        /**
         * Returns the byte before the ones returned so far, or -1 at the start of the file.
         */
        private int previous() throws IOException {
            if (index == 0) {
                if (position == 0) {
                    return -1;
                }
                int length = (int) Math.min(BLOCK_SIZE, position);
                position -= length;
                raf.seek(position);
                raf.readFully(block, 0, length);
                index = length;
            }
            return block[--index] & 0xff;
        }
    }
}
