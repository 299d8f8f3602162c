package com.melsato.observer;

/**
 * {@link ModelListener} that ignores every event; subclasses override the callbacks they need.
 *
 * @param <T> type of the objects that are the sources of the events
 */
public class ModelListenerAdapter<T> implements ModelListener<T>
{
    public void receiveAddition(AdditionEvent<T> event) {
    }

    public void receiveMoving(MoveEvent<T> event) {
    }

    public void receiveRemoval(RemovalEvent<T> event) {
    }

    public void receiveChange(ChangeEvent<T> event) {
    }

    public void receiveReset(ResetEvent<T> event) {
    }

    public void batchingStarted() {
    }

    public void batchingStopped() {
    }
}
