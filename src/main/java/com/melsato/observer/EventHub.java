package com.melsato.observer;

/**
 * Central point through which a model announces its changes. Events are created with the
 * {@code createX} methods and delivered with the matching {@code fireX} method to every
 * registered {@link ModelListener}.
 *
 * @param <T> type of the objects that are the sources of the events
 */
public interface EventHub<T>
{
    void addListener(ModelListener<T> listener);

    void removeListener(ModelListener<T> listener);

    /**
     * Creates the event for a changed property. The old value is not carried by the event.
     */
    ChangeEvent<T> createChange(T source, Enum<?> property, Object oldValue, Object newValue);

    void fireChange(ChangeEvent<T> event);

    /**
     * Creates the event for an object added to the list named by {@code category}.
     *
     * @param finalPosition index of the added object in the list after the addition
     */
    AdditionEvent<T> createAddition(T source, Object added, Enum<?> category, int finalPosition);

    void fireAddition(AdditionEvent<T> event);

    /**
     * Creates the event for an object removed from the list named by {@code category}. The
     * removed object is not carried by the event.
     *
     * @param initialPosition index the removed object had in the list before the removal
     */
    RemovalEvent<T> createRemoval(T source, Object removed, Enum<?> category, int initialPosition);

    void fireRemoval(RemovalEvent<T> event);
}
