package com.melsato.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * List that keeps its last element in view: whenever its model grows or changes, it scrolls to
 * the end. It follows a model set later with {@code setModel}.
 */
public class TailingList extends JList
{
    private static final long serialVersionUID = 1L;

    private final ListDataListener tail = new ListDataListener()
    {
        public void intervalAdded(ListDataEvent e) {
            scrollToEnd();
        }

        public void contentsChanged(ListDataEvent e) {
            scrollToEnd();
        }

        public void intervalRemoved(ListDataEvent e) {
        }
    };

    public TailingList() {
        getModel().addListDataListener(tail);
        addPropertyChangeListener("model", new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent e) {
                ((ListModel) e.getOldValue()).removeListDataListener(tail);
                ((ListModel) e.getNewValue()).addListDataListener(tail);
            }
        });
    }

    /** Scrolls once the list has laid out the change. */
    private void scrollToEnd() {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run() {
                int last = getModel().getSize() - 1;
                if (last >= 0) {
                    ensureIndexIsVisible(last);
                }
            }
        });
    }
}
