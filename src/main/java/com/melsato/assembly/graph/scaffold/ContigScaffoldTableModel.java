/*
 * Swing table model that lists each contig from a ScaffoldMeta, one row per contig sorted by name,
 * with its length, its number of scaffolds and one column per scaffold id. processData builds the
 * sorted name list and widens the column range from the scaffold ids found. Each data change,
 * through setData or a property change, reprocesses the data and fires a structure change, because
 * the column count can change.
 */
package com.melsato.assembly.graph.scaffold;

import com.melsato.assembly.graph.Contig;
import com.melsato.assembly.graph.Property;
import com.melsato.assembly.graph.PropertyListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

public class ContigScaffoldTableModel extends AbstractTableModel implements PropertyListener {
	/**
	 * Fixed leading columns, after which column COL_START_SID+k stands for scaffold id k.
	 */
	static final int COL_CONTIG	= 0;
	static final int COL_CONTIG_SIZE = 1;
	static final int COL_SCAFFOLDS	= 2;
	static final int COL_START_SID	= 3;

	
	ScaffoldMeta		_scaffoldMeta ;
	private List<String>	sortedList	= new ArrayList<String>();
	/**
	 * Both start at 5 and only ever grow, so the table keeps at least five scaffold columns and
	 * never shrinks after a reload.
	 */
	int maxScaffoldCount = 5;
	int maxScaffoldValue = 5;
	
	public ContigScaffoldTableModel(ScaffoldMeta sm) {
		super();
		_scaffoldMeta	= sm;
	}
	
	public void setData( ScaffoldMeta sm) {
		_scaffoldMeta = sm;
		processData();
		fireTableStructureChanged();
	}
	
	void processData() {
		if (_scaffoldMeta == null) return;
		Set<String> cSet = _scaffoldMeta.getContigNames();
		List<String> sl = new ArrayList<String>(cSet);
		Collections.sort(sl);
		
		sortedList = sl;
		for (String cn : cSet) {
			Set<Integer> sSet = _scaffoldMeta.getScaffoldsForContig(cn);
			if (sSet.size() > maxScaffoldCount) maxScaffoldCount = sSet.size();
			for (Integer si : sSet) {
				// Ids start at 0, so id si needs si+1 columns, for example a highest id of 7 gives
				// 8 scaffold columns.
				if (si + 1 > maxScaffoldValue) maxScaffoldValue = si + 1;
			}
		}
	}
	
	public int getColumnCount() {
		return maxScaffoldValue+COL_START_SID;
	}

	public int getRowCount() {
		// Shows five placeholder rows when there is no data. getValueAt returns filler values for
		// them because the sorted list is empty.
		if (_scaffoldMeta == null) return 5;
		if (_scaffoldMeta.getContigNames() == null) return 5;
		if (_scaffoldMeta.getContigNames().size() == 0) return 5;
		return _scaffoldMeta.getContigNames().size();
	}
	
	//the start scaffold id column is always zero! 
	@Override
	public String getColumnName(int col) {
		if (col == COL_CONTIG)  					return "Contig";
		else if (col == COL_CONTIG_SIZE)  			return "Length";
		else if (col == COL_SCAFFOLDS)  			return "Scaffolds";
		else										return  ""+(col-COL_START_SID);
	}
	
	public Class getColumnClass(int col) {
		if (col == COL_CONTIG) 	return String.class;
		else 									return Integer.class;
	}
	
	public Object getValueAt(int r, int col) {
		if (col == COL_CONTIG) {
			if (sortedList == null) {
				return "fu";
			}
			if (sortedList.size() == 0) {
				return "bar";
			}
			return sortedList.get(r);
		}
		else if (col == COL_CONTIG_SIZE) {
			if (sortedList == null) return 0;
			if (sortedList.size() == 0) return 0;
			String  cn = sortedList.get(r);
			Contig c  = _scaffoldMeta.getContig(cn);
			return c.getLength();
		}
		else if (col == COL_SCAFFOLDS) {
			if (sortedList == null) return -1;
			if (sortedList.size() == 0) return 0;
			Set<Integer> sSet = _scaffoldMeta.getScaffoldsForContig(sortedList.get(r));
			return sSet.size();
		}
		else {
			if (sortedList == null) return 0;
			if (sortedList.size() == 0) return 0;
			String  cn = sortedList.get(r);
			Set<Integer> sSet = _scaffoldMeta.getScaffoldsForContig(cn);
			// A cell shows its column's scaffold id when the contig belongs to that scaffold, and
			// 0 otherwise.
			Integer colSi = col-COL_START_SID;
			if (sSet.contains(colSi) ) return colSi;
			return 0;
		}
	}
	
    public void propertyChanged(Property p) {
            processData();
    		fireTableStructureChanged();
    }

}
