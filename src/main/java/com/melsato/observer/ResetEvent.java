package com.melsato.observer;

import java.util.EventObject;

/**
 * The source's contents were replaced as a whole.
 *
 * @param <T> type of the source
 */
public class ResetEvent<T> extends EventObject
{
    public ResetEvent(T source) {
        super(source);
    }
}
