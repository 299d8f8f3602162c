package com.melsato;

import java.util.Objects;

/**
 * Immutable {@link Pair}. Two pairs are equal when both elements are equal, so a pair can serve
 * as a hash key.
 *
 * @param <A> type of the first element
 * @param <B> type of the second element
 */
public class PairImpl<A, B> implements Pair<A, B>
{
    private final A first;
    private final B second;

    public PairImpl(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) obj;
        return Objects.equals(first, other.getFirst())
               && Objects.equals(second, other.getSecond());
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }
}
