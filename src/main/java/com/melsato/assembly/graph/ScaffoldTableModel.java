/*
 * Presents a ScaffoldProperty as a five-column Swing table whose view rows go through idx, a list
 * that maps each view row to a property row. sortByColumn rebuilds idx as 0..n-1, sorts a copy by
 * the chosen column, swaps the copy in and fires a full table refresh. Any change to the property
 * calls sortByColumn(-1), which matches no comparator, so idx returns to property order and the
 * earlier column sort is dropped.
 */
package com.melsato.assembly.graph;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ScaffoldTableModel extends AbstractTableModel implements PropertyListener {
	private String[] columns = { "#", "Contig", "Dir", "Length", "Depth"};
	private int[] widths = {10, 60, 10, 40, 40};
	private ScaffoldProperty scaffoldProperty;
	private Integer integerSample;
	private String stringSample;
	private int sortColumn;
	private boolean doForwardSort;
	private Vector<Integer> idx;
	
	public ScaffoldTableModel(ScaffoldProperty property) {
		scaffoldProperty = property;
		scaffoldProperty.addListener(this);
		integerSample = new Integer(0);
		stringSample = new String("");
		idx = new Vector<Integer>();
		for (int i = 0; i < scaffoldProperty.size(); i++) idx.add(new Integer(i));
		// -2 matches no column, so the first sortByColumn call for any column, -1 included, counts
		// as a new column and sorts ascending.
		sortColumn = -2;
		doForwardSort = true;
	}

	public int getColumnCount() {
		return columns.length;
	}
	
	public int getRowCount() {
		return scaffoldProperty.size();
	}
	
	public String getColumnName(int col) {
		return columns[col];
	}
	
	public Class getColumnClass(int col) {
		if (col == 1 || col == 2) return(stringSample.getClass());
		return(integerSample.getClass());
	}
	
	public int getColumnPreferredWidth(int col) {
		return widths[col];
	}
	
	public Object getValueAt(int rowIndex, int col) {
		if (idx == null) return null;
		if (idx.size() == 0) return null;
		// rowIndex is a view row; idx turns it into a property row.
		int row = idx.get(rowIndex);
		// Guards against an idx built before the property shrank and not yet rebuilt.
		if (row >= getRowCount()) return "row error";
		if (col == 0) return scaffoldProperty.getScaffold(row);
		if (col == 1) return scaffoldProperty.getContig(row);
		if (col == 2) return scaffoldProperty.getDir(row);
		if (col == 3) return new Integer(scaffoldProperty.getLength(row));
		if (col == 4) {
			// A depth of -1 shows as an empty cell, and the depth comparator puts such rows first
			// in an ascending sort.
			if (scaffoldProperty.getDepth(row) == -1) return null;
			return new Double(scaffoldProperty.getDepth(row));
		}
		return "----";
	}
	
	public void propertyChanged(Property property) {
		sortByColumn(-1);
	}
	
	public int convertRowIndexToModel(int viewRow) {
		return idx.get(viewRow);
	}
	
	public void sortByColumn(int col) {
		// Sorting the same column again flips the direction, e.g. clicking Length twice gives
		// ascending and then descending.
		if (col == sortColumn) {
			doForwardSort = ! doForwardSort;
		} else {
			sortColumn = col;
			doForwardSort = true;
		}
		idx.clear();
		for (int i = 0; i < getRowCount(); i++) idx.add(new Integer(i));
		// The comparators read rows through idx, so a copy is sorted and idx keeps model order
		// until the sort is done.
		Vector<Integer> sorted = new Vector<Integer>(idx);
		if (col == 1 || col == 2) {
			Collections.sort(sorted, new Comparator<Integer>() {
				public int compare(Integer rowA, Integer rowB) {
					String val1 = (String) getValueAt(rowA, sortColumn);
					String val2 = (String) getValueAt(rowB, sortColumn);
					
					int cmp = val1.compareTo(val2);
					
					// Ties fall back to the property row so the order is total; in a descending
					// sort the sign flip reverses the tie order too.
					cmp = (cmp != 0) ? cmp : rowA.compareTo(rowB);
					return cmp * (doForwardSort ? 1 : -1);
				}
			});
		} else if (col == 0 || col == 3) {
			Collections.sort(sorted, new Comparator<Integer>() {
				public int compare(Integer rowA, Integer rowB) {
					Integer val1 = (Integer) getValueAt(rowA, sortColumn);
					Integer val2 = (Integer) getValueAt(rowB, sortColumn);
					
					int cmp = val1.compareTo(val2);
					
					cmp = (cmp != 0) ? cmp : rowA.compareTo(rowB);
					return cmp * (doForwardSort ? 1 : -1);
				}
			});
		} else if (col == 4) {
			Collections.sort(sorted, new Comparator<Integer>() {
				public int compare(Integer rowA, Integer rowB) {
					Double val1 = (Double) getValueAt(rowA, sortColumn);
					Double val2 = (Double) getValueAt(rowB, sortColumn);
					
					int cmp = 0;
					// Null depths rank below every number.
					if (val1 == null) {
						cmp = (val2 == null) ? 0 : -1;
					} else if (val2 == null) {
						cmp = 1;
					} else {		
						cmp = val1.compareTo(val2);
					}
										
					cmp = (cmp != 0) ? cmp : rowA.compareTo(rowB);
					return cmp * (doForwardSort ? 1 : -1);
				}
			});
		}
		
		// Columns with no comparator, such as -1, leave the copy in property order.
		idx = sorted;
		fireTableDataChanged();
	}

}
