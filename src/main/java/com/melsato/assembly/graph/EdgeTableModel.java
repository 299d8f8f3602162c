/*
 * Shows an EdgeProperty as a sortable Swing table in which each row gives the contig id and end
 * label of both ends of an edge, then its depth. Every property change calls sortByColumn(-1),
 * which rebuilds the view-to-model row map in model order and then refreshes the table. Header
 * sorts reorder that map, and both getValueAt and convertRowIndexToModel read rows through it.
 */
package com.melsato.assembly.graph;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class EdgeTableModel extends AbstractTableModel implements PropertyListener {
    /**
     * The first Id/End pair comes from the edge's ends[0] and the second from ends[1].
     */
    private String[] columns = {"Id", "End", "Id", "End", "Depth"};
    private int[] widths = {40, 20, 40, 20, 40};
    private EdgeProperty ep;
    private Integer x; // dummy object for Class
    private String y;  // dummy object for Class 2

    // for sorting columns in the table
    public int sortColumn;
    private boolean doForwardSort;
    private Vector<Integer> idx;  // the map from table indices to actual edge indices
    
    public EdgeTableModel(EdgeProperty p) {
        ep = p;
        ep.addListener(this);
        
        x = new Integer(0);
        y = new String("");
        
        idx = new Vector<Integer>();
        for (int i = 0; i < ep.size(); i++) idx.add(new Integer(i));
        
        // -2 matches no column, so the first sort of any column, and the first property change,
        // runs forward.
        sortColumn = -2;
        doForwardSort = true;
    }
    
    public int getColumnCount() { return columns.length; }
    public int getRowCount() { return ep.size(); }
    public String getColumnName(int col) { return columns[col]; }
    /**
     * Only the end labels are strings, while the ids and depth are integers; the comparator choice
     * below follows the same split.
     */
    public Class getColumnClass(int col) {
        if (col == 1 || col == 3) return y.getClass(); else return x.getClass();
    }
    public int getColumnPreferredWidth(int col) { return widths[col]; }
    
    public Object getValueAt(int r, int col) {
        // With no rows mapped, every cell is empty.
        if (idx == null || idx.size() == 0) return null;
        int row = idx.get(r).intValue();
        
        if (col == 0) return new Integer(ep.get(row).getContig(0).getId());
        else if (col == 1) return ep.get(row).getEnd(0).endToString();
        else if (col == 2) return new Integer(ep.get(row).getContig(1).getId());
        else if (col == 3) return ep.get(row).getEnd(1).endToString();
        else return new Integer(ep.get(row).getDepth());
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
        
        // setup the array of indices
        idx.clear();
        for (int i = 0; i < getRowCount(); i++) idx.add(new Integer(i));
        // The comparators read rows through idx, so a copy is sorted and idx keeps model order
        // until the sort is done.
        Vector<Integer> sorted = new Vector<Integer>(idx);
        
        // move the index indices around
        if (col == 1 || col == 3) {
            // End labels compare as text, so "3'" comes before "5'" in a forward sort.
            Collections.sort(sorted,
                    new Comparator<Integer>() {
                public int compare(Integer i1, Integer i2) {
                    String val1 = (String)(getValueAt(i1, sortColumn));
                    String val2 = (String)(getValueAt(i2, sortColumn));
                    int cmp = val1.compareTo(val2);
                    // Ties fall back to the model index before the sign flip: depths 4, 4, 1 at
                    // rows 0, 1, 2 sort to 2, 0, 1 forward and 1, 0, 2 reversed.
                    if (cmp == 0) cmp = i1.compareTo(i2);
                    return cmp * (doForwardSort ? 1 : -1);
                }
            }
            );
        } else if (col >= 0) {
            // Columns 0, 2 and 4 compare as integers; the -1 passed in on property changes skips
            // both sorts and keeps model order.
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
