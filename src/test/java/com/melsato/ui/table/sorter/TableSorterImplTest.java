/*
 * Tests TableSorterImpl, a sorting view over a table model. A five-row fixture mixes Integer,
 * Long, Double, String and null values so that each expected order can be traced by hand. The
 * first test checks that nulls come first, that numbers compare by value, that equal values keep
 * model order, and that a new column starts ascending. The second test gives one column a
 * comparator and checks that the selection follows its rows and that edits to the model are
 * re-sorted at once.
 */
package com.melsato.ui.table.sorter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Comparator;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class TableSorterImplTest
{
    /**
     * Reads one column through the sorter, so the values come in view order.
     */
    private static Object[] column(TableSorter sorter, int col) {
        Object[] values = new Object[sorter.getRowCount()];
        for (int row = 0; row < values.length; row++) {
            values[row] = sorter.getValueAt(row, col);
        }
        return values;
    }

    /**
     * Rows 1 and 4 share the number 9, row 2 has no number and row 3 has no string, and the last
     * column mixes classes.
     */
    private static DefaultTableModel model() {
        return new DefaultTableModel(new Object[][] {
                {Integer.valueOf(10), "b", Double.valueOf(2.5)},
                {Integer.valueOf(9), "B", null},
                {null, "a", Long.valueOf(3)},
                {Integer.valueOf(100), null, Integer.valueOf(-1)},
                {Integer.valueOf(9), "c", "text"}},
                new Object[] {"num", "str", "mixed"});
    }

    @Test
    public void sortsAscendingThenReversesWithNullsFirst() {
        // With no comparators, every column uses the default order, and nothing is sorted until a
        // column is chosen.
        TableSorterImpl sorter = new TableSorterImpl(new DefaultListSelectionModel(), model(), null);
        assertFalse(sorter.isSorted());

        // numbers by value, not by text; equal values keep model order
        sorter.toggleSortByColumn(0);
        assertTrue(sorter.isSorted() && sorter.isOrderAscending());
        // The order 9, 10, 100 shows numeric comparison, since as text 100 would come before 9.
        // The two 9s keep model rows 1 then 4, so column 1 shows B before c.
        assertArrayEquals(new Object[] {null, 9, 9, 10, 100}, column(sorter, 0));
        assertArrayEquals(new Object[] {"a", "B", "c", "b", null}, column(sorter, 1));

        // A second toggle on the same column reverses the order and moves the null to the end.
        sorter.toggleSortByColumn(0);
        assertFalse(sorter.isOrderAscending());
        assertArrayEquals(new Object[] {100, 10, 9, 9, null}, column(sorter, 0));

        // a new column starts ascending; strings in natural order
        sorter.toggleSortByColumn(1);
        assertEquals(1, sorter.getSortColumn());
        // Natural String order puts capital B before lowercase a, and the null stays first.
        assertArrayEquals(new Object[] {null, "B", "a", "b", "c"}, column(sorter, 1));

        // numbers of any class by value and before other values
        sorter.sortByColumn(2, true, false);
        // -1, 2.5 and 3L compare by numeric value across Integer, Double and Long, and the String
        // sorts after every number.
        assertArrayEquals(new Object[] {null, -1, 2.5, 3L, "text"}, column(sorter, 2));
    }

    @Test
    public void usesColumnComparatorAndKeepsSelectionOnTheSameRows() {
        // Column 1 compares strings ignoring case, while the null entry leaves column 0 with the
        // default order.
        Comparator<?>[] comparators = {null, String.CASE_INSENSITIVE_ORDER};
        ListSelectionModel selection = new DefaultListSelectionModel();
        DefaultTableModel model = model();
        TableSorterImpl sorter = new TableSorterImpl(selection, model, comparators);

        // Before any sort, view rows equal model rows, so index 2 is the row of a.
        selection.setSelectionInterval(2, 2); // the row of "a"
        sorter.sortByColumn(1, false, true);
        // The order is descending and ignores case. b and B compare equal and keep model order,
        // the null goes last, and a ends at view row 3, where the selection moved.
        assertArrayEquals(new Object[] {"c", "b", "B", "a", null}, column(sorter, 1));
        assertEquals(3, selection.getMinSelectionIndex());
        assertEquals(3, selection.getMaxSelectionIndex());

        // the model's own changes are re-sorted
        model.setValueAt("d", 3, 1);
        assertArrayEquals(new Object[] {"d", "c", "b", "B", "a"}, column(sorter, 1));
        assertEquals("a", sorter.getValueAt(selection.getMinSelectionIndex(), 1));
    }
}
