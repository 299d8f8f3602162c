package com.melsato.observer;

import java.util.EventObject;

/**
 * An object was removed from one of the source's lists, named by the list category.
 *
 * @param <T> type of the source
 */
public class RemovalEvent<T> extends EventObject
{
    private final Enum<?> listCategory;
    private final int initialPosition;

    public RemovalEvent(T source, Enum<?> listCategory, int initialPosition) {
        super(source);
        this.listCategory = listCategory;
        this.initialPosition = initialPosition;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T getSource() {
        return (T) source;
    }

    public Enum<?> getListCategory() {
        return listCategory;
    }

    /**
     * @return index the removed object had in the list before the removal
     */
    public int getInitialPosition() {
        return initialPosition;
    }
}
