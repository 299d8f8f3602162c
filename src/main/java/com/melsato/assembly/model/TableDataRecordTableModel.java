package com.melsato.assembly.model;

import com.melsato.assembly.AppPresenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Base class for table models backed by a list of table data records.
 *
 * Negative column indexes are special: -3 returns the column comparators, -2 the tip of a row
 * and -1 the record of a row.
 */

public abstract class TableDataRecordTableModel<T extends TableDataRecord> extends AbstractTableModel {

    private final Comparator<?>[] columnComparators;
    private final List<T> records;
    private final Project project;

    protected TableDataRecordTableModel(Comparator<?>[] columnComparators, Project project, Collection<T> records) {
        this.columnComparators = columnComparators;
        // The collection is copied into a new list, so later changes to the caller's collection do
        // not change the rows.
        this.records = new ArrayList<T>(records);
        this.project = project;
    }

    public Project getProject() {
        return project;
    }

    // replacing the contents, doesn't change the columns, or other characteristics.
    protected void replaceRecords(Collection<T> records) {
        this.records.clear();
        this.records.addAll(records);
        // signal that ALL rows have been updated...
        fireTableRowsUpdated(-1, -1);
    }

    protected T getRowRecord(int row) {
        return records.get(row);
    }

    protected abstract Object getValueAt(T record, int col);

    protected Object getTipAt(T record, int col) {
        return null;
    }

    @Override
    public int getRowCount() {
        return records.size();
    }

    @Override
    public Object getValueAt(int row, int col) {
        // Column -3 is handled before any row lookup, so it works for any row index, even on an
        // empty model.
        if (col == AppPresenter.COLUMN_COMPARATORS_COLUMN) {
            return columnComparators;
        }

        // For all other columns, row must be in the range 0 to getRowCount() - 1, or the list
        // lookup throws IndexOutOfBoundsException.
        T record = getRowRecord(row);

        switch (col) {
            case AppPresenter.TIP_MESSAGE_COLUMN:
                // The column passed on here is always -2.
                return getTipAt(record, col);
            case AppPresenter.TABLE_DATA_RECORD_COLUMN:
                return record;
        }

        return getValueAt(record, col);
    }
}
