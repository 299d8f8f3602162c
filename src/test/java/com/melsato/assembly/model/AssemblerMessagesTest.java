/*
 * Binds a SelectionInList to the Messages model of an Assembler's presentation model, adds or
 * clears messages, and waits on the event queue each time so list updates arrive before it
 * asserts. One test checks that clearing sends a removal event and that later messages still show;
 * the other checks that a trailing Increment message is replaced by the next message.
 */
package com.melsato.assembly.model;

import static org.junit.Assert.assertEquals;

import com.melsato.Utilities;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.service.ServiceMessage;
import com.melsato.assembly.service.ServiceMessage.Level;
import com.melsato.observer.EventHubAdapter;
import com.jgoodies.binding.list.SelectionInList;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.Test;

/**
 * The message log under the main window, seen through the list model the window binds to it: the
 * list shows what the model's events tell it.
 */
public class AssemblerMessagesTest
{
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty Assembler and
     * list.
     */
    private final Assembler assembler = new Assembler(new EventHubAdapter(), ProjectType.Assembler);
    private final SelectionInList<Object> shown = new SelectionInList<Object>(
            new AssemblerPresentationModel(assembler).getModel(Utilities.beanName(Property.Messages)));

    private void add(Level level) throws Exception {
        assembler.addMessage(new ServiceMessage(level, "s", "d"));
        // The empty task returns only after the list updates queued by addMessage have run.
        EventQueue.invokeAndWait(() -> { });
    }

    @Test
    public void clearEmptiesTheShownLogAndLaterMessagesAppear() throws Exception {
        add(Level.Info);
        add(Level.Fault);
        assertEquals(2, shown.getSize());

        List<ListDataEvent> told = new ArrayList<ListDataEvent>();
        shown.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                told.add(e);
            }

            public void intervalRemoved(ListDataEvent e) {
                told.add(e);
            }

            public void contentsChanged(ListDataEvent e) {
                told.add(e);
            }
        });
        // Clearing runs on the event thread, and the shown list must empty at once.
        EventQueue.invokeAndWait(assembler::clearMessages);
        assertEquals(0, shown.getSize());
        // The first notice from the clear must be a removal.
        assertEquals(ListDataEvent.INTERVAL_REMOVED, told.get(0).getType());

        add(Level.Warning);
        assertEquals(1, shown.getSize());
    }

    @Test
    public void nextMessageOverwritesATrailingIncrement() throws Exception {
        add(Level.Info);
        add(Level.Increment);
        add(Level.Increment);
        // Info then two Increments show as two rows, so the second Increment replaced the first.
        assertEquals(2, shown.getSize());
        add(Level.Info);
        assertEquals(2, shown.getSize());
        // The next Info replaced the trailing Increment in row 1 and did not add a third row.
        assertEquals(Level.Info, assembler.getMessages().get(1).getMessage().getLevel());
    }
}
