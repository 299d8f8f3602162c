package com.melsato;

/**
 * An action applied to one object.
 *
 * @param <T> type of the object acted upon
 */
public interface Closure<T>
{
    void execute(T input);
}
