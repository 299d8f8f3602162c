package com.melsato.observer;

import java.util.EventObject;

/**
 * A property of the source changed to a new value.
 *
 * @param <T> type of the source
 */
public class ChangeEvent<T> extends EventObject
{
    private final Enum<?> property;
    private final Object newValue;

    public ChangeEvent(T source, Enum<?> property, Object newValue) {
        super(source);
        this.property = property;
        this.newValue = newValue;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T getSource() {
        return (T) source;
    }

    public Enum<?> getProperty() {
        return property;
    }

    public Object getNewValue() {
        return newValue;
    }
}
