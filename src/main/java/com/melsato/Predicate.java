package com.melsato;

/**
 * A yes/no test of one object.
 *
 * @param <T> type of the object tested
 */
public interface Predicate<T>
{
    boolean evaluate(T input);
}
