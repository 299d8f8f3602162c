package com.melsato.assembly.graph;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ContigTableModel extends AbstractTableModel implements PropertyListener {
    private String[] columns = {"Contig Id", "Length", "Depth", "5'", "3'"};
    private int[] widths = {60, 50, 30, 10, 10};
    private ContigProperty cp;
    private Integer x; // dummy object for Class
    private String y;  // dummy object for Class 2
    
    // for sorting columns in the table
    private int sortColumn;
    private boolean doForwardSort;
    private Vector<Integer> idx;  // the map from table indices to actual contig indices
    
    public static final long serialVersionUID = 0;
    
    public ContigTableModel(ContigProperty p) {
        cp = p;
        cp.addListener(this);
        
        x = new Integer(0);
        y = new String("");
        
        idx = new Vector<Integer>();
        for (int i = 0; i < cp.size(); i++) idx.add(new Integer(i));
        
        // -2 matches no column, so the first sortByColumn call, including -1, starts ascending.
        sortColumn = -2;
        doForwardSort = true;
    }
    
    public int getColumnCount() { return columns.length; }
    public int getRowCount() { return cp.size(); }
    public String getColumnName(int col) { return columns[col]; }
    /**
     * Column 0 reports String and the rest Integer, matching what getValueAt returns and what the
     * comparators cast to.
     */
    public Class<?> getColumnClass(int col) {
        if (col == 0) return y.getClass(); else return x.getClass();
    }
    public int getColumnPreferredWidth(int col) { return widths[col]; }
    
    public Object getValueAt(int r, int col) {
        // r is a view row mapped through idx, which only sortByColumn fills. While a graph is read
        // the contigs change before idx does: such rows show nothing until then.
        if (r >= idx.size() || idx.get(r).intValue() >= cp.size()) return null;
        int row = idx.get(r).intValue();
        
        if (col == 0) return cp.get(row).getName();
        else if (col == 1) return new Integer(cp.get(row).getLength());
	else if (col == 2) return new Integer(cp.get(row).getIntDepth());
        else if (col == 3) return new Integer(cp.get(row).getNumEdges(0));
        else return new Integer(cp.get(row).getNumEdges(1));
    }
    
    /**
     * Any data change rebuilds the row map in insertion order, dropping the current column sort.
     */
    public void propertyChanged(Property p) {
        sortByColumn(-1);
    }
    
    public int convertRowIndexToModel(int viewRow) { return idx.get(viewRow).intValue(); }
    
    /**
     * Repeating the current column flips direction, and a new column starts ascending. -1 leaves
     * rows in model order.
     */
    public void sortByColumn(int col) {
        
        // setup the sort
        if (col == sortColumn) doForwardSort = !doForwardSort;
        else { sortColumn = col; doForwardSort = true; }
        
        // setup the array of indices
        idx.clear();
        // idx is rebuilt from scratch, so added or cleared contigs are picked up here.
        for (int i = 0; i < getRowCount(); i++) idx.add(new Integer(i));
        // The comparators read rows through idx, so a copy is sorted and idx keeps model order
        // until the sort is done.
        Vector<Integer> sorted = new Vector<Integer>(idx);
        
        // move the index indices around
        if (col == 0) {
            Collections.sort(sorted,
                    new Comparator<Integer>() {
                public int compare(Integer i1, Integer i2) {
                    String val1 = (String)(getValueAt(i1, sortColumn));
                    String val2 = (String)(getValueAt(i2, sortColumn));
                    // Names compare with String.compareTo, case-sensitive and character by
                    // character, so "contig10" sorts before "contig2".
                    int cmp = val1.compareTo(val2);
                    // Equal values fall back to index so the order is total; the direction
                    // multiplier then reverses the whole order, ties included.
                    if (cmp == 0) cmp = i1.compareTo(i2);
                    return cmp * (doForwardSort ? 1 : -1);
                }
            }
            );
        } else if (col > 0) {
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
