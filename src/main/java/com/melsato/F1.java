package com.melsato;

/**
 * A function of one argument.
 *
 * @param <A> argument type
 * @param <R> result type
 */
public interface F1<A, R>
{
    R call(A argument);
}
