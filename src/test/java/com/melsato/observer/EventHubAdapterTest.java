/*
 * Registers two listeners on an EventHubAdapter, fires change, removal and addition events, and
 * records what each listener receives in one shared list. The list then shows the delivery order,
 * which listener handles which kind of event, and that a removed listener gets nothing more. The
 * first listener fires an addition from inside its change callback, so delivery must accept
 * re-entrant firing.
 */
package com.melsato.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventHubAdapterTest
{
    /**
     * These values serve as the property and list-category keys of the events.
     */
    private enum Prop { Name, Items }

    @Test
    public void deliversEventsToListenersInOrderIncludingReentrantFiring() {
        final EventHub<Object> hub = new EventHubAdapter<Object>();
        final List<String> received = new ArrayList<String>();
        final Object source = new Object();

        // Overrides only the change and addition callbacks; the second overrides only removal.
        ModelListener<Object> first = new ModelListenerAdapter<Object>() {
            @Override
            public void receiveChange(ChangeEvent<Object> event) {
                received.add("change " + event.getProperty() + "=" + event.getNewValue());
                assertSame(source, event.getSource());
                // A listener may fire from inside a callback, as ServiceAdapter does.
                hub.fireAddition(hub.createAddition(source, "msg", Prop.Items, -1));
            }

            @Override
            public void receiveAddition(AdditionEvent<Object> event) {
                received.add("add " + event.getAddedObject() + " " + event.getListCategory() + "@"
                        + event.getFinalPosition());
            }
        };
        ModelListener<Object> second = new ModelListenerAdapter<Object>() {
            @Override
            public void receiveRemoval(RemovalEvent<Object> event) {
                received.add("remove " + event.getListCategory() + "@" + event.getInitialPosition());
                assertSame(source, event.getSource());
            }
        };
        hub.addListener(first);
        hub.addListener(second);

        // The nested addition is handled before this call returns, so "add msg" lands right after
        // the change and before the removal.
        hub.fireChange(hub.createChange(source, Prop.Name, "old", "new"));
        hub.fireRemoval(hub.createRemoval(source, "x", Prop.Items, 3));
        hub.removeListener(first);
        // With the first listener removed, neither this change nor the addition of "y" is
        // recorded, since the second listener handles only removals.
        hub.fireChange(hub.createChange(source, Prop.Name, "new", "newer"));
        hub.fireAddition(hub.createAddition(source, "y", Prop.Items, 0));

        // Exactly three entries, in this order.
        List<String> expected = new ArrayList<String>();
        expected.add("change Name=new");
        expected.add("add msg Items@-1");
        expected.add("remove Items@3");
        assertEquals(expected, received);
    }
}
