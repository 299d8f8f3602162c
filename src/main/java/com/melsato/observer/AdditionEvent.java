package com.melsato.observer;

import java.util.EventObject;

/**
 * An object was added to one of the source's lists, named by the list category.
 *
 * @param <T> type of the source
 */
public class AdditionEvent<T> extends EventObject
{
    private final Object addedObject;
    private final Enum<?> listCategory;
    private final int finalPosition;

    public AdditionEvent(T source, Object addedObject, Enum<?> listCategory, int finalPosition) {
        super(source);
        this.addedObject = addedObject;
        this.listCategory = listCategory;
        this.finalPosition = finalPosition;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T getSource() {
        return (T) source;
    }

    public Object getAddedObject() {
        return addedObject;
    }

    public Enum<?> getListCategory() {
        return listCategory;
    }

    /**
     * @return index of the added object in the list after the addition
     */
    public int getFinalPosition() {
        return finalPosition;
    }
}
