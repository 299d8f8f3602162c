package com.melsato.ui.table.sorter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A sorted view of a table model. Rows are ordered by the values of the sort column, compared with
 * the column's comparator if one is given, else by {@link #compareValues(Object, Object)}. Nulls
 * come first in ascending order; the descending order is its exact reverse, and rows with equal
 * values keep their model order. Negative columns (such as a tool tip column) are passed to the
 * model unchanged. The selection model shared with the table is kept on the same model rows when
 * the rows are reordered.
 */
public class TableSorterImpl extends AbstractTableModel implements TableSorter
{
    private static final long serialVersionUID = 1L;

    private final ListSelectionModel selectionModel;

    private final TableModel model;

    private final Comparator<?>[] comparators;

    private final EventListenerList changeListeners = new EventListenerList();

    /** View row to model row. */
    private int[] index;

    private int sortColumn = -1;

    private boolean ascending = true;

    /**
     * @param selectionModel the row selection model of the table showing this sorter
     * @param model the model to sort
     * @param comparators per model column comparators; a null array or entry uses the default
     *            order
     */
    public TableSorterImpl(ListSelectionModel selectionModel, TableModel model, Comparator<?>[] comparators) {
        this.selectionModel = selectionModel;
        this.model = model;
        this.comparators = comparators;
        index = identity(model.getRowCount());
        model.addTableModelListener(new TableModelListener()
        {
            public void tableChanged(TableModelEvent e) {
                modelChanged(e);
            }
        });
    }

    public int getRowCount() {
        return index.length;
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return model.isCellEditable(index[row], column);
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(index[row], column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, index[row], column);
    }

    public void sortByColumn(int column) {
        sortByColumn(column, ascending, true);
    }

    public void toggleSortByColumn(int column) {
        sortByColumn(column, column == sortColumn ? !ascending : true, true);
    }

    public void sortByColumn(int column, boolean ascending, boolean restoreSelection) {
        this.sortColumn = column;
        this.ascending = ascending;
        int[] selected = restoreSelection ? selectedModelRows() : null;
        index = identity(model.getRowCount());
        sort();
        fireTableDataChanged();
        if (selected != null) {
            select(selected);
        }
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : changeListeners.getListeners(ChangeListener.class)) {
            listener.stateChanged(event);
        }
    }

    public boolean isSorted() {
        return sortColumn >= 0;
    }

    public boolean isOrderAscending() {
        return ascending;
    }

    public int getSortColumn() {
        return sortColumn;
    }

    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(ChangeListener.class, listener);
    }

    /**
     * The default order of two non-null values: numbers by value, before any other value; values of
     * one class by their natural order if they are {@link Comparable}, else by their text; values of
     * different classes by class name.
     *
     * @return a negative number, zero or a positive number as a is less than, equal to or greater
     *         than b
     */
    @SuppressWarnings("unchecked")
    public static int compareValues(Object a, Object b) {
        boolean aNumber = a instanceof Number;
        boolean bNumber = b instanceof Number;
        if (aNumber && bNumber) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (aNumber != bNumber) {
            return aNumber ? -1 : 1;
        }
        if (a.getClass() != b.getClass()) {
            return a.getClass().getName().compareTo(b.getClass().getName());
        }
        if (a instanceof Comparable) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    /**
     * Orders the view rows by the sort column.
     */
    private void sort() {
        if (!isSorted() || sortColumn >= model.getColumnCount()) {
            return;
        }
        final int column = sortColumn;
        @SuppressWarnings("unchecked")
        final Comparator<Object> comparator = comparators != null && column < comparators.length
                ? (Comparator<Object>) comparators[column] : null;
        Integer[] rows = new Integer[model.getRowCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = Integer.valueOf(i);
        }
        // Arrays.sort on objects is stable, so equal values keep their model order both ways.
        Arrays.sort(rows, new Comparator<Integer>()
        {
            public int compare(Integer r1, Integer r2) {
                Object a = model.getValueAt(r1.intValue(), column);
                Object b = model.getValueAt(r2.intValue(), column);
                int result;
                if (a == null || b == null) {
                    result = a == b ? 0 : (a == null ? -1 : 1);
                }
                else {
                    result = comparator != null ? comparator.compare(a, b) : compareValues(a, b);
                }
                return ascending ? result : -result;
            }
        });
        index = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
            index[i] = rows[i].intValue();
        }
    }

    /**
     * Re-sorts after a change of the model and passes the change on as a whole-table change.
     */
    private void modelChanged(TableModelEvent e) {
        boolean update = e.getType() == TableModelEvent.UPDATE && e.getFirstRow() != TableModelEvent.HEADER_ROW;
        int[] selected = update ? selectedModelRows() : null;
        index = identity(model.getRowCount());
        sort();
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            fireTableStructureChanged();
        }
        else {
            fireTableDataChanged();
        }
        if (selected != null) {
            select(selected);
        }
    }

    /**
     * @return the model rows of the selected view rows, the lead row last
     */
    private int[] selectedModelRows() {
        List<Integer> rows = new ArrayList<Integer>();
        int lead = selectionModel.getLeadSelectionIndex();
        for (int row = 0; row < index.length; row++) {
            if (row != lead && selectionModel.isSelectedIndex(row)) {
                rows.add(Integer.valueOf(index[row]));
            }
        }
        if (lead >= 0 && lead < index.length && selectionModel.isSelectedIndex(lead)) {
            rows.add(Integer.valueOf(index[lead]));
        }
        int[] result = new int[rows.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = rows.get(i).intValue();
        }
        return result;
    }

    /**
     * Selects the view rows now showing the given model rows.
     */
    private void select(int[] modelRows) {
        int[] viewRow = new int[model.getRowCount()];
        for (int row = 0; row < index.length; row++) {
            viewRow[index[row]] = row;
        }
        selectionModel.setValueIsAdjusting(true);
        selectionModel.clearSelection();
        for (int modelRow : modelRows) {
            if (modelRow < viewRow.length) {
                selectionModel.addSelectionInterval(viewRow[modelRow], viewRow[modelRow]);
            }
        }
        selectionModel.setValueIsAdjusting(false);
    }

    private static int[] identity(int size) {
        int[] rows = new int[size];
        for (int i = 0; i < size; i++) {
            rows[i] = i;
        }
        return rows;
    }
}
