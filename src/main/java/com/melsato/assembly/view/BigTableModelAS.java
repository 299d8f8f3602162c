/*
 * Table model that shows a parsed ACE alignment: column 0 holds the column index, column 1 the
 * read name and the rest the read bases, with reference bases as column names. Two sections are
 * kept: mainas, a larger loaded section, and alignSection, a sub-section of getColumnCount columns
 * cut from it at columnStartIndex. setData installs a main section directly; setVisibleStartColumn
 * either keeps the sub-section, cuts a new one from mainas, or reloads mainas from the contig file
 * through getData and getAlignSection. Each path that replaces a section ends with
 * fireTableStructureChanged so the table rebuilds its columns.
 */
package com.melsato.assembly.view;

import com.melsato.assembly.service.AlignRow;
import com.melsato.assembly.service.AlignSection;
import com.melsato.assembly.service.IAlignSection;
import com.melsato.assembly.service.ReadIdentifier;
import com.melsato.assembly.service.results.AceParser;
import com.melsato.assembly.view.results.IAlignSectionTableModel;

import java.io.File;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Deprecated
public class BigTableModelAS
extends BigTableModel 
implements IAlignSectionTableModel {
    private final Log log = LogFactory.getLog(getClass());

    /**
     * Names the contig whose ACE file getData loads.
     */
    String contigName = "";
    IAlignSection mainas;
    /**
     * Number of columns getData requests for a reloaded main section, e.g. start 2000 loads
     * 2000..52000.
     */
    int mainAsSize = 50000;
    IAlignSection alignSection;
    /**
     * Global alignment column shown at the table's left edge; it is both the sub-section start and
     * the offset used to place reads.
     */
    int columnStartIndex  = 0;
    /**
     * Busy flag for this class's getData; it hides the superclass field of the same name.
     */
    boolean gettingData = false;
    
    
    /**
     * The superclass constructor still allocates its 1000 x 1000 grid; rows shown here come from
     * alignSection instead.
     */
    public BigTableModelAS () {    }
    
    public BigTableModelAS (int rows, int cols) {
    	tableRows = rows;
        tableCols = cols;
    }

    @Override
	public int getVisibleStartColumn() { return columnStartIndex; }
	@Override
	public int getVisibleStartBase() { return columnStartIndex; }
	@Override
	public int getBaseForColumn(int col) { return col; }
	@Override
	public int getColumnForBase(int bi) { return bi; }
	@Override
	public int getTotalReferenceAlignmentBases() { return 0; }
	@Override
	public void setTotalReferenceAlignmentBases(int total) {  }
	@Override
	public int getDatabaseStartColumn() { return mainas.getStartColumn(); }
	@Override
	public int getDatabaseStopColumn() { return mainas.getStopColumn(); }
	@Override
	public int getDatabaseStartBase() { return mainas.getStartColumn(); }
	@Override
	public boolean setVisibleStartBase(int bi) { return true; }
	@Override
	public boolean isBaseInDatabaseRange(int bi) { return true; }
	@Override
	public boolean isColInDatabaseRange(int ci) { return true; }

    @Override
	public String getName() {return mainas.getAlignSectionName();   }
    
    @Override
	public void setData(Object as, int startIndex) {
        // The argument must be an IAlignSection; the visible start is taken from its own start
        // column.
        mainas = (IAlignSection) as;
        columnStartIndex = mainas.getStartColumn();
        log.debug(" BTMAS setData csi:"+columnStartIndex);
        
        int start = columnStartIndex;
        int stop = start + this.getColumnCount();
        // The sub-section spans exactly getColumnCount columns from the visible start, e.g.
        // 1000..1100 for 100 columns.
        IAlignSection ss = AlignSection.createSubSection(mainas, start, stop);
        
        log.debug("BTMAS SS con:"+ss.getReference().getAlignment());
        alignSection = ss;
        
        log.debug("---------- BTMAS end setData");
        // A structure change rather than a data change, so the table recreates its columns and
        // rereads the row count and names.
        this.fireTableStructureChanged();
    }
    
    @Override
	void getData () {
        // Reentrant calls return immediately while a load is in progress.
        if(gettingData) {
            log.debug("BTMAS drop getData - already");
            return;
        }
        
        log.debug("------------ BTMAS getting Data");
        gettingData = true;
        
        int start = columnStartIndex;
        int stop = start+mainAsSize;
        int rs = 0;
        int re = 0;
        
        log.debug("BTMAS getAS cn:"+contigName+" "+start+":"+stop);
        // If loading fails, the earlier sections stay in place and no event fires.
        AlignSection as = this.getAlignSection(contigName, start, stop, rs, re);
        if(as == null) {
            gettingData = false;
            return;
        }
        
        mainas = as;
        
        int ssstart = columnStartIndex;
        int ssstop = ssstart + this.getColumnCount();
        IAlignSection ss = AlignSection.createSubSection(mainas, ssstart, ssstop);
        

        log.debug("BTMAS SS con:"+ss.getReference().getAlignment());
        alignSection = ss;
        gettingData = false;
        log.debug("---------- BTMAS end getData");
        this.fireTableStructureChanged();
    }
    
    @Override
	public boolean setVisibleStartColumn (int s) {
        log.debug("\n ---------------- BTMAS set col start:"+s);

        columnStartIndex = s;
        
        if(mainas==null) {this.getData();}
        
        // Three cases: a start inside the current sub-section leaves it as is, a start inside
        // mainas but outside the sub-section cuts a new sub-section, and a start outside mainas
        // reloads it through getData.
        if(s >= mainas.getStartColumn() &&  s < mainas.getStopColumn()) {
            // draw vis portion
            if(s >= alignSection.getStartColumn() &&  s < alignSection.getStopColumn()) {
                log.debug("BTMAS do nothing >>>>>>>>>.");
            } else {
                log.debug("BTMAs new ss >> "+alignSection.getStartColumn()+":"+alignSection.getStopColumn()+">>>>>>>>");
                // fix sub
                        
                int start = columnStartIndex;
                int stop = start + this.getColumnCount();
                IAlignSection ss = AlignSection.createSubSection(mainas, start, stop);
                
                log.debug("SS con:"+ss.getReference().getAlignment());
                alignSection = ss;
            }
            
        } else {
            log.debug("BTMAS outside of mstart:"+mainas.getStartColumn()+ " mstop:"+mainas.getStopColumn());
            // fix main + fix sub
            this.getData();
        }
        this.fireTableStructureChanged();
        // Always true, so a caller that loads a new section on false never does so for this model.
        return true;
    }

    @Override
	public int getColStartIndex() { return columnStartIndex; }
    @Override
	public int getRowCount () {
        if(alignSection==null) {return 0;}
        // Rows follow the reads of the current sub-section; zero until a section is set.
        return alignSection.getNumReads();
    }

    @Override
	public int getColumnCount () { return tableCols;   }

    @Override
	public List<ReadIdentifier> getReadsWithFlowgrams() { return null; }
    
    @Override
	public Object getValueAt (int row, int col) {
        int dataCol = col + columnStartIndex;
        if (col == 0) { return String.valueOf(dataCol);        }
        
        // seq 
        AlignRow ar = alignSection.getRead(row);
        
        if(col==1) {return ar.getName();} // row header..
        
        int dcol = col-2;
        String seq = ar.getAlignment();
        int ss = ar.getGlobalStartColumn();
        // Offset of the read's first base from the visible start: with start 100 and a read
        // starting at 105, table column 10 gives dcol 8 and index 3, the read's fourth character,
        // while columns below 7 show a blank.
        int offset = ss - columnStartIndex;
        
        if(dcol < offset) {return " ";}
        
        int index = dcol-offset;
        // Columns past the end of the read's aligned string also show a blank.
        if(index >= seq.length()) { return " ";}
        
        char c = seq.charAt(index);
        
        return String.valueOf(c);
    }
    
    @Override
	public String getColumnName(int col) {
        if (col == 0) { return "colIndex"; }
        if(col==1) {return "read"; } // row header
        
        int dataCol = col - 2;
        
        if(alignSection==null) {
            // Without a section the names act as a ruler: data columns 0, 10, 20 show their number
            // and the rest a dot.
            if(dataCol%10==0) {  return String.valueOf(dataCol); 
            } else { return ".";}
        }
        
        String ref = alignSection.getReference().getAlignment();
        // Letters come from the sub-section's reference alignment at the same data column, and
        // columns beyond its length get a blank.
        if(dataCol >= ref.length()) { return " ";}
        char c = ref.charAt(dataCol);
        return String.valueOf(c);
    }
        
    public AlignSection getAlignSection(String contigName, int start, int stop, int rs, int re) {
        log.debug("SAAAS getAS cn:"+contigName);
        String contigFilePath = "/data/ace/"+contigName+".ace"; 
        File contigFile = new File(contigFilePath);
        AlignSection alignSection;
        try {
            // The file path is built from the contig name under a fixed directory; any parse
            // exception is logged and turns into a null result.
            alignSection = AceParser.processFileAceGetAlignSection(contigFile, contigName, start, stop);
        } catch (Exception ex) {
            log.error(ex.getMessage(),ex);
            return null;
        }
        // Start and stop are stamped on the parsed section so the range checks in
        // setVisibleStartColumn compare against the requested window.
        alignSection.setStartColumn(start);
        alignSection.setStopColumn(stop);
        log.debug("SAAAS getAS as reads:"+alignSection.getNumReads());
        return alignSection;
    }

    @Override
	public boolean isSFFread(int row) {
        // row indexes the reads of the current sub-section, as in getValueAt.
        AlignRow ar = alignSection.getRead(row);
        return ar.isSFFread();
    }
    
    public boolean isSFFread(ReadIdentifier readName) {
        AlignRow ar = null;
        return ar == null ? false : ar.isSFFread();
    }

	@Override
	public List<ReadIdentifier> getReadsWithFlowgrams(int visCol) {
		return null;
	}

	@Override
	public int getVisibleEndColumn() {
		return 0;
	}

	@Override
	public int getVisibleEndBase() {
		return 0;
	}

	@Override
	public int getGlobalColumnFromViewColumn(int viewColumn) {
		return 0;
	}

	@Override
	public AlignRow getAlignmentRow(int alignRow) {
		return null;
	}

	@Override
	public int getAlignmentRowIndex(AlignRow alignRow) {
		return 0;
	}

	@Override
	public int getRowNumWithSeqId(int seqId) {
		return 0;
	}

	@Override
	public int getGlobalAlignmentColumn(int tableColumn) {
		return 0;
	}

	@Override
	public boolean isDifference(int row, int column) {
		return false;
	}

	@Override
	public boolean isDifferenceColumn(int column) {
		return false;
	}

}
