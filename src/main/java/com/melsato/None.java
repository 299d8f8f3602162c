package com.melsato;

/**
 * The absent case of an {@link Optional}.
 *
 * @param <T> type the value would have
 */
public interface None<T> extends Optional<T>
{
}
