package com.melsato;

/**
 * An absent value.
 *
 * @param <T> type the value would have
 */
public class NoneImpl<T> implements None<T>
{
    public <R> R accept(OptionalVisitor<R, T> visitor) {
        return visitor.visitNone(this);
    }
}
