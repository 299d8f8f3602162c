/*
 * Table model for editing custom MIDs, with one MIDOption per row and two columns: sequence and
 * number of errors allowed. It starts with one blank row. Cell edits change the MIDOption in
 * place, seed a blank name from the sequence, and parse the error count, falling back to zero.
 * getMIDs drops rows with empty sequences, marks the rest with the group "Custom", and returns the
 * model's own backing list.
 */
package com.melsato.assembly.view.multiplex;

import com.melsato.assembly.view.projectdata.MIDOption;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.ListIterator;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Table model of custom MIDs. Available columns are: Sequence, Number of
 * Errors Allowed.
 */
public class SampleCustomMidTableModel extends AbstractTableModel {
    private final Log log = LogFactory
            .getLog(getClass());

    private static final int COL_SEQUENCE = 0;
    private static final int COL_NUM_ERRORS_ALLOWED = 1;
     /**
      * The trailing spaces are part of the header text.
      */
     private static final String[] COL_NAMES = new String[] { "Sequence           ",
             "Number of Errors Allowed" };

    
    private List<MIDOption> midOptionsList = new ArrayList<MIDOption>();
    private List<String> midGroupList  = new ArrayList<String>();
    
    
    /**
     * Constructor.
     */
    public SampleCustomMidTableModel(  ) {
        initData( );
    }
    
    /**
     * Clears the rows and adds one MIDOption built from empty strings and zero. clearData fires no
     * event, so the addRow that follows is what notifies the table.
     */
    public void initData( ) {
        clearData();
        // start with a single empty row
        int rows = 1;
        for ( int i = 0; i < rows; i++) {
            final String name = "";
            MIDOption option = new MIDOption(   false, null, name, name, name, 0);
            addRow( option);
        }
    }
    
    /**
     * remove any row with empty sequences, replace group with custom
     */ 
   public List<MIDOption> getMIDs( ) {
       
       // Removing through the iterator avoids a ConcurrentModificationException from its own
       // removals. Either caught exception is logged, and the list is returned as it stands at
       // that point. With sequences "ACGT", "" and "TTGG", two rows remain, both in group
       // "Custom". No table event is fired for the removed rows.
       ListIterator<MIDOption> iter =  this.midOptionsList.listIterator();
       
       try {
        while (iter.hasNext()) {
            MIDOption option = iter.next();
            if ( option.getSequence().isEmpty() ) {
                iter.remove();
            } else {
                option.setGroupName( "Custom");
            }
        }
       } catch( ConcurrentModificationException ex) {
         final String errorStr = "ConcurrentModificationException in "
                    + "getMIDs method of MIDCustomTableModel.";
            log.error(errorStr);
       }catch( IllegalStateException ese) {
            final String errorStr = "IllegalStateException in getMIDs "
                    + "method of MIDCustomTableModel.";
            log.error(errorStr);
       }
        return midOptionsList;
            
    }
    
    
    public void addRow(MIDOption midOption) {
        midOptionsList.add(midOption);
        // Signals that the whole table changed, not just the inserted row.
        fireTableDataChanged();
    }
    public MIDOption getRow(  int row) {
      return midOptionsList.get(row);
    }
    
    private static final Object[] LONG_VALUES = {
          "MID sequence                 ",
          "Number of Errors Allowed   " };

     public Object getLongValues(final int columnIndex) {
        return LONG_VALUES[columnIndex];
    }
     
     
   public void clearData() {
        // Fires no table event; callers that need a repaint must fire one.
        midOptionsList.clear();
    }
    
  
      /**
       * Removes the first element equal to the argument. Like the index overload, it tells the
       * table that the rows changed.
       */
      public void deleteRow( MIDOption read) {
        midOptionsList.remove( read);
        fireTableDataChanged();
      }
 
       /**
        * List.remove(int) throws IndexOutOfBoundsException for an index outside the rows.
        */
       public void deleteRow( int rowIndex) {
        midOptionsList.remove( rowIndex);
        fireTableDataChanged();
      }
      
   /**
     * @return the MID group names
     */
    public List<String> getMIDGroups() {
        return midGroupList;
    }

    public Object getValueAt(final int aRow, final int aColumn) {
        final MIDOption option =  midOptionsList.get(aRow);
        if (aColumn == COL_SEQUENCE) {
            return option.getSequence();
        }
        if (aColumn == COL_NUM_ERRORS_ALLOWED) {
            return option.getErrorsAllowed();
        }
        // An unknown column yields "?" followed by its index, so column 2 gives "?2".
        return "?" + aColumn;
    }
    
    public void setValueAt(final Object value, final int row,
            final int col) {
        final MIDOption midOption = getRow( row);
        switch (col) {
        case COL_SEQUENCE:
            midOption.setSequence(value.toString());
            String midName = midOption.getName();
            // The name is seeded from the sequence only while it is blank. Typing ACGT into a
            // fresh row also names the row ACGT, and later sequence edits leave that name alone.
            if( midName == null || midName.trim().isEmpty() ) {
            	midOption.setName( value.toString());
            }
            break;
        case COL_NUM_ERRORS_ALLOWED:
            midOption.setErrorsAllowed( handleParseError( value) );
            break;
        default:
            throw new RuntimeException("Unknown column");
        }
        // Only the edited row is repainted.
        fireTableRowsUpdated(row, row);
    }
    
    /**
     * parse number, defaulting to zero on format error
     * @param value
     * @return 
     */
    private int handleParseError( Object value) {
        if( value == null) {
            return 0;
        }
        try {
            return Integer.parseInt( value.toString());
        } catch( NumberFormatException e)
        {
            log.error( e.getMessage(), e );
            return 0;
        }
    }

    public Class<?> getColumnClass(final int col) {
        switch (col) {
        case COL_SEQUENCE:
        		return String.class;
        case COL_NUM_ERRORS_ALLOWED:
            // Derives the class from row 0's boxed int, which is Integer. This needs at least one
            // row, since get(0) on an empty list throws IndexOutOfBoundsException.
            return getValueAt(0, col).getClass();
        default:
            throw new RuntimeException("Unknown column");
        }
    }

    public int getRowCount() {
        return midOptionsList.size();
    }

    public int getColumnCount() {
        return COL_NAMES.length;
    }

    public String getColumnName(final int aColumn) {
        return COL_NAMES[aColumn];
    }

    /**
     * Every cell in every row can be edited.
     */
    public boolean isCellEditable(final int row, final int column) {
            return true;
    }

    
}
