package com.melsato.observer;

import java.util.EventObject;

/**
 * Objects were moved within one of the source's lists.
 *
 * @param <T> type of the source
 */
public class MoveEvent<T> extends EventObject
{
    public MoveEvent(T source) {
        super(source);
    }
}
