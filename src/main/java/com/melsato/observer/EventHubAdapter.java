package com.melsato.observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Standard {@link EventHub}. Events are delivered synchronously, on the thread that fires them,
 * to every listener in registration order; listeners that must touch Swing move the work to the
 * event dispatch thread themselves. Listeners may be added or removed, and further events fired,
 * from any thread and from inside a listener.
 *
 * @param <T> type of the objects that are the sources of the events
 */
public class EventHubAdapter<T> implements EventHub<T>
{
    private final List<ModelListener<T>> listeners = new CopyOnWriteArrayList<ModelListener<T>>();

    public void addListener(ModelListener<T> listener) {
        listeners.add(listener);
    }

    public void removeListener(ModelListener<T> listener) {
        listeners.remove(listener);
    }

    public ChangeEvent<T> createChange(T source, Enum<?> property, Object oldValue, Object newValue) {
        return new ChangeEvent<T>(source, property, newValue);
    }

    public void fireChange(ChangeEvent<T> event) {
        for (ModelListener<T> listener : listeners) {
            listener.receiveChange(event);
        }
    }

    public AdditionEvent<T> createAddition(T source, Object added, Enum<?> category, int finalPosition) {
        return new AdditionEvent<T>(source, added, category, finalPosition);
    }

    public void fireAddition(AdditionEvent<T> event) {
        for (ModelListener<T> listener : listeners) {
            listener.receiveAddition(event);
        }
    }

    public RemovalEvent<T> createRemoval(T source, Object removed, Enum<?> category, int initialPosition) {
        return new RemovalEvent<T>(source, category, initialPosition);
    }

    public void fireRemoval(RemovalEvent<T> event) {
        for (ModelListener<T> listener : listeners) {
            listener.receiveRemoval(event);
        }
    }
}
