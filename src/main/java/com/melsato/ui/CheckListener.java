package com.melsato.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

/**
 * Toggles the {@link SelectedItem} under a click in a check-box list.
 */
public class CheckListener extends MouseAdapter
{
    private final JList list;

    /**
     * @param list the list whose elements are {@link SelectedItem}s
     */
    public CheckListener(JList list) {
        this.list = list;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        int index = list.locationToIndex(e.getPoint());
        if (index < 0 || !list.getCellBounds(index, index).contains(e.getPoint())) {
            return;
        }
        ((SelectedItem) list.getModel().getElementAt(index)).invertSelected();
        list.repaint(list.getCellBounds(index, index));
    }
}
