package com.melsato.ui.table;

/**
 * How a flip table shows its grid: rows as rows ({@link #RowColumn}) or transposed
 * ({@link #ColumnRow}).
 */
public enum FlipOrientation
{
    RowColumn,
    ColumnRow;

    /**
     * @return the other orientation
     */
    public FlipOrientation flip() {
        return this == RowColumn ? ColumnRow : RowColumn;
    }
}
