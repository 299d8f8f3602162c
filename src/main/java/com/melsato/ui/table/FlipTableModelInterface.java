package com.melsato.ui.table;

/**
 * A table model whose data grid, with its row and column headers, can be shown transposed.
 * Positions passed to the data methods are in the current orientation.
 */
public interface FlipTableModelInterface
{
    /**
     * Shows the grid in the given orientation.
     */
    void setOrientation(FlipOrientation orientation);

    /**
     * @return the header of the given data column
     */
    Object getColInfo(int col);

    /**
     * @return the header of the given row
     */
    Object getRowInfo(int row);

    /**
     * @return the number of data columns, without the row header column
     */
    int getDataColumnCount();

    /**
     * @return the data value at the given row and data column
     */
    Object getDataValueAt(int row, int col);

    /**
     * Stores a data value at the given row and data column.
     */
    void setDataValueAt(Object value, int row, int col);

    /**
     * Replaces the column headers.
     */
    void setColHeaderData(Object colHeaders);

    /**
     * Replaces the row headers.
     */
    void setRowHeaderData(Object rowHeaders);

    /**
     * Replaces the data grid.
     */
    void setData(Object data);
}
