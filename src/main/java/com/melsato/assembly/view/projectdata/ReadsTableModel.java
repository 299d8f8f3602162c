/*
 * Backs a Swing table of read data files for a project, keeping one ReadData per row in a list
 * that is re-sorted after every insert. A listener attached to the project in the constructor
 * compares the old and new read-data lists, deleting rows for facades that disappeared and adding
 * rows for new ones. Subclasses decide through getModelReadTypes which read types belong in the
 * table. getValueAt feeds the view with numbers clamped at -1, getValueAsTextAt feeds the text
 * export in writeTextCommon, and getColumnName builds HTML headers whose wording depends on
 * whether the project is a mapper.
 */
package com.melsato.assembly.view.projectdata;

import com.melsato.Utilities;
import com.melsato.analysis.FileFormat;
import com.melsato.assembly.model.PairedEndStatus;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.model.ReadDataFacade;
import com.melsato.assembly.model.ReadType;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.service.ReadDataFromService;
import com.melsato.assembly.service.ReadDataToService;
import com.melsato.ui.UIUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ReadsTableModel extends AbstractTableModel
{
	private final Log log = LogFactory.getLog(getClass());

	/**
	 * Row order is the natural order of ReadData, restored by addRow after each insert, so a row
	 * index is only valid until the next add or delete.
	 */
	private final List<ReadData>	readList = new ArrayList<ReadData>();

	/**
	 * Column indices; the mapped and assembled variants share an index (5, 6, 7 and 11), so one
	 * column shows whichever applies and getColumnName picks the wording from the project type.
	 */
	static final int COL_NAME_INDEX 					= 0;
	static final int COL_PAIREDEND_STATUS_INDEX			= 1;
	static final int COL_MULTIPLEX_INDEX				= 2;
	static final int COL_NUM_READS_USED_INDEX			= 3;
	static final int COL_NUM_BASES_USED_INDEX			= 4;
	static final int COL_PERCENT_MAPPED_READS_INDEX	    = 5;
	static final int COL_PERCENT_ASSEMBLED_READS_INDEX	= 5;
	static final int COL_PERCENT_MAPPED_ALL_READS_INDEX	    = 6;
	static final int COL_PERCENT_ASSEMBLED_ALL_READS_INDEX	= 6;
	static final int COL_PERCENT_MAPPED_BASES_INDEX	    = 7;
	static final int COL_PERCENT_ASSEMBLED_BASES_INDEX	= 7;
	static final int COL_INFERRED_READ_ERROR			= 8;
	static final int COL_SPACER							= 9;
	static final int COL_PERCENT_PAIRED_READS_INDEX		= 10;
	static final int COL_PERCENT_PAIRS_BOTH_MAPPED_INDEX	= 11;
	static final int COL_PERCENT_PAIRS_BOTH_ASSEMBLED_INDEX	= 11;


    /**
     * Plain header text used by getRowHeaderColumnName and the text export, while the view gets
     * the HTML labels from getColumnName; getColumnCount is the length of this array, so it fixes
     * the number of columns.
     */
    private static final String[] COL_NAMES = {
         "Name",
         "Read Type",
         "Multiplex",
         "# Reads Used",
         "# Bases Used",
         "% Reads Mapped/Asm",
         "% All Reads Mapped/Asm",
         "% Bases Mapped/Asm",
         "Inferred read error",
         "", //  "" Just a spacer
         "% Paired Reads",
         "% Pairs Both Mapped/Asm",
      };

    /**
     * One sample string per column, twelve entries in the same order as COL_NAMES.
     */
    public static final Object[] LONG_VALUES =
    {
      "NeurosporaCrassaXXXXX.sff",
      "non-paired-end",
      "multiplexXXXX",
      "123,456,789",
      "123,456,789",
      "Percent Reads",
      "Percent Reads",
      "Percent Bases",
      "inferred ",
      "sp",
      "Percent1",
      "Assembled1"
    };

    private final Project project;

    /**
     * The listener is attached during construction, so project events from then on update this
     * model; getModelReadTypes is not called here, only later from addRow and isContainedInModel.
     */
    protected ReadsTableModel(Project project)
    {
    	this.project = project;

    	addProjectListeners();
    }

    public void addRow(ReadDataFacade facade) {
    	// Only facades whose read type is one this model shows become rows; others are dropped
    	// without a message.
    	if(isContainedInModel(facade)) {
    		addRow(new ReadData(facade));
    	}
    }

    public void addRow(ReadData read) {
    	log.info("addRow - read num with per:" + read.getNumWithPairedRead());
    	log.info("addRow - pers:"+read.getPairedEndReadStatus());
    	readList.add(read);

    	// Re-sorting can move any existing row, which is why the whole table is reported changed
    	// rather than a single inserted row.
    	Collections.sort(readList);

    	fireTableDataChanged();
    }

    /*
     * More heavy duty version of deleteRow(int)
     * Used by some property changes.
     */
    public void deleteRow(ReadDataFacade deleteFacade) {
    	// Rows are matched with isSameReadData, not equals, and only the first match is removed;
    	// if no row matches, nothing changes.
    	if(isContainedInModel(deleteFacade)) {
    		// need to figure out the index by comparing the facade in the model to 
    		// the given deleteFacade
    		int index = 0;
    		boolean deletionFound = false;
    		for(ReadData readData: readList) {
    			ReadDataFacade modelFacade = readData.getReadDataFacade();

    			//  Perform an equality comparison.
    			deletionFound = modelFacade.isSameReadData(deleteFacade);
    			if(deletionFound) {
    				break;
    			}

    			index++;
    		}
    		if(deletionFound) {
        		deleteRow(index);
    		}
    	}
    }

    public void deleteRow(int rowIndex) {
    	// Removes by position, so an index outside 0 to size-1 throws IndexOutOfBoundsException
    	// from the list.
    	readList.remove(rowIndex);
    	fireTableRowsDeleted(rowIndex, rowIndex);
    }


    private void addProjectListeners() {
        project.addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Event names are mapped to Property constants; events for any other property are
				// ignored.
				Property property = Utilities.getProperty(Property.class, evt.getPropertyName());

				if(property == Property.ReadData) {
					List<ReadDataFacade> oldReadData = (List<ReadDataFacade>)evt.getOldValue();
					List<ReadDataFacade> newReadData = (List<ReadDataFacade>)evt.getNewValue();

					// The diff relies on ReadDataFacade equality: for old [a, b] and new [b, c],
					// readDataRemoved becomes [a] and readDataAdded becomes [c], so b keeps its
					// row untouched.
					List<ReadDataFacade> readDataRemoved = new ArrayList<ReadDataFacade>(oldReadData);
					List<ReadDataFacade> readDataAdded = new ArrayList<ReadDataFacade>(newReadData);
					readDataRemoved.removeAll(newReadData);
					readDataAdded.removeAll(oldReadData);

					// Removals and additions go through the facade-based methods, so the read-type
					// filter is applied to each one again.
					for(ReadDataFacade remove: readDataRemoved) {
						deleteRow(remove);
					}

					for(ReadDataFacade add: readDataAdded) {
						addRow(add);
					}
				}else if(property == Property.State) {
					// an element in the list got updated.  wipe them all
					fireTableDataChanged();

				}
			}
		});
    }

    abstract public List<ReadType> getModelReadTypes();

	public boolean isContainedInModel(ReadDataFacade readDataFacade) {
		// When a facade has both services, the to-service's read type decides; with neither, an
		// error is logged and the facade is left out.
		List<ReadType> types = getModelReadTypes();

		ReadDataToService toService = readDataFacade.getToService();

		if(toService != null) {
			return types.contains(toService.getReadType());
		}else {
			ReadDataFromService fromService = readDataFacade.getFromService();
			if(fromService != null) {
				return types.contains(fromService.getReadType());
			}else {
				log.error("Encountered readDataFacade that was neither from nor to");

				return false;
			}
		}
	}

    public ReadData getRow(int row) {
    	return readList.get(row);
    }

    /**
     * This method is invoked when an item in the view is changed; only the paired-end status is editable.
     */
	public void setValueAt(Object aValue, int aRow, int aColumn) {
	 // Rows past the end are ignored, and the value is cast to PairedEndStatus, so the cell editor
	 // must hand back that type.
	 if (aRow >= readList.size())  return;
     if (aColumn == COL_PAIREDEND_STATUS_INDEX) {
    	 ReadData gsRead = readList.get(aRow); //get the gsData for this particular row...
         gsRead.setUserPairedEndReadStatus((PairedEndStatus)aValue);
     }

	}

    public Object getValueAt(int aRow, int aColumn) {
        ReadData gsRead = readList.get(aRow);
        if (aColumn == COL_NAME_INDEX) {
            return gsRead.getName();
        } else if (aColumn == COL_PAIREDEND_STATUS_INDEX) {
            return gsRead.getPairedEndReadStatus();
        } else if (aColumn == COL_MULTIPLEX_INDEX) {
        	// Joins MID option names with ", " and no trailing separator, since numOpts counts
        	// down and the separator is skipped after the last name: options A, B, C give "A, B,
        	// C", and an empty list gives an empty string.
        	String mids = "";

        	List<MIDOption> midOptionsList = gsRead.getMIDOptionsList();
        	int numOpts = midOptionsList.size();
        	for(MIDOption opt:midOptionsList){
        		mids += opt.getName();
        		--numOpts;
    			if(numOpts != 0) {
    				mids += ", ";
    			}
        	}

        	return mids;
        } else if (aColumn == COL_NUM_READS_USED_INDEX) { //# reads used
        	// Numeric cells return boxed longs or floats through ensure, so any negative count or percent
        	// shows as -1.
        	return ensure(gsRead.getNumMappedOrAlignedReads());
        } else if (aColumn == COL_NUM_BASES_USED_INDEX) { // # Bases used
          	return ensure(gsRead.getNumMappedOrAlignedBases());
        } else if (aColumn == COL_PERCENT_MAPPED_READS_INDEX || aColumn == COL_PERCENT_ASSEMBLED_READS_INDEX) { // % reads aligned
          	return ensure(gsRead.getPercentReadsMappedOrAligned());
        } else if (aColumn == COL_PERCENT_MAPPED_ALL_READS_INDEX || aColumn == COL_PERCENT_ASSEMBLED_ALL_READS_INDEX) { // % reads used
          	return ensure(gsRead.getPercentReadsMappedOrAlignedAll());
        } else if (aColumn == COL_PERCENT_MAPPED_BASES_INDEX || aColumn == COL_PERCENT_ASSEMBLED_BASES_INDEX) { // % bases aligned
          	return ensure(gsRead.getPercentBasesMappedOrAligned());
        } else if(aColumn == COL_INFERRED_READ_ERROR){ // Percent inferred read erros
        	return ensure(gsRead.getPercentInferredReadError());
        } else if(aColumn == COL_SPACER) {
        	return "";
        } else if (aColumn == COL_PERCENT_PAIRED_READS_INDEX) {
          	return ensure(gsRead.getPercentPairedReads());
        } else if (aColumn == COL_PERCENT_PAIRS_BOTH_MAPPED_INDEX || aColumn == COL_PERCENT_PAIRS_BOTH_ASSEMBLED_INDEX) { // % pairs both algined
          	return ensure(gsRead.getPercentPairedReadsBothAligned());
        } else {
          // Any column outside the known indices yields "?" plus the index, for example "?12".
          return "?" + aColumn;
        }
    }

    private static long ensure(long val)
    {
    	if(val < 0)
    		val = -1;
    	return val;
    }

    // For primitives...
    private static float ensure(float val)
    {
    	if(val < 0)
    		val = -1;
    	return val;
    }

     /**
      * Text counterpart of getValueAt used by writeTextCommon; values skip ensure, so a count of
      * -5 prints as "-5", and percentages print in Float.toString form such as "12.5".
      */
     public Object getValueAsTextAt(int aRow, int aColumn) {
        ReadData gsRead = readList.get(aRow);
        if (aColumn == COL_NAME_INDEX) {
            return gsRead.getName();
        } else if (aColumn == COL_PAIREDEND_STATUS_INDEX) {
            return gsRead.getPairedEndReadStatus().toString();
        } else if (aColumn == COL_MULTIPLEX_INDEX) {
			String mids = "";

        	List<MIDOption> midOptionsList = gsRead.getMIDOptionsList();
        	int numOpts = midOptionsList.size();
        	for(MIDOption opt:midOptionsList){
        		mids += opt.getName();
        		--numOpts;
    			if(numOpts != 0) {
    				mids += ", ";
    			}
        	}

        	return mids;
        } else if (aColumn == COL_NUM_READS_USED_INDEX) { //# reads used
        	return Long.toString(gsRead.getNumMappedOrAlignedReads());
        } else if (aColumn == COL_NUM_BASES_USED_INDEX) { // # Bases used
          	return Long.toString(gsRead.getNumMappedOrAlignedBases());
        } else if (aColumn == COL_PERCENT_MAPPED_READS_INDEX || aColumn == COL_PERCENT_ASSEMBLED_READS_INDEX) { // % reads aligned
          	return Float.toString(gsRead.getPercentReadsMappedOrAligned());
        } else if (aColumn == COL_PERCENT_MAPPED_ALL_READS_INDEX || aColumn == COL_PERCENT_ASSEMBLED_ALL_READS_INDEX) { // % reads used
          	return Float.toString(gsRead.getPercentReadsMappedOrAlignedAll());
        } else if (aColumn == COL_PERCENT_MAPPED_BASES_INDEX || aColumn == COL_PERCENT_ASSEMBLED_BASES_INDEX) { // % bases aligned
          	return Float.toString(gsRead.getPercentBasesMappedOrAligned());
        } else if(aColumn == COL_INFERRED_READ_ERROR){ // Percent inferred read erros
        	return Float.toString(gsRead.getPercentInferredReadError());
        } else if(aColumn == COL_SPACER) {
        	return "";
        }else if (aColumn == COL_PERCENT_PAIRED_READS_INDEX) {
          	return Float.toString(gsRead.getPercentPairedReads());
        } else if (aColumn == COL_PERCENT_PAIRS_BOTH_MAPPED_INDEX || aColumn == COL_PERCENT_PAIRS_BOTH_ASSEMBLED_INDEX) { // % pairs both algined
          	return Float.toString(gsRead.getPercentPairedReadsBothAligned());
        } else {
           return "?" + aColumn;
        }
     }

    public int getRowCount() {
        return readList.size();
    }

    public int getColumnCount() {
        return COL_NAMES.length;
    }

    public String getColumnName(int aColumn) {
    	// Labels use <br> line breaks and are wrapped by UIUtilities.toHTML; any project type
    	// other than Mapper gets the Assembled wording, and an unknown column gets an empty label.
    	String columnLabel = "";

    	ProjectType projectType = project.getProjectType();

    	switch(aColumn) {
    		case COL_NAME_INDEX:
            	columnLabel = "<br>Name<br><br>";
    		break;
    		case COL_PAIREDEND_STATUS_INDEX:
              	columnLabel = "Read Type";
    		break;
    		case COL_MULTIPLEX_INDEX:
    			columnLabel = "Multiplex";
    		break;
    		case COL_NUM_READS_USED_INDEX: //Number of reads not filtered out...
    			columnLabel = "Number<br>of Reads<br>Used";
    		break;
    		case COL_NUM_BASES_USED_INDEX://Number of bases not filtered out...
    			columnLabel = "Number<br>of Bases<br>Used";
    		break;
    		case COL_PERCENT_MAPPED_READS_INDEX://Number of reads that are assembled into contigs...
    			columnLabel = projectType==ProjectType.Mapper ? "Percent<br>Reads<br>Mapped" : "Percent<br>Reads<br>Assembled";
    		break;
    		case COL_PERCENT_MAPPED_ALL_READS_INDEX:
    			columnLabel = projectType==ProjectType.Mapper ? "Percent<br>All Reads<br>Mapped" : "Percent<br>All Reads<br>Assembled";
    		break;
    		case COL_PERCENT_MAPPED_BASES_INDEX://Number of bases assembled...
    			columnLabel = projectType==ProjectType.Mapper ? "Percent<br>Bases<br>Mapped" : "Percent<br>Bases<br>Assembled";
    		break;
    		case COL_INFERRED_READ_ERROR:
    		    columnLabel = "Inferred<br>Read<br>Error";
    		break;

    	    	// a column that needs to be spaced out to so
    	    	// column headers like "Percent Paired..."
    	    	// appear in the second row of the header
    		case COL_SPACER:
    			columnLabel = "";
    		break;

    	    case COL_PERCENT_PAIRED_READS_INDEX:
                columnLabel = "Percent<br>Paired<br>Reads";
    	    break;

    		case COL_PERCENT_PAIRS_BOTH_MAPPED_INDEX:
                columnLabel = projectType==ProjectType.Mapper ? "Percent<br>Pairs Both<br>Mapped" : "Percent<br>Pairs Both<br>Assembled";
			break;
    	}
    	return UIUtilities.toHTML(columnLabel);
    }

    public boolean isCellEditable(int row, int column) {
        // The paired-end status column is the only column setValueAt stores.
        return (column == COL_PAIREDEND_STATUS_INDEX);
    }

    /**
     * Provides a consistent interface to the names in COL_NAMES, indexed by
     * model column.
     */
    public static String getRowHeaderColumnName(int visCol) {
    	// A visCol outside 0 to 11 throws ArrayIndexOutOfBoundsException.
    	return COL_NAMES[visCol];
    }

    public void writeTextCommon(PrintWriter pw, String title, String separator) {
		int numRowsToPrint = getRowCount();
		// An empty model prints only a one-line notice, such as "No Reads in the project." for
		// title "Reads", and no header.
		if(numRowsToPrint == 0) {
			pw.print("No " + title + " in the project.");
			pw.println();
			return;
		}

		pw.println();
		pw.print(title);
		pw.println();

		// Each header cell is followed by the separator, including the last, whereas data rows put
		// it only between cells: with a tab separator and twelve columns, a header line has twelve
		// tabs and a data line eleven.
		for(int c=0;c<getColumnCount();c++) {
			pw.print(getRowHeaderColumnName(c)+separator);
		}
		pw.println();
		pw.println("----------------------------------------------------");
		for(int row=0;row < getRowCount();row++){
			for(int col=0;col< getColumnCount();col++) {
				// The cast assumes getValueAsTextAt yields a String for every column.
				String column = (String)getValueAsTextAt(row, col);
				pw.print(column);

				if(col<getColumnCount()-1) {
					pw.print(separator);
				}
			}
			pw.println();
    	}

    }

    public void write(PrintWriter pw, String title, FileFormat format)
    {
		// Uses the delimiter of the given format as the column separator.
		writeTextCommon(pw, title, format.getDelimiter());
    }
}
