package com.melsato;

import java.util.Comparator;

/**
 * Orders pairs by their first elements.
 *
 * @param <A> type of the first element
 * @param <B> type of the second element
 */
public class FirstsComparator<A, B> implements Comparator<Pair<A, B>>
{
    private final Comparator<? super A> comparator;

    public FirstsComparator(Comparator<? super A> comparator) {
        this.comparator = comparator;
    }

    public int compare(Pair<A, B> p1, Pair<A, B> p2) {
        return comparator.compare(p1.getFirst(), p2.getFirst());
    }
}
