package com.melsato.ui.table.sorter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Sorts a table by the column whose header is clicked: a first click sorts ascending, a click on
 * the sort column reverses the order. Like Swing's own header sorting, only odd click counts
 * toggle, so a double click counts once.
 */
public class TableSorterHeaderMouseListener extends MouseAdapter
{
    private final JTable table;

    private final TableSorter sorter;

    /**
     * @param table the table whose header is listened to
     * @param sorter the sort state to toggle
     */
    public TableSorterHeaderMouseListener(JTable table, TableSorter sorter) {
        this.table = table;
        this.sorter = sorter;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e) || e.getClickCount() % 2 == 0) {
            return;
        }
        int viewColumn = table.getTableHeader().columnAtPoint(e.getPoint());
        if (viewColumn < 0) {
            return;
        }
        sorter.toggleSortByColumn(table.convertColumnIndexToModel(viewColumn));
        table.getTableHeader().repaint();
    }
}
