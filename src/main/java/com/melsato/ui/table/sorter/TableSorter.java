package com.melsato.ui.table.sorter;

import javax.swing.event.ChangeListener;
import javax.swing.table.TableModel;

/**
 * A table model that shows rows in the order of one sort column. Clicking a column header
 * ({@link TableSorterHeaderMouseListener}) toggles the sort, and
 * {@link TableSorterColumnHeaderRenderer} marks the sort column and its direction.
 */
public interface TableSorter extends TableModel
{
    /**
     * Sorts by the given model column in the current direction, keeping the selected rows
     * selected.
     */
    void sortByColumn(int column);

    /**
     * Sorts by the given model column.
     *
     * @param column model column index
     * @param ascending true for ascending order
     * @param restoreSelection true to keep the rows selected before the sort selected after it
     */
    void sortByColumn(int column, boolean ascending, boolean restoreSelection);

    /**
     * Sorts by the given model column: reverses the order if it is already the sort column, else
     * sorts it ascending.
     */
    void toggleSortByColumn(int column);

    /**
     * @return true once a sort column has been set
     */
    boolean isSorted();

    /**
     * @return true if the rows are in ascending order of the sort column
     */
    boolean isOrderAscending();

    /**
     * @return the model index of the sort column
     */
    int getSortColumn();

    /**
     * Registers a listener told after each sort.
     */
    void addChangeListener(ChangeListener listener);
}
