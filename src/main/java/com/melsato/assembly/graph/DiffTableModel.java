/*
 * Presents a DiffProperty as a sortable Swing table with contig, position, diff, depth and
 * frequency columns. Every property change calls sortByColumn(-1), which rebuilds the
 * view-to-model row map in model order and then refreshes the table. Header sorts reorder that
 * same map, and both getValueAt and convertRowIndexToModel read rows through it.
 */
package com.melsato.assembly.graph;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class DiffTableModel extends AbstractTableModel implements PropertyListener {
    private String[] columns = {"Contig", "Pos", "Diff", "Depth", "Freq"};
    private int[] widths = {60, 30, 30, 20, 20};
    private DiffProperty dp;
    private Integer x; // dummy object for Class
    private String y;  // dummy object for Class 2

    // for sorting columns in the table
    private int sortColumn;
    private boolean doForwardSort;
    private Vector<Integer> idx;  // the map from table indices to actual diff indices

    public DiffTableModel(DiffProperty p) {
        dp = p;
        dp.addListener(this);

        x = new Integer(0);
        y = new String("");

        idx = new Vector<Integer>();
        for (int i = 0; i < dp.size(); i++) idx.add(new Integer(i));

        // -2 matches no column, including the -1 used on property changes, so the first sort of
        // any column runs forward.
        sortColumn = -2;
        doForwardSort = true;
    }

    public int getColumnCount() { return columns.length; }
    public int getRowCount() { return dp.size(); }
    public String getColumnName(int col) { return columns[col]; }
    /**
     * Columns 0 and 2 hold strings and the rest hold integers; sortByColumn picks its comparator
     * on the same split.
     */
    public Class getColumnClass(int col) {
        if (col == 0 || col == 2) return y.getClass(); else return x.getClass();
    }
    public int getColumnPreferredWidth(int col) { return widths[col]; }

    public Object getValueAt(int r, int col) {
        // With no rows mapped, every cell is empty.
        if (idx == null || idx.size() == 0) return null;
        int row = idx.get(r).intValue();

        if (col == 0) return dp.getContig(row);
        else if (col == 1) return new Integer(dp.getPosition(row));
        else if (col == 2) return dp.getDiff(row);
        else if (col == 3) return new Integer(dp.getDepth(row));
        else return new Integer(dp.getFrequency(row));
    }

    public void propertyChanged(Property p) {
        sortByColumn(-1);
    }

    public int convertRowIndexToModel(int viewRow) { return idx.get(viewRow).intValue(); }

    /**
     * Repeating the current column reverses the order, while any other column starts ascending.
     */
    public void sortByColumn(int col) {

        // setup the sort
        if (col == sortColumn) doForwardSort = !doForwardSort;
        else { sortColumn = col; doForwardSort = true; }

        // setup the array of Diff indices
        idx.clear();
        // Column -1, which property changes pass in, matches neither branch below, so the rows
        // stay in model order.
        for (int i = 0; i < getRowCount(); i++) idx.add(new Integer(i));
        // The comparators read rows through idx, so a copy is sorted and idx keeps model order
        // until the sort is done.
        Vector<Integer> sorted = new Vector<Integer>(idx);

        // move the Diff indices around
        if (col == 0 || col == 2) {
            Collections.sort(sorted,
                    new Comparator<Integer>() {
                public int compare(Integer i1, Integer i2) {
                    String val1 = (String)(getValueAt(i1, sortColumn));
                    String val2 = (String)(getValueAt(i2, sortColumn));
                    int cmp = val1.compareTo(val2);
                    // Ties fall back to the model index before the sign flip, so a reverse sort
                    // also reverses equal rows: positions 10, 10, 5 at rows 0, 1, 2 give 2, 0, 1
                    // forward and 1, 0, 2 reversed.
                    if (cmp == 0) cmp = i1.compareTo(i2);
                    return cmp * (doForwardSort ? 1 : -1);
                }
            }
            );
        } else if (col == 1 || col == 3 || col == 4) {
            Collections.sort(sorted,
                    new Comparator<Integer>() {
                public int compare(Integer i1, Integer i2) {
                    Integer val1 = (Integer)(getValueAt(i1, sortColumn));
                    Integer val2 = (Integer)(getValueAt(i2, sortColumn));
                    int cmp = val1.compareTo(val2);
                    if (cmp == 0) cmp = i1.compareTo(i2);
                    return cmp * (doForwardSort ? 1 : -1);
                }
            }
            );
        }

        // update
        idx = sorted;
        fireTableDataChanged();
    }
}
