package com.melsato;

/**
 * Handles each case of an {@link Optional}.
 *
 * @param <R> result type
 * @param <T> type of the optional value
 */
public interface OptionalVisitor<R, T>
{
    R visitNone(None<T> none);

    R visitSome(Some<T> some);
}
