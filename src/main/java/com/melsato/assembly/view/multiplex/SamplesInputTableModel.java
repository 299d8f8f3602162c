/*
 * Holds the samples entered for a multiplex run as table rows, each row one Sample with a name,
 * MID sequences and read files. Rows come from string arrays through setData or from cell edits
 * through setValueAt, and only the name and MID columns are reported and editable. hasMIDs scans
 * the entered MID strings, and the MID config file path is kept alongside for callers.
 */
package com.melsato.assembly.view.multiplex;

import com.melsato.assembly.model.Sample;
import com.melsato.ui.UIUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SamplesInputTableModel extends AbstractTableModel {

    private final Log log = LogFactory.getLog(getClass());

    private String midConfigFile;
    
    private final List<Sample> sampleList = new ArrayList<Sample>();

    /**
     * Column indexes match the order of COLUMN_NAMES.
     */
    public final static int COL_NAME_INDEX = 0;
    public final static int COL_MID_SEQ_INDEX = 1;
    public final static int COL_SFF_FILES_INDEX = 2;
    
    public final static String[] COLUMN_NAMES = { "Name", "MID-Seq",
        "files"
    };

    private static final Object[] LONG_VALUES = { "SampleName",
        "MID-Sequence",  "file1.sff,file2.sff,file3.sff,file4.sff,file5.sff,file6.sff" };
    
    public void clear() {
        sampleList.clear();
        
        this.fireTableDataChanged();
    }


    /**
     * Each array needs at least two entries; the second is split on commas without trimming, so
     * "M1,M2" gives [M1, M2] while "M1, M2" gives [M1, " M2"].
     */
    public void setData(List<String[]> data) {
        log.debug("----- setData size:" + data.size());
        sampleList.clear();
        
        for (String[] row : data) {
            Sample s = new Sample();
            s.setName(row[0]);
            String[] mids = row[1].split(",");
            List<String> midList = Arrays.asList(mids);
            s.setMidSequences(midList);
            sampleList.add(s);
        }
        
        this.fireTableDataChanged();
    }


    /**
     * True as soon as any MID string of any sample passes isMid; no samples or no MID strings give
     * false.
     */
    public boolean hasMIDs() {
        for (Sample s: sampleList) {
            for (String midSeq : s.getMidSequences()) {
                boolean isMid = isMid(midSeq);
                if (isMid) return Boolean.TRUE;
            }
        }
        
        return Boolean.FALSE;
    }


    /**
     * Case-sensitive check for an upper-case M or S anywhere in the string.
     */
    private static boolean isMid(String midSeq) {
        return midSeq.contains("M") || midSeq.contains("S");
    }
    
    
    public void setMidConfigFile(String mcf) {
        this.midConfigFile = mcf;
    }

    public String getMidConfigFile() {
        return midConfigFile;
    }
    
    /**
     * Returns <code>true</code> for the name and MID-sequence columns.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex == COL_NAME_INDEX || columnIndex == COL_MID_SEQ_INDEX;
    }


    /**
     * Sets the value in the cell at <code>aColumn</code> and <code>rowIndex</code> to <code>value</code>.
     * The value is stored in a sample object.
     */
    @Override
    public void setValueAt(Object value, int rowIndex, int aColumn) {
        log.debug("setValue:" + value);

        // Rows past the end are ignored; a negative index would throw from get.
        if (rowIndex >= sampleList.size()) {
            return;
        }

        Sample sample = sampleList.get(rowIndex);
        if (aColumn == COL_NAME_INDEX) {
            sample.setName(value.toString());
            
        } else if (aColumn == COL_MID_SEQ_INDEX) {
            // A list is stored as given; anything else becomes a one-element list of its string
            // form.
            if (value instanceof List) {
                sample.setMidSequences((List)value);
            } else {
                log.error("mid seq?:"+value.getClass()+":"+value.toString());
                List<String> midList = new ArrayList<String>();
                midList.add(value.toString()); // FIXME: assume only one
                sample.setMidSequences(midList);
            }

        } else if (aColumn == COL_SFF_FILES_INDEX) {
            log.debug("sff files:"+value.toString());
            if (value instanceof List) {
                sample.setReadFiles((List) value);
            } else {
                log.error("sff files?:"+value.getClass()+":"+value.toString());
            }
        }
    }


    private void sortLists() {
    }


    public Sample getRow(int row) {
        return sampleList.get(row);
    }


    public void replaceRow(int row, Sample s) {
        sampleList.set(row, s);
        
        fireTableRowsUpdated(row, row);
    }
    
    
    public void deleteRow(int rowIndex) {
        sampleList.remove(rowIndex);

        fireTableRowsDeleted(rowIndex, rowIndex);
    }


    /**
     * Samples are collected before removing so earlier removals do not shift later indexes.
     * removeAll removes by equals, so equal samples in other rows also go. A data-changed event
     * is fired, so any set of rows may be given.
     */
    public void deleteRows(int[] rows) {
        Collection<Sample> samples = new ArrayList<Sample>(rows.length);
        for (int row : rows) {
            samples.add(sampleList.get(row));
        }

        sampleList.removeAll(samples);

        fireTableDataChanged();
    }


    /**
     * Fires no table event, so an attached table learns of the row only on a later change
     * notification.
     */
    public void addRow(Sample s) {
        sampleList.add(s);
    }

    
    @Override
    public Object getValueAt(int aRow, int aColumn) {
        // An out-of-range row throws from get.
        Sample sample = sampleList.get(aRow);
        
        if (aColumn == COL_NAME_INDEX) {
            return sample.getName();
            
        } else if (aColumn == COL_MID_SEQ_INDEX) {
            return sample.getMidSequences();
            
        } else if (aColumn == COL_SFF_FILES_INDEX) {
            return sample.getReadFiles();
        }
        
        // Any other column index yields "?" followed by the index.
        return "?"+aColumn;
    }


    @Override
    public int getRowCount() {
        return sampleList.size();
    }


    @Override
    public int getColumnCount() {
        // Reports two columns, so a table never asks for the files column.
        return COLUMN_NAMES.length - 1; // files column is not shown
    }


    @Override
    public String getColumnName(int aColumn) {
        // Labels are wrapped by UIUtilities.toHTML; an unknown index gives an empty label.
        String columnLabel = "";
        switch (aColumn) {
            case COL_NAME_INDEX:
                columnLabel = "<br>Sample<br>Name";
                break;
            case COL_MID_SEQ_INDEX:
                columnLabel = "<br>MID-Seq<br>";
                break;
 
            case COL_SFF_FILES_INDEX:
                columnLabel = "SFF<br>Files";
                break;
                
        }
        
        return UIUtilities.toHTML(columnLabel);
    }

}
