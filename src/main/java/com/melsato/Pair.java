package com.melsato;

/**
 * Two objects held together.
 *
 * @param <A> type of the first element
 * @param <B> type of the second element
 */
public interface Pair<A, B>
{
    A getFirst();

    B getSecond();
}
