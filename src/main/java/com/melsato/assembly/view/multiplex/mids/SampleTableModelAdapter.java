/*
 * Shows a list of SampleSelectable rows as four table columns: include flag, name, MIDs and read
 * count. MID lists are converted to and from comma-separated text, and each edit fires a
 * cell-update event that listeners such as the samples view react to.
 */
package com.melsato.assembly.view.multiplex.mids;

import com.jgoodies.binding.adapter.AbstractTableAdapter;

import java.util.Arrays;
import java.util.List;

import javax.swing.ListModel;

/**
 * JGoodies sample table ModelAdapter extension for extracting properties from a
 * generic ListModel as dictated by the supplied property names
 */
public class SampleTableModelAdapter extends AbstractTableAdapter<SampleSelectable>
{
    public static final int COL_SELECT = 0, COL_NAME = 1, COL_MIDS_SEQS = 2, COL_VALID = 3;

    public SampleTableModelAdapter(ListModel listModel, String[] columnNames)
    {
	super(listModel, columnNames);
    }

    @Override
    public Class getColumnClass(int column)
    {
	// Reports the runtime class of row 0's value, which JTable uses to pick each column's default
	// renderer and editor.
	return getValueAt(0, column).getClass();
    }

    @Override
    public boolean isCellEditable(int row, int col)
    {
	// Only the name is always editable. Selection depends on the sample being selectable, MIDs on
	// the sample being custom, and read count is never editable.
	switch (col)
	{
	case COL_SELECT:
	    return getRow(row).isSelectable();
	case COL_NAME:
	    return true;
	case COL_MIDS_SEQS:
	    return getRow(row).isCustom();
	case COL_VALID:
	    return false;
	default:
	    return false;
	}

    }

    @Override
    public void setValueAt(Object value, int row, int col)
    {
	SampleSelectable sample = getRow(row);
	switch (col)
	{
	case COL_SELECT:
	    sample.setSelected((Boolean) value);
	    break;
	case COL_NAME:
	    sample.setName(value.toString());
	    sample.setEdited(true);
	    break;
	case COL_MIDS_SEQS:
	    // The text is split on commas without trimming, so "A, B" yields "A" and " B";
	    // Arrays.asList gives a fixed-size list.
	    String[] mids = value.toString().split(",");
	    List<String> midList = Arrays.asList(mids);
	    sample.setMidSequences(midList);
	    break;
	}
	fireTableCellUpdated(row, col);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
	SampleSelectable sample = getRow(rowIndex);
	switch (columnIndex)
	{
	// Column -1 gives callers the whole sample object.
	case -1:
	    return sample;
	case COL_SELECT:
	    return sample.isSelected();
	case COL_NAME:
	    return sample;
	case COL_MIDS_SEQS:
	    List<String> midList = sample.getMidSequences();
	    StringBuilder value = new StringBuilder(100);
	    // Commas go only between entries, so ["A","B"] becomes "A,B" and an empty list becomes "".
	    int index = 0;
	    for (String m : midList)
	    {
		value.append(m);
		if (index < midList.size() - 1)
		    value.append(',');
		index++;
	    }
	    return value.toString();
	case COL_VALID:
	    return sample.getReadCount();
	default:
	    return "unknown column: " + columnIndex;
	}
    }

}
