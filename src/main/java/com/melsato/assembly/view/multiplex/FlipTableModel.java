/*
 * Table model for a grid of values labelled by a row-header list and a column-header list, shown
 * either as given or transposed. Column 0 shows the labels, so data columns start at 1;
 * getDataValueAt, setDataValueAt and getColInfo take data-column indexes. The grid is stored as
 * data[row-header index][column-header index] in both orientations, so flipping only changes the
 * index mapping. Set both header lists before filling in values.
 */
package com.melsato.assembly.view.multiplex;

import com.melsato.ui.table.FlipOrientation;
import com.melsato.ui.table.FlipTableModelInterface;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("unchecked")
public class FlipTableModel extends AbstractTableModel implements FlipTableModelInterface {

	private final Log log = LogFactory.getLog(getClass());

	private FlipOrientation orientation = FlipOrientation.RowColumn;

	private List<Object> colInfo = new ArrayList<Object>();
	private List<Object> rowInfo = new ArrayList<Object>();
	private Object[][] data;
	
	/**
	 * Does nothing while either list is empty, leaving any earlier grid in place. Otherwise it
	 * replaces the grid with an empty one, so values set earlier are lost. For example, 3 row
	 * headers and 4 column headers give a 3x4 array.
	 */
	private void allocateData() {
		int rows = rowInfo.size();
		int cols = colInfo.size();
		if( rows == 0 ) {
			return;
		}
		if( cols == 0 ) {
			return;
		}
		log.debug("allocateData rows:" + rows + " cols:" + cols);
		data = new Object[rows][cols];
	}
	
	public FlipOrientation getOrientation() {
		return orientation;
	}

	@Override
	public void setOrientation(FlipOrientation orientation) {
		this.orientation = orientation;
		
		// A structure change makes the JTable rebuild its columns, whose count and names swap with
		// orientation.
		this.fireTableStructureChanged();
	}
	
	@Override
	public Object getColInfo(int col) {
		if (orientation == FlipOrientation.ColumnRow) {
			if (col >= rowInfo.size()) {
				log.error("getColInfo error col:" + col);
				return null;
			}

			return rowInfo.get(col);
		}
		if (col >= colInfo.size()) {
			log.error("getColInfo error col:" + col);
			return null;
		}

		return colInfo.get(col);
	}

	@Override
	public int getDataColumnCount() {
		return this.getColumnCount() - 1;
	}
	
	@Override
	public Object getDataValueAt(int row, int col) {
		return this.getValueAt(row, col + 1);
	}

	@Override
	public Object getRowInfo(int row) {
		if (orientation == FlipOrientation.ColumnRow) {
			if (row >= colInfo.size()) {
				log.error("getRowInfo error col:" + row);
				return null;
			}
			return colInfo.get(row);
		}
		if (row >= rowInfo.size()) {
			log.error("getRowInfo error col:" + row);
			return null;
		}
		return rowInfo.get(row);
	}
	@Override
	public void setColHeaderData(Object ch) {
		colInfo = (List<Object>)ch;
		this.allocateData();
		this.fireTableStructureChanged();
	}

	@Override
	public void setData(Object data) {
		// Replaces the grid without firing an event; the array must be sized [row headers][column
		// headers].
		this.data = (Object[][])data;
	}
	
	@Override
	public void setDataValueAt(Object o, int row, int col) {
		this.setValueAt(o, row, col+1);
	}

	@Override
	public void setRowHeaderData(Object rh) {
		rowInfo = (List<Object>)rh;
		this.allocateData();
		this.fireTableDataChanged();
	}

	public int getColumnCount() {
		if (orientation == FlipOrientation.ColumnRow ) {
			if( rowInfo == null ) {
				return 0;
			}
			return rowInfo.size() + 1;
		}
		if( colInfo == null ) {
			return 0;
		}
		return colInfo.size() + 1;
	}

	public int getRowCount() {
		if (orientation == FlipOrientation.ColumnRow ) {
			if( colInfo == null ) {
				return 0;
			}
			return colInfo.size();
		}
		if( rowInfo == null ) {
			return 0;
		}
		return rowInfo.size();
	}
	

	public Object getValueAt(int row, int col) {

		// Integer.MIN_VALUE is the row-tooltip marker column asked for by the sortable table;
		// returning null gives no tooltip.
		if ( col == Integer.MIN_VALUE ) {
			/*
			 * Column used for row tool tips; this model has none.
			 */
			return null;
		}
		if (col == 0) {
			return orientation == FlipOrientation.ColumnRow ? colInfo.get(row)
					: rowInfo.get(row);
		}
		int dcol = col -1;
		// In ColumnRow a view row indexes the column headers and a data column indexes the row
		// headers, hence the swap. For example, view row 2, column 1 reads data[0][2].
		return orientation == FlipOrientation.ColumnRow ? data[dcol][row]
				: data[row][dcol];

	}

	@Override
	public void setValueAt(Object value, int aRow, int aColumn) {
		// Removes the label-column offset and, in ColumnRow, swaps the indexes to reach the same
		// stored cell that getValueAt reads.
		int col = aColumn - 1; 
		if (orientation == FlipOrientation.ColumnRow) {
			int tmp = aRow;
			aRow = col;
			col = tmp;
		}
		
		if(data == null ) {
			log.error("setValueAt  data null?");
			return;
		}

		if (value == null) {
			data[aRow][col] = "null";
		} else {
			data[aRow][col] = value;
		}

		// Every single write fires a whole-table data change.
		this.fireTableDataChanged();
	}

	public String getColumnName(int col) {
		if (col == 0) {
			return orientation == FlipOrientation.ColumnRow ? "Genotypes" : "Samples";
		}
        int dcol = col -1;
		return orientation == FlipOrientation.ColumnRow ? rowInfo.get(dcol).toString()
				: colInfo.get(dcol).toString();
	}
}
