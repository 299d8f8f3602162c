package com.melsato.assembly.view;

import com.melsato.assembly.model.Assembler;
import com.melsato.assembly.service.AlignRow;
import com.melsato.assembly.service.AlignSection;
import com.melsato.assembly.service.IAlignSection;
import com.melsato.assembly.service.ReadIdentifier;
import com.melsato.assembly.view.results.IAlignSectionTableModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Alternative table model stores alignment sections in a compact form and allows
 * them to be visualized in a different table model.
 * To avoid keeping the entire contig we process an alignment section
 * and extract only the portions relevant to the viewable portions of the
 * contig. 
 */
public class AlignTableModel2 extends AbstractTableModel implements IAlignSectionTableModel {
    private static final Log LOG = LogFactory.getLog(AlignTableModel2.class);
    public static final String NULL_VALUE = "";
    private boolean debugColZero = false;
    int totaleReferenceAlignmentBases = 0;
    int totalReferenceAlignmentColumns = 0;
    private IAlignSection databaseSection;
    private IAlignSection visibleAlignSection;
    int visibleStartColumn = 0;
    private int[] colOffsetToBaseOffset;
    private int[] baseOffsetToColOffset;
    
    // map of alignRows starting as key column
    private Map<Integer, List<AlignRow> > globalStartColumnToAlignRow = new HashMap<Integer, List<AlignRow> >();
    // map of alignRows ending as key column
    private Map<Integer, List<AlignRow> > globalStopColumnToAlignRow = new HashMap<Integer, List<AlignRow> >();

    private int viewableColumnWidth = 1;
    private int minRows = 20;
    
    
    
    public AlignTableModel2() {
        
    }
    /**
     * Constructor
     * @param rows
     * @param cols number of nucleotide columns to view
     */
    public AlignTableModel2(int rows, int cols) {
        this.viewableColumnWidth = cols;
    }
    public void updateViewableColumnWidth(int viewableColumnWidth) {
        if (viewableColumnWidth == this.viewableColumnWidth) {
            return;
        }
        this.viewableColumnWidth = viewableColumnWidth;
        if (databaseSection == null) {
            return;
        }
        LOG.debug("ATM2 updateCC:" + viewableColumnWidth);
        // When the new window would run past the last column, it is shifted left to keep the full
        // width. For example, total 1000, start 980 and width 40 give columns 961 to 1000.
        int start = visibleStartColumn;
        int end = start + viewableColumnWidth -1;
        if (end > totalReferenceAlignmentColumns) {
           end = totalReferenceAlignmentColumns;
           start = end - viewableColumnWidth + 1;
           // A window wider than the whole alignment still starts at column 0.
           visibleStartColumn = Math.max(start, 0);
        }
        loadGlobalColumnRange(start, end);
        fireTableStructureChanged();
    }
    
    /**
     * Return the base in the reference associated with this column
     * If this column actually contains an indel in the reference then the value returned
     * is the base following the indel.
     * @param column
     * @return base 
     */
    @Override
    public int getBaseForColumn(int column) {
        int base = -1;
        // Offsets are relative to the loaded section. Columns outside it return -1 after logging.
        if (colOffsetToBaseOffset == null) {
            return base;
        }
        int columnOffset = column - getDatabaseStartColumn();
        // check bounds and offset to base
        if (columnOffset >= 0 && columnOffset < colOffsetToBaseOffset.length) {
            base = colOffsetToBaseOffset[columnOffset] + getDatabaseStartBase();
        }
        else {
            LOG.debug("getBaseForColumn error column:"+ columnOffset + " arrayLen:" + colOffsetToBaseOffset.length);
        }
        return base;
    }
    
    /**
     * A gap column maps to the following base, so one is subtracted to give the last base at or
     * before the column. With reference "AC-G", column offset 2 yields base offset 1 rather than
     * 2. The global column is first turned into a table column (plus one for the name column)
     * before the reference character is read.
     */
    private int getConservativeBaseForColumn(int column) {
        int conservativeBase = getBaseForColumn(column);
        // indels reference aligned by '-' are counted as exclusive
        if (getReferenceAlignCharAtVisibleColumn(column - visibleStartColumn+1) == '-') {
            conservativeBase--;
        }
        return conservativeBase;
    }
    
    /**
     * Return the column associated with the base position.
     * @param baseNum
     * @return column, -1 if the base is not in the loaded data
     */
    @Override
    public int getColumnForBase(int baseNum) {
        int column = -1;
        if (baseOffsetToColOffset == null) {
            return column;
        }
        // where would it have in data structure
        int baseOffset = baseNum - getDatabaseStartBase();
        // Always lands on a real-base column, never a gap column, because only base columns are
        // stored in the reverse map.
        if (baseOffset >= 0 && baseOffset < baseOffsetToColOffset.length) {
            column = baseOffsetToColOffset[baseOffset] + getDatabaseStartColumn();
        }
        else {
            LOG.debug("getColumnForBase error-no data - boffset:" + baseOffset + " arrayLen:" + baseOffsetToColOffset.length +
                    " startbase:" + getDatabaseStartBase());
        }
        return column;
    }

    /**
     * Returns reference base number at the start of the table
     * @return
     */
    @Override
    public int getVisibleStartBase() {
        return getBaseForColumn(visibleStartColumn);
    }
    /**
     * Builds the two lookup arrays for the loaded section. Gap columns ('-' or '*') get the offset
     * of the next real base and no reverse entry. So the column array is many-to-one, and the base
     * array points only at real-base columns. Example: reference "AC-G" gives column offsets
     * [0,1,2,2] and base offsets [0,1,3]. The reverse array is sized by
     * Assembler.countUngappedBases. That count must equal the number of non-gap columns the loop
     * visits, or the write into baseOffsetToColOffset runs past its end.
     */
    private void populateColAndBaseOffsets() {
        String referenceAlignment = databaseSection.getReference().getAlignment();
        int alignmentColumnCount = referenceAlignment.length();
        int alignmentBaseCount = Assembler.countUngappedBases(referenceAlignment);
        LOG.debug("refa len:" + alignmentColumnCount + " basec:" + alignmentBaseCount);
        colOffsetToBaseOffset = new int[alignmentColumnCount];
        baseOffsetToColOffset = new int[alignmentBaseCount];
        int base = 0; // note this is the offset not the actual number
        for (int column = 0; column < alignmentColumnCount; column++) {
            switch(referenceAlignment.charAt(column)) {
                case '-' :
                case '*' :
                    colOffsetToBaseOffset[column] = base; // next base
                    break;
                default:
                    // real base
                    colOffsetToBaseOffset[column] = base;
                    baseOffsetToColOffset[base] = column;  // add to reverse map
                    base++;
                    break;
            }
        }
     }
    @Override
    public int getTotalReferenceAlignmentColumns() {
        return totalReferenceAlignmentColumns;
    }
    @Override
    public void setTotalReferenceAlignmentColumns(int colCount) {
        this.totalReferenceAlignmentColumns = colCount;
    }
    @Override
    public int getTotalReferenceAlignmentBases() {
        return this.totaleReferenceAlignmentBases;
    }
    @Override
    public void setTotalReferenceAlignmentBases(int baseCount) {
        this.totaleReferenceAlignmentBases = baseCount;
    }
    
    @Override
    public int getDatabaseStartBase() {
        if (databaseSection == null) {
            return -1;
        }
        return databaseSection.getStartBase();
    }
    public int getDatabaseStopBase() {
        if (databaseSection == null) {
            return -1;
        }
        return databaseSection.getStopBase();
    }
    @Override
    public int getDatabaseStartColumn() {
        if (databaseSection == null) {
            return -1;
        }
        return databaseSection.getStartColumn();
    }
    @Override
    public int getDatabaseStopColumn() {
        if (databaseSection == null) {
            return -1;
        }
        return databaseSection.getStopColumn();
    }
    @Override
    public boolean isBaseInDatabaseRange(int basePos) {
        int startBase = getDatabaseStartBase();
        int stopBase = getDatabaseStopBase();
        LOG.debug("isBaseInDataRange sb:" + startBase + " stopb:" + stopBase );
        int tableWidth = viewableColumnWidth;
        // The width is counted as bases here, so the whole window from basePos must end at or
        // before stopBase. With stop base 559 and width 60, basePos 500 passes and 501 does not.
        return basePos >= startBase && basePos+tableWidth-1 <= stopBase;
    }
    
    /**
     * Number of consensus bases visible (equivalent to columns minus indels)
     * @return
     */
    public int getVisibleReferenceBases() {
        if (databaseSection == null) {
            LOG.debug("getVisibleReferenceBases called without databaseSection loaded");
            return -1;
        }
        // The end uses the conservative base so trailing gap columns do not count the base that
        // follows them.
        int refStart = getBaseForColumn(getVisibleStartColumn());
        int refEnd = getConservativeBaseForColumn(getVisibleEndColumn());
        LOG.debug("Vis ref = " + refStart + " - " + refEnd );
        return refEnd - refStart + 1;
    }
    
    @Override
    public boolean isColInDatabaseRange(int c) {
        return c >= databaseSection.getStartColumn() && c <= databaseSection.getStopColumn();
    }
    @Override
    public String getName() {
        return databaseSection.getAlignSectionName();
    }
    private static void dumpAS(IAlignSection mainAlignSection) {
        int bstart = mainAlignSection.getStartBase();
        int bstop = mainAlignSection.getStopBase();
        int cstart = mainAlignSection.getStartColumn();
        int cstop = mainAlignSection.getStopColumn();
        int nr = mainAlignSection.getNumReads();
        LOG.error("DBG ATM2 dump AS base start:" + bstart + " stop:" + bstop);
        LOG.error("DBG ATM2 dump AS col  start:" + cstart + " stop:" + cstop);
        LOG.error("DBG ATM2 dump AS  num reads:" + nr);
        
        LOG.error("DBG ATM2 dump con:" + mainAlignSection.getReference().getAlignment());
        int consi = mainAlignSection.getReference().getGlobalStartColumn();
        int conasi = mainAlignSection.getReference().getReadStartBase();
        LOG.error("DBG ATM2 dumpAS consi:" + consi + " con asi:" + conasi);
        for (int i = 0; i < nr; i++) {
            AlignRow al = mainAlignSection.getRead(i);
            int s1 = al.getGlobalStartColumn();
            int as1 = al.getReadStartBase();
            LOG.error("DBG ATM2 dumpAS row si:" + s1 + " asi:" + as1);
        }
        
    }
    private void processNewDatabaseSection() {
        // map reads to start col
        populateStartAndEndColumnAlignmentIndexing();
        // create offsets from column to base indexes
        populateColAndBaseOffsets();
    }
    /**
     * Populate map that allows rows to be looked up by start column and end column.
     * 
     */
    private void populateStartAndEndColumnAlignmentIndexing() {
        this.globalStartColumnToAlignRow.clear();
        this.globalStopColumnToAlignRow.clear();
        int numReads = databaseSection.getNumReads();
        for (int i = 0; i < numReads; i++) {
            AlignRow alignRow = databaseSection.getRead(i);
            int globalStartColumn = alignRow.getGlobalStartColumn();
            List<AlignRow> alignRowsAtStartColumn = globalStartColumnToAlignRow.get(globalStartColumn);
            if (alignRowsAtStartColumn == null) {
                alignRowsAtStartColumn = new ArrayList<AlignRow>();
                globalStartColumnToAlignRow.put(globalStartColumn, alignRowsAtStartColumn);
            }
            alignRowsAtStartColumn.add(alignRow);
            // ending on?
            int len = alignRow.getAlignment().length();
            int globalStopColumnInView = globalStartColumn + len - 1;
            List<AlignRow> alignRowsAtStopColumn = globalStopColumnToAlignRow.get(globalStopColumnInView);
            if (alignRowsAtStopColumn == null) {
                 alignRowsAtStopColumn = new ArrayList<AlignRow>();
                 globalStopColumnToAlignRow.put(globalStopColumnInView, alignRowsAtStopColumn);
            }
            alignRowsAtStopColumn.add(alignRow);
        }
    }
    
    /**
     * Set underlying alignment model
     * @param alignSection
     * @param startBaseIndex
     */
    @Override
    public void setData(Object alignSection, int startBaseIndex) {
        setData(alignSection, startBaseIndex, this.viewableColumnWidth);
     }   
    /**
     * The previous section decides whether the table structure or only its data changed. Structure
     * changes when nothing was loaded yet, or when the name or contig index differs. A null
     * previous name is logged and treated as the same section.
     */
    public void setData(Object alignSection, int startBase, int cols) {
        // Parse AlignSection  
        viewableColumnWidth = cols;
        boolean first = false;
        IAlignSection newDatabaseSection = (IAlignSection)alignSection;
        if (databaseSection == null) {
            first = true;
        }
        // could be a different contig in the same model
        else if (databaseSection.getAlignSectionName() == null) {
            LOG.error("AlignSection name null?");
        }
        else if (!(databaseSection.getAlignSectionName().equals(newDatabaseSection.getAlignSectionName())) ||
                databaseSection.getContigIndex() != newDatabaseSection.getContigIndex()) {
            first = true;
        }
        
        this.databaseSection = newDatabaseSection;
        LOG.debug("setData " + this.databaseSection.getAlignSectionName() + " -----------");
        
        // Must run before getColumnForBase, which reads the base-to-column array rebuilt here.
        processNewDatabaseSection();
        this.visibleStartColumn = getColumnForBase(startBase);
        LOG.info("setData startBase:" + startBase + " vsc:" + visibleStartColumn);
        int cstart = visibleStartColumn;
        int cstop = cstart + this.getNucleotideColumnCount() - 1;
        LOG.debug("setData  col start:" + cstart + " stop:" + cstop);
        // The sub-section is created before loadGlobalColumnRange, which clears its reads and
        // refills them from the column maps.
        visibleAlignSection = AlignSection.createSubSection(this.databaseSection, cstart, cstop);
        loadGlobalColumnRange(cstart,cstop);
        if (first) {
            fireTableStructureChanged();
        }
        else {
            fireTableDataChanged();
        }
    }
    
    /** 
     * Add new rows to the visible section for all alignments starting at a single column
     * 
     * @param startCol start to add
     * @param append whether the rows are appended
     * @return number of rows added
     */
    public int addNewRowsStartingAt(int startCol, boolean append) {
        List<AlignRow> alignRowsStartingAtNewStart = globalStartColumnToAlignRow.get(startCol);
        int acount = 0;
        if (alignRowsStartingAtNewStart != null) {
            for (AlignRow a : alignRowsStartingAtNewStart) {
                ((AlignSection)visibleAlignSection).addRead(a, append);
                acount++;
            }
        }
        return acount;
    }
    public int addNewRowsEndingAt(int endCol, boolean append) {
        List<AlignRow> alignRowsEndingAtEndCol = globalStopColumnToAlignRow.get(endCol);

        int acount = 0;
        if (alignRowsEndingAtEndCol != null) {
            for (AlignRow a : alignRowsEndingAtEndCol) {
                ((AlignSection)visibleAlignSection).addRead(a, append);
                acount++;
            }
        }
        return acount;
    }
    /** addAlignmentsInColumnRange(newStart, newEnd)
     * Add all alignments in this column range including ones that start or end in column
     *
     * @param newStart
     * @param newEnd
     * @return number of reads added
     */
    private int addAlignmentsInColumnRange(int newStart, int newEnd) {   
        int readsAddedCount = 0;
        // reads which end in our range
        for (int startColumn = 0; startColumn < newStart; startColumn++) {
            List<AlignRow> alignRowsAtStartColumn = globalStartColumnToAlignRow.get(startColumn);
            if (alignRowsAtStartColumn != null) {
                for (AlignRow alignRowAtStartColumn : alignRowsAtStartColumn) {
                    int end = alignRowAtStartColumn.getGlobalEndColumn();
                    if (end >= newStart) {
                        // check to make sure not already in
                        AlignSection asx = ((AlignSection)visibleAlignSection);
                        if (asx.getRead(new ReadIdentifier(alignRowAtStartColumn.getName(),
                                alignRowAtStartColumn.getSeqID(), 
                                alignRowAtStartColumn.getSectionIndex())) == null ) {
                            asx.addRead(alignRowAtStartColumn, true);
                            readsAddedCount++;
                        }
                    }
                }
            }
        }
        // now reads which start in range
        for (int startColumn = newStart; startColumn <= newEnd; startColumn++) {
            List<AlignRow> alignRowsAtStartColumn = globalStartColumnToAlignRow.get(startColumn);
            if (alignRowsAtStartColumn != null) {
                for (AlignRow alignRowAtStartColumn : alignRowsAtStartColumn) {
                    // check to make sure not already in
                    AlignSection asx = ((AlignSection)visibleAlignSection);
                    if (asx.getRead(new ReadIdentifier(alignRowAtStartColumn.getName(),
                            alignRowAtStartColumn.getSeqID(),                                 
                            alignRowAtStartColumn.getSectionIndex())) == null ) {
                        asx.addRead(alignRowAtStartColumn, true);
                        readsAddedCount++;
                    }
                }
            }
        }
        return readsAddedCount;
    }
    /**
     * Change the first row of the table to the given reference base number 
     * @param bsi
     */
    @Override
    public synchronized boolean setVisibleStartBase(int bsi) {
        LOG.debug("setVisBaseStartIndex:" + bsi + " ---------");
        if (!isBaseInDatabaseRange(bsi)) {
            return false;
        }
        int csi = getColumnForBase(bsi);
        return setVisibleStartColumn(csi);
    }

    @Override
    public int getVisibleStartColumn() {
        return this.visibleStartColumn;
    }

    @Override
    public int getVisibleEndColumn() {
        int visibleColEnd = this.visibleStartColumn + (viewableColumnWidth-1);
        // The end is clamped to the total column count, so near the end of the reference the
        // visible range can be narrower than the width.
        if (visibleColEnd > getTotalReferenceAlignmentColumns()) {
            visibleColEnd = getTotalReferenceAlignmentColumns(); 
        }  
        return visibleColEnd;
    }
    /**
     * Returned the base associated with the last column in the table. Note that this
     * is the same base for the last column and all following indel columns before another base
     * @return 
     */
    @Override
    public int getVisibleEndBase() {
        return getConservativeBaseForColumn(getVisibleEndColumn());
    }
    /**
     * Change the first row of the table to the given column position
     * @param csi
     */
    @Override
    public synchronized boolean setVisibleStartColumn(int csi) {
        LOG.info("setColStartIndex:" + csi + " ---------");
        int diff = csi - visibleStartColumn;
        if (diff == 0) {
            return true;
        }
        LOG.debug("setVisColStartIndex:" + csi + " diff:" + diff + " ---------");
        // Only the new start column is checked against the loaded section, not the right edge of
        // the window.
        if (!isColInDatabaseRange(csi)) {
            LOG.debug("setVisColStartIndex:" + csi + " data not in range");
            return false;
        }
        boolean forward = true;
        if (diff < 0) {
            forward = false;
        }
        // roll the visible section one column at a time
        int prevStart = visibleStartColumn;
        int prevEnd = prevStart + viewableColumnWidth - 1;
        // Example: moving from start 100 to 103 with width 50 runs three steps, with windows
        // 101-150, 102-151 and 103-152.
        if (forward) {
            for (int i = 0; i < diff; i++) {
                incrementColStartIndex(prevStart + i + 1,prevEnd + i + 1, forward);
            }
        }
        else {
            for (int i = 0; i < -diff; i++) {
                incrementColStartIndex(prevStart - i - 1,prevEnd - i - 1, forward);
            }            
        }
        visibleStartColumn = csi;
        LOG.info(" set vsc:" + visibleStartColumn);
        fireTableDataChanged();
        return true;
    }
    /**
     * Forward, rows whose last column lies left of the new start are dropped, then rows starting
     * at the new right-hand column are added. Backward, rows starting right of the new end are
     * dropped, then rows ending at the new left-hand column are added with append false. The
     * window bounds are then reset to width columns from startColumn.
     */
    private void incrementColStartIndex(int startColumn, int endColumn, boolean forward) {
        if (forward) {
            ((AlignSection)visibleAlignSection).removeRowsEndingBeforeOrAt(startColumn-1); 
            addNewRowsStartingAt(endColumn, forward);
        }
        else {
            ((AlignSection)visibleAlignSection).removeRowsStartingAfterOrAt(endColumn + 1);           
            addNewRowsEndingAt(startColumn, forward);
        }
        visibleAlignSection.setStartColumn(startColumn);
        visibleAlignSection.setStopColumn(startColumn + viewableColumnWidth - 1);
    }
    private void loadGlobalColumnRange(int cstart, int cend) {  
        ((AlignSection)visibleAlignSection).clearReads();
        LOG.debug(" newSection cstart:" + cstart + " end:" + cend);
        addAlignmentsInColumnRange(cstart, cend);
    }
    public int getColStartIndex() {
        return visibleStartColumn;
    }
    @Override
    public int getRowCount() {
        if (visibleAlignSection == null) { 
            return 0;
        }
        // numReads (not including reference) + 1 for consensus, at least minRows
        int rows = visibleAlignSection.getNumReads() + 1;
        if (rows < minRows) {
            return minRows;
        }
        return rows;
    }
    public int getNucleotideColumnCount() {
        return this.viewableColumnWidth;
    }

    /**
     * Returns the number of columns plus one for row name column
     * @return 
     */
    @Override
    public int getColumnCount() {
        // Column 0 is the row-name column.
        return viewableColumnWidth + 1;
   }
    
    /**
     * Return name of reads that have flowgrams in this section.
     * This doesn't check whether they actually have visible flowgrams.
     * @return 
     */
    @Override
    public  List<ReadIdentifier> getReadsWithFlowgrams() {
        List<ReadIdentifier> readsWithFlowgram = new ArrayList<ReadIdentifier>();
        int rowCount = visibleAlignSection.getNumReads();
        for (int row = 0; row < rowCount;row++) {
            AlignRow ar = visibleAlignSection.getRead(row);
            if (ar.isSFFread()) {
                readsWithFlowgram.add(new ReadIdentifier(ar.getName(), ar.getSeqID(), ar.getSectionIndex()));
            }
        }
        return readsWithFlowgram;
    }

    @Override
    public int getGlobalColumnFromViewColumn(int visCol) {
        // Table column 0 holds row names, so view column 1 is visibleStartColumn. With start 100,
        // view column 5 is global column 104.
        return visCol+getVisibleStartColumn() - 1;
    }
    
    @Override
    public List<ReadIdentifier> getReadsWithFlowgrams(int visCol) {
        int rowCount = visibleAlignSection.getNumReads();
        LOG.debug("getReadsWithFlowgrams num reads:" + rowCount);
        int globalCol = getGlobalColumnFromViewColumn(visCol);
        LOG.debug("globalCol:" + globalCol);
        List<ReadIdentifier> readsWithFlowgram = new ArrayList<ReadIdentifier>(rowCount);
        for (int row = 0; row < rowCount;row++) {
            AlignRow ar = visibleAlignSection.getRead(row);
            if (ar.isSFFread()) {
                int lowerColumn = ar.getGlobalStartColumn();
                int upperColumn = ar.getGlobalEndColumn();
                // The read's start and end columns are both inclusive.
                if (lowerColumn <= globalCol && globalCol <= upperColumn) {
                    readsWithFlowgram.add(new ReadIdentifier(ar.getName(), ar.getSeqID(), ar.getSectionIndex()));
                }
            }
        }
        return readsWithFlowgram;
    }

    /**
     * Return row zero (reference) or reads.
     * @param row
     * @return Returns null if row <0 or > num reads
     */
    @Override
    public AlignRow getAlignmentRow(int row) {
        // Row numbers 1 to numReads inclusive map to reads 0 to numReads-1. Row 0 is the
        // reference.
        if (row < 0 || row > visibleAlignSection.getNumReads()) {
            return null;
        }
        // row 0 is alignRow for reference
        if (row == 0) {
            return visibleAlignSection.getReference();
        }
        int readRow = row-1;
        return visibleAlignSection.getRead(readRow);
    }
    /**
     * Return row number of specified alignRow. Complement of getAlignRow
     * @param alignRow
     * @return  -1 if not found
     */
    @Override
    public int getAlignmentRowIndex(AlignRow alignRow) {
        int numReads = visibleAlignSection.getNumReads();
        int alignRowIndex;
        // row zero is consensus
        for (alignRowIndex = 1; alignRowIndex <= numReads; alignRowIndex++) {
            // Matches by identity, not equals, so only the same AlignRow instance is found.
            if (alignRow == getAlignmentRow(alignRowIndex)) {
                return alignRowIndex;
            }
        }
       return -1;     
    }
    /**
     * Scan data table for specific seq ID
     * @param seqId
     * @return  index 1- >=, -1 if not found
     */
    @Override
    public int getRowNumWithSeqId(int seqId) {
        int numReads = visibleAlignSection.getNumReads();
        int alignRowIndex;
        // row zero is consensus
        for (alignRowIndex = 1; alignRowIndex <= numReads; alignRowIndex++) {
            AlignRow alignRow = getAlignmentRow(alignRowIndex);
            if (alignRow != null && alignRow.getSeqID() == seqId) {
                return alignRowIndex;
            }
        }
        return -1;
    }
    
    
    /**
     * return either a String (row names and empty cells) or an ATMValue
     * associated with row,col
     * @param row
     * @param col
     * @return 
     */
    
    @Override
    public Object getValueAt(int row, int col) {
        if (row >= getRowCount()) {
            return "k";
        }
        if (row > visibleAlignSection.getNumReads()) {
            return NULL_VALUE;
        }
        if (col == 0) {
            // for row 0 print reference name, rest print read name
            if (row == 0) {
                if (debugColZero) {
                   return "cols " + visibleStartColumn + ":" + (visibleStartColumn+viewableColumnWidth);
                }
                AlignRow referenceRow = visibleAlignSection.getReference();
                return (referenceRow == null) ? "No Ref!" : referenceRow.getName();
            }
            String str = "u";
            AlignRow ar = getAlignmentRow(row);
            if (debugColZero) {
                str = ar.getGlobalStartColumn() + " ei:" + ar.getGlobalEndColumn() + " al:" + ar.getAlignment().length();
            }
            else {
                str = ar.getName();
            }
            return str;
        }
        // row 0 is reference
        if (row == 0) {
            String ref = getHeaderValue(col);
            char refChar = ref.charAt(0);
            // The '.' that getHeaderValue returns past the end of the reference is turned back
            // into '\0', so the ATMValue carries no reference character there.
            if (refChar == '.') refChar = '\0';
            ATMValue v = new ATMValue();
            v.refChar = refChar;
            v.seqChar = refChar;
            v.column = col;
            v.row = 0;
            return v;
        }
        // Not row 0, i.e. a read ------------------------         
        char seqChar = getReadCharAt(row, col);
        // no read seq at this position 
        if (seqChar == 0) {
            return "";
        }
        String refVal = getHeaderValue(col);
        char refChar = refVal.charAt(0);
        if (refChar == '.') refChar = '\0';
        ATMValue v = new ATMValue();
        v.refChar = refChar;
        v.seqChar = seqChar;
        v.column = col;
        v.row = row;
        return v;
    }
    /**
     * return if row from underlying data table is a SFFREad and therefore has a context menu
     * @param row
     * @return 
     */
    @Override
    public boolean isSFFread (int row) {
        // readRow = row -1
        AlignRow ar = (row == 0) ? null : visibleAlignSection.getRead(row-1);
        // Row 0 is the reference and never reports as an SFF read. Other rows are shifted by one
        // to reach the read index.
        return (ar == null) ? false: ar.isSFFread();
    }
    public boolean isSFFread (ReadIdentifier readIdentifier) {
        AlignRow ar =  visibleAlignSection.getRead(readIdentifier);
            
        return (ar == null) ? false: ar.isSFFread();
    }
    /**
     * Retrieves consensus character, None of the alignmentRows are processed
     * @param col
     * @return 
     */
    public String getHeaderValue(int col) {
        if (databaseSection == null) {
            return "";
        }
        // Column 0 is the name column, so it gets the reference name rather than an alignment
        // character.
        if (col == 0) {
            return databaseSection.getReference().getName();
        }
        char value = getReferenceAlignCharAtVisibleColumn(col);
        if (value == '\0') {
            return ".";
        }
        return String.valueOf(value);
    }
    /**
     * Retrieved consensus character, taking into account that either our alignsection or the
     * main consenus has moved around.
     * @param col
     * @return 
     */
    public char getReferenceAlignCharAtVisibleColumn(int col) {
        // Table column 1 is the first data column and corresponds to visibleStartColumn. The index
        // is taken relative to where the reference alignment starts globally. Example:
        // visibleStartColumn 100, col 3, reference starting at global column 90 gives index 12.
        // Positions outside the reference alignment return '\0'.
        int dataCol = col-1;
        int si =  databaseSection.getReference().getGlobalStartColumn();
        // visibleStartColumn + dataCol is global position, can't look back earlier into
        // the alignment than contig Consensus start
        int index = visibleStartColumn + dataCol - si;
        int conLen = databaseSection.getReference().getAlignment().length();
        if (index >= conLen) {
            return '\0';
        }
        if (index < 0) {
            LOG.error("Got unexpected negative index " + index);
            return '\0';
        }
        return databaseSection.getReference().getAlignment().charAt(index);

    }
    /**
     * Contains old code from getHeaderVal that uses alignsection to get alignment
     * @param col
     * @return 
     */
        
    public String getColumnNameOld(int col) {
       if (col == 0) {
           return "colIndex";
       }

       // Our columns start at 1 we use col 0 for row header info 
       // data columns are shifted by one from index to characters aligned
       int dataCol = col;
       if (visibleAlignSection == null) {
           if (dataCol%10==0) {
               return String.valueOf(dataCol);
           }
           else {
               return ".";
           }
       }
       AlignRow referenceRow = visibleAlignSection.getReference();
       if (referenceRow == null || dataCol > referenceRow.getGlobalEndColumn()) {
           return  "z"; 
       }
       else {
           char c = referenceRow.getAlignment().charAt(dataCol-1);
           return String.valueOf(c);
       }

   } 
    @Override
    public String getColumnName(int col) {
        return getHeaderValue(col);
    }
    /**
     * Get character for a specific table row and column. Handles the column offset
     * between the read and the visible start column.
     * @param tableRow
     * @param tableColumn 
     */

    public char getReadCharAt(int tableRow, int tableColumn) {
        if (visibleAlignSection == null) {
            return '\0';
        }
        // row 0 is ref, rows > 0 you read read
        int readRow = tableRow-1;
        AlignRow ar = visibleAlignSection.getRead(readRow);
        if (ar == null) {
            return '\0';
        }
        int dataCol = tableColumn-1;
        String gappedAlignment = ar.getAlignment();
        // offset from our reads and data read

        int offset = ar.getGlobalStartColumn() - this.visibleStartColumn;
        // can't look back
        if (dataCol < offset) {
            return '\0';
        }
        int index = dataCol - offset;
        if (index  >= gappedAlignment.length()) {
            return '\0';
        }
        return  gappedAlignment.charAt(index);
    }

    /**
     * Global alignment column is equivalent to view column minus 1
     * @param tableColumn
     * @return 
     */
    @Override
    public int getGlobalAlignmentColumn(int tableColumn) {
        return this.getGlobalColumnFromViewColumn(tableColumn);
    }
    /**
     * return boolean to determine if position contain a different character from the reference.
     * false is returned for the header row or where the read has no character
     * @return 
     */
    @Override
    public boolean isDifference(int row, int column) {
        char refChar= getReferenceAlignCharAtVisibleColumn(column);
        // row 0 is reference
        if (row == 0) {
            return false;
        }
        // A '\0' read character means no coverage, so uncovered cells never count as differences.
        // The comparison is on the raw characters and so is case-sensitive.
        char readChar = getReadCharAt(row, column);
        // Note: not checking orientation, they should either be the same or one should be non-ATCG
        return (readChar != '\0'  && refChar != readChar);
        
        
    }
    /**
     * Not implemented yet, always false
     * @param column
     * @return 
     */
    @Override
    public boolean isDifferenceColumn(int column) {
        return false;
    }
}
