package com.melsato.observer;

/**
 * Receives the events of an {@link EventHub}. The methods are called on the thread that fires
 * the event.
 *
 * @param <T> type of the objects that are the sources of the events
 */
public interface ModelListener<T>
{
    void receiveAddition(AdditionEvent<T> event);

    void receiveMoving(MoveEvent<T> event);

    void receiveRemoval(RemovalEvent<T> event);

    void receiveChange(ChangeEvent<T> event);

    void receiveReset(ResetEvent<T> event);

    void batchingStarted();

    void batchingStopped();
}
