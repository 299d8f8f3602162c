package com.melsato;

/**
 * The present case of an {@link Optional}.
 *
 * @param <T> type of the value
 */
public interface Some<T> extends Optional<T>
{
    T object();
}
