package com.melsato;

/**
 * A present value.
 *
 * @param <T> type of the value
 */
public class SomeImpl<T> implements Some<T>
{
    private final T object;

    public SomeImpl(T object) {
        this.object = object;
    }

    public T object() {
        return object;
    }

    public <R> R accept(OptionalVisitor<R, T> visitor) {
        return visitor.visitSome(this);
    }
}
