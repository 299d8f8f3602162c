package com.melsato.collections;

import com.melsato.Pair;

import java.util.List;

/**
 * Operations on lists.
 */
public interface ListUtils
{
    /**
     * @return a new list holding the last element of {@code list}, or an empty list when
     *         {@code list} is empty
     */
    <T> List<T> getLastElementList(List<T> list);

    /**
     * Pairs the elements of two lists by position.
     *
     * @return a new list of pairs, as long as the shorter of the two lists
     */
    <A, B> List<Pair<A, B>> zip(List<A> firsts, List<B> seconds);

    /**
     * Splits a list of pairs into the list of first elements and the list of second elements.
     *
     * @return two new, modifiable lists in the order of {@code pairs}
     */
    <A, B> Pair<List<A>, List<B>> unzip(List<Pair<A, B>> pairs);
}
