/*
 * Presents a list of MIDOption rows as a four-column Swing table of selection flag, name, sequence
 * and allowed error count. Each cell is read and written directly through the row's getters and
 * setters.
 */
package com.melsato.assembly.view.multiplex.mids;

import com.melsato.assembly.view.projectdata.MIDOption;
import com.jgoodies.binding.adapter.AbstractTableAdapter;

import javax.swing.ListModel;

public class MIDOptionTableModelAdapter extends AbstractTableAdapter<MIDOption> {

  public static final int COL_SEL = 0;
  public static final int COL_NAME = 1;
  public static final int COL_SEQ = 2;
  public static final int COL_ERR = 3;
  public static final int MAX_ERR = 5;

  public MIDOptionTableModelAdapter(ListModel listModel, String[] columnNames) {
    super(listModel, columnNames);
  }

  @Override
  public Class getColumnClass(int c) {
    // The column class is taken from the value in row 0, so at least one row must exist when it is
    // asked; the selection column then reports Boolean, which JTable draws as a checkbox.
    return getValueAt(0,c).getClass();
  }

  @Override
  public boolean isCellEditable(int row, int col) {
    if (col == COL_SEL)
      return true;
    if (col == COL_NAME)
      return false;
    // The sequence and error columns are editable only for custom options.
    return getRow(row).isCustom();
  }

  @Override
  public void setValueAt(Object value, int row, int col) {
    MIDOption midOption = getRow(row);
    switch (col) {
      case COL_SEL:
        midOption.setSelected((Boolean) value);
        break;
      case COL_NAME:
        midOption.setName(value.toString());
        break;
      case COL_SEQ:
        midOption.setSequence(value.toString());
        break;
      // Any column beyond the first three is treated as the error count, which must arrive as an
      // Integer.
      default:
        Integer i = (Integer) value;
        midOption.setErrorsAllowed(i);
    }
    fireTableCellUpdated(row, col);
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    MIDOption midOption = getRow(rowIndex);
    switch (columnIndex){
      // Column -1 is not a table column; it yields the row's MIDOption itself.
      case -1:
        return midOption;
      case COL_SEL:
        return midOption.isSelected();
      case COL_NAME:
        return midOption.getName();
      case COL_SEQ:
        return midOption.getSequence();
    }
    return midOption.getErrorsAllowed();
  }

}
