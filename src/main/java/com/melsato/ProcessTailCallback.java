package com.melsato;

import java.util.List;

/**
 * Decides the result of a backward scan of a file (see {@link FileTail}). Every list holds the
 * lines read so far in file order, so its first element is the line read last, i.e. the oldest.
 *
 * @param <T> result type
 */
public interface ProcessTailCallback<T>
{
    /**
     * Called after each line; a {@link Some} ends the scan with its value.
     */
    Optional<T> evaluate(List<String> lines);

    /**
     * Called when the line just read matches the boundary; the list includes that line.
     */
    T hitBoundary(List<String> lines);

    /**
     * Called when the scan reaches the start of the file.
     */
    T hitStart(List<String> lines);

    /**
     * Called for a file without lines.
     */
    T noLines();
}
