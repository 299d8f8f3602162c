package com.melsato;

/**
 * A value that is either present ({@link Some}) or absent ({@link None}). The two cases are told
 * apart by visiting.
 *
 * @param <T> type of the value
 */
public interface Optional<T>
{
    /**
     * Calls visitSome or visitNone of the visitor, according to this case, and returns its result.
     */
    <R> R accept(OptionalVisitor<R, T> visitor);
}
