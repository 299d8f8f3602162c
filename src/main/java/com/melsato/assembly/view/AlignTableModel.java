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
 * Implements a table model for GUI display of alignment data
 * 
 */
public class AlignTableModel extends AbstractTableModel implements IAlignSectionTableModel {

    private static final Log LOG = LogFactory.getLog(AlignTableModel.class);
    public static final String NULL_VALUE = "";
    /**
     * getRowCount pads the table to at least this many rows; the rows past the last read render as
     * NULL_VALUE in getValueAt.
     */
    private static final int MIN_ROWS = 20;  // minimum number of displayed rows

    // Data storage
    // Note: The column index is NOT the base position index because gaps or 'pad' characters in the reference read
    // causes misalignment of the array column index and the base position index.

    private final Map<Integer, List<AlignRow>> globalStartColumnToAlignRow = new HashMap<Integer, List<AlignRow>>();
    /**
     * Both maps are keyed by global alignment column. Each list holds every read that starts (or
     * stops) at that column, in database read order. They are rebuilt on every setData.
     */
    private final Map<Integer, List<AlignRow>> globalStopColumnToAlignRow = new HashMap<Integer, List<AlignRow>>();
    private boolean debugColZero = false;

    /**
     * total possible alignment bases of reference excluding padding, '-' chars
     */
    private int totaleReferenceAlignmentBases;

    /**
     * total possible alignment columns of reference including padding, '-' chars
     */
    private int totalReferenceAlignmentColumns;

    /**
     * constructor sets width of viewable table
     * @param cols
     */
    public AlignTableModel(final int cols) {
        // Only the width is set here. visibleAlignSection stays null until setData, so getRowCount
        // reports 0 rows until then.
        viewableColumnWidth = cols;
    }

    /**
     * Changes the number of viewable columns and reloads the visible rows.
     */
    public void updateViewableColumnWidth(int viewableColumnWidth) {
        // An unchanged width returns early, which skips the reload and the structure event.
        if (viewableColumnWidth == this.viewableColumnWidth) {
            return;
        }
        this.viewableColumnWidth = viewableColumnWidth;
        // With no section loaded, the new width is only stored and takes effect at the next
        // setData.
        if (databaseSection == null) {
            return;
        }
        LOG.debug("ATM2 updateCC:" + viewableColumnWidth);

        // keep leftmost in view
        int start = visibleStartColumn;
        // The end column is inclusive: start 100 with width 50 gives end 149.
        int end = start + viewableColumnWidth - 1;
        
        // except if there are not viewableColumnWidth to the right of it
        if (end > totalReferenceAlignmentColumns) {
            // shift to the left
            end = totalReferenceAlignmentColumns;
            // Shift left so the window ends on the last reference column: total 500 with width 50
            // gives end 500 and start 451.
            start = end - viewableColumnWidth + 1;
            // A window wider than the whole alignment still starts at column 0.
            visibleStartColumn = Math.max(start, 0);
        }
        // Only the read set is reloaded. The start and stop columns of the visible section are
        // not changed here.
        loadGlobalColumnRange(start, end);

        // This is a structure change rather than a data change because getColumnCount is width +
        // 1.
        fireTableStructureChanged();
    }

    /**
     * Get base associated with column index.
     * 
     * @param column
     * @return base, -1 if no data
     */
    @Override
    public int getBaseForColumn(int column) {
        int base = -1;
        
        // The offset is taken from the database section's start column. With start column 1000 and
        // column 1005 the offset is 5, and that slot's base offset is added to the section's start
        // base. The offset arrays are built in setData, so before it this returns -1.
        if (colOffsetToBaseOffset == null) {
            return base;
        }
        int columnOffset = column - getDatabaseStartColumn();
        if (columnOffset >= 0 && columnOffset < colOffsetToBaseOffset.length) {
            base = colOffsetToBaseOffset[columnOffset] + getDatabaseStartBase();
            
        } else {
            LOG.debug("getBaseForColumn error column:" + columnOffset +
                    " arrayLen:" + colOffsetToBaseOffset.length);
        }
        return base;
    }

    /**
     * Get base associated with column index.
     * Since we may be in column affected by indels, this info is ambiguous, so
     * we return most conservative result: if the reference has a gap ('-') at this
     * column, we subtract 1 from the base for that column.
     * @param column
     * @return
     */
    private int getConservativeBaseForColumn(int column) {
        int conservativeBase = getBaseForColumn(column);
        // The global column becomes a 1-based table column, since table column 0 is the label. A
        // gap column maps to the next base (see populateColAndBaseOffsets), so subtracting 1
        // reports the last base before the gap.
        if (getReferenceAlignCharAtVisibleColumn(column - visibleStartColumn + 1) == '-') {
            conservativeBase--;
        }
        return conservativeBase;
    }

    /**
     * Get column for base
     * 
     * @param baseNum
     * @return column index  -1 if no data
     */
    @Override
    public int getColumnForBase(int baseNum) {
        int column = -1;
        // Any base outside the loaded section, including every base before the first setData,
        // returns -1.
        if (baseOffsetToColOffset == null) {
            return column;
        }
        int baseOffset = baseNum - getDatabaseStartBase();
        if (baseOffset >= 0 && baseOffset < baseOffsetToColOffset.length) {
            column = baseOffsetToColOffset[baseOffset] + getDatabaseStartColumn();
        } else {
            LOG.debug("getColumnForBase error-no data " + "." +
                    " boffset:" + baseOffset + " arrayLen:" + baseOffsetToColOffset.length +
                    " startbase:" + getDatabaseStartBase());
        }
        return column;
    }

    @Override
    public int getVisibleStartBase() {
        // This returns -1 when no section is loaded or the visible start lies outside the section.
        return getBaseForColumn(visibleStartColumn);
    }

    /**
     * For this alignment (exemplar cons),
     *  Convert base index into column index.
     *  Convert column index into base index.
     */
    private int[] colOffsetToBaseOffset;   // length=num columns.  Offset numbers are zero based.
    private int[] baseOffsetToColOffset;   // length=num bases.  Offset numbers are zero based.

    /**
     * Call when new 'database' loaded.
     * Zero based.
     */
    private void populateColAndBaseOffsets() {
        // This builds both lookup tables from the reference alignment. '-' and '*' take a column
        // but no base. For "AC-G", colOffsetToBaseOffset is [0,1,2,2] and baseOffsetToColOffset is
        // [0,1,3]. So a gap column carries the offset of the following base.
        String referenceAlignment = databaseSection.getReference().getAlignment();
        int alignmentColumnCount = referenceAlignment.length();
        int alignmentBaseCount = Assembler.countUngappedBases(referenceAlignment);
        LOG.debug("refa len:" + alignmentColumnCount + " basec:" + alignmentBaseCount);

        colOffsetToBaseOffset = new int[alignmentColumnCount];
        // This size must equal the count of characters other than '-' and '*', because each such
        // character fills the next slot in the loop below.
        baseOffsetToColOffset = new int[alignmentBaseCount];

        int base = 0;
        for (int column = 0; column < alignmentColumnCount; column++) {
            switch (referenceAlignment.charAt(column)) {
            case '-':
            case '*':
                colOffsetToBaseOffset[column] = base;
                break;
            default:
                colOffsetToBaseOffset[column] = base;
                baseOffsetToColOffset[base] = column;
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
        totalReferenceAlignmentColumns = colCount;
    }

    @Override
    public int getTotalReferenceAlignmentBases() {
        return totaleReferenceAlignmentBases;
    }

    @Override
    public void setTotalReferenceAlignmentBases(int baseCount) {
        this.totaleReferenceAlignmentBases = baseCount;
    }

    private IAlignSection databaseSection; // input.  This is set of rows to load AlignSections from.
    private IAlignSection visibleAlignSection; // output.  This is set of rows in column range that can be viewed.

    @Override
    public int getDatabaseStartBase() {
        return databaseSection == null ? -1 : databaseSection.getStartBase();
    }

    private int getDatabaseStopBase() {
        return databaseSection == null ? -1 : databaseSection.getStopBase();
    }

    /**
     * First column of the database section, -1 if none loaded.
     * @return
     */
    @Override
    public int getDatabaseStartColumn() {
        return databaseSection == null ? -1 : databaseSection.getStartColumn();
    }

    @Override
    public int getDatabaseStopColumn() {
        return databaseSection == null ? -1 : databaseSection.getStopColumn();
    }

    /**
     * This is verfication that table (viewable) has valid data.
     */
    @Override
    public boolean isBaseInDatabaseRange(int basePos) {
        int startBase = getDatabaseStartBase();
        int stopBase = getDatabaseStopBase();
        LOG.debug("isBaseInDataRange sb:" + startBase + " stopb:" + stopBase);
        int tableWidth = viewableColumnWidth;
        // This is true only when a whole window of viewableColumnWidth fits between the start and
        // stop base. With bases 100..600 and width 50, the highest accepted basePos is 551.
        return (basePos >= startBase) &&
               ((basePos + tableWidth - 1) <= stopBase);
    }


    /**
     * Compute visible reference bases from visible reference columns.
     * 
     * @return
     */
    public int getVisibleReferenceBases() {
        if (databaseSection == null) {
            LOG.debug("getVisibleReferenceBases called without databaseSection loaded");
            return -1;
        }
        int refStart = getBaseForColumn(visibleStartColumn);
        // The end uses the conservative base so that a gap at the right edge is not counted as an
        // extra base. If the start base is 10 and the end column is a gap mapped to base 20, the
        // result is 19 - 10 + 1 = 10.
        int refEnd = getConservativeBaseForColumn(getVisibleEndColumn());
        LOG.debug("Vis ref = " + refStart + " - " + refEnd);
        return refEnd - refStart + 1;
    }

    @Override
    public boolean isColInDatabaseRange(final int c) {
        // Both ends are inclusive. A section must be loaded before this is called.
        return (c >= databaseSection.getStartColumn()) && (c <= databaseSection.getStopColumn());
    }

    @Override
    public String getName() {
        return databaseSection.getAlignSectionName();
    }

    /**
     * Rebuild the column indexes and offsets for the current database section.
     */
    private void processNewDatabaseSection() {
        populateStartAndEndColumnAlignmentIndexing();

        populateColAndBaseOffsets();
    }

    /**
     * Set up globalStartColumnToAlignRow, globalStopColumnToAlignRow
     * We use these to get the appropriate alignments from the database section
     *  during scroll left and right operations.
     */
    private void populateStartAndEndColumnAlignmentIndexing() {
        // The maps are cleared first so that reads from a previously loaded section cannot be
        // picked up while scrolling.
        globalStartColumnToAlignRow.clear();
        globalStopColumnToAlignRow.clear();
        int numReads = databaseSection.getNumReads();
        for (int i = 0; i < numReads; i++) {
            AlignRow alignRow = databaseSection.getRead(i);
            int globalStartColumn = alignRow.getGlobalStartColumn();
            List<AlignRow> rowsAtStartColumn = globalStartColumnToAlignRow.get(globalStartColumn);
            if (rowsAtStartColumn == null) {
                rowsAtStartColumn = new ArrayList<AlignRow>();
                globalStartColumnToAlignRow.put(globalStartColumn, rowsAtStartColumn);
            }
            rowsAtStartColumn.add(alignRow);

            int len = alignRow.getAlignment().length();
            // The stop column is inclusive: a read starting at column 40 with an alignment of
            // length 10 stops at 49.
            int globalStopColumnInView = globalStartColumn + len - 1;
            List<AlignRow> rowsAtStopColumn = globalStopColumnToAlignRow.get(globalStopColumnInView);
            if (rowsAtStopColumn == null) {
                rowsAtStopColumn = new ArrayList<AlignRow>();
                globalStopColumnToAlignRow.put(globalStopColumnInView, rowsAtStopColumn);
            }
            rowsAtStopColumn.add(alignRow);
        }
    }

    /**
     * PUBLIC
     * Default columns
     * @param alignSection
     * @param startBaseIndex data index (for a non-gapped read can be used as a column index if aligned at 0 position)
     */
    @Override
    public void setData(final Object alignSection,
                        final int startBaseIndex) {
        // This uses the current width, so the column count does not change.
        setData(alignSection, startBaseIndex, viewableColumnWidth);
    }

    /**
     * PUBLIC
     * @param alignSection
     * @param startBase data index (for a non-gapped read can be used as a column index if aligned at 0 position)
     * @param cols number of columns to model
     */
    public void setData(final Object alignSection,
                        final int startBase,
                        final int cols) {
                            
        viewableColumnWidth = cols;
        // A structure event is fired only for the first load, or when the section name or contig
        // index differs. Reloading the same section fires only a data-changed event.
        boolean first = false;
        IAlignSection newDatabaseSection = (IAlignSection) alignSection;
        if(databaseSection == null) {
            first = true;
        } else if (databaseSection.getAlignSectionName() == null) {
            // If the old name is null, first stays false and only a data change is fired.
            LOG.error("AlignSection name null?");
        } else if (!databaseSection.getAlignSectionName().equals(newDatabaseSection.getAlignSectionName()) ||
                    (databaseSection.getContigIndex() != newDatabaseSection.getContigIndex())) {
            first = true;
        }

        databaseSection = newDatabaseSection;
        LOG.debug("setData " + databaseSection.getAlignSectionName() + " -----------");
        // This must run before the getColumnForBase call below, because getColumnForBase reads the
        // offset arrays built here.
        processNewDatabaseSection();

        // A startBase outside the new section gives -1, and that -1 becomes the visible start
        // column.
        visibleStartColumn = getColumnForBase(startBase);
        LOG.info("setData startBase:" + startBase + " vsc:" + visibleStartColumn);

        int start = visibleStartColumn;
        int stop = start + getNucleotideColumnCount() - 1;
        LOG.debug("setData  col start:" + start + " stop:" + stop);
        visibleAlignSection = AlignSection.createSubSection(databaseSection, start, stop);

        // The reads of the new visible section are cleared and refilled from the start-column
        // index.
        loadGlobalColumnRange(start, stop);

        if (first) {
            fireTableStructureChanged();
        } else {
            fireTableDataChanged();
        }
    }


    /**
     * Add to visible section any reads that start at startCol.
     *
     * @param startCol
     * @param append
     * @return
     */
    private int addNewRowsStartingAt(final int startCol, final boolean append) {
        // Reads are added without checking whether they are already present. The one-column scroll
        // steps only ask for reads that start at the new right edge, which the previous window did
        // not reach.
        List<AlignRow> alignRowsStartingAtNewStart = globalStartColumnToAlignRow.get(startCol);
        int count = 0;
        if (alignRowsStartingAtNewStart != null) {
            for (AlignRow a : alignRowsStartingAtNewStart) {
                ((AlignSection) visibleAlignSection).addRead(a, append);
                count++;
            }
        }
        return count;
    }

    /**
     * Add to visible section any reads that end at endCol.
     *
     * @param endCol
     * @param append
     * @return
     */
    private int addNewRowsEndingAt(final int endCol, final boolean append) {
        List<AlignRow> alignRowsEndingAtEndCol = globalStopColumnToAlignRow.get(endCol);
        int count = 0;
        if (alignRowsEndingAtEndCol != null) {
            for (AlignRow a : alignRowsEndingAtEndCol) {
                ((AlignSection) visibleAlignSection).addRead(a, append);
                count++;
            }
        }
        return count;
    }


    /**
     * Iterate through singly entries in globalStartColumnToAlignRow to add them
     * to visibleSection.
     * Then iterate only through column range.
     *
     * @param newStart visible start column
     * @param newEnd visible end column
     * @return
     */
    private int addAlignmentsInColumnRange(final int newStart,
            final int newEnd) {
        int readsAddedCount = 0;
        // This scans every column left of the window to find reads that start before it but reach
        // into it. The cost grows with newStart.
        for (int startColumn = 0; startColumn < newStart; startColumn++) {
            List<AlignRow> rowsAtStartColumn = globalStartColumnToAlignRow.get(startColumn);
            if (rowsAtStartColumn != null) {
                for (AlignRow alignRowAtStartColumn : rowsAtStartColumn) {
                    // Column index of last column containing base
                    int end = alignRowAtStartColumn.getGlobalEndColumn();
                    if (end >= newStart) {
                        AlignSection asx = (AlignSection) visibleAlignSection;
                        ReadIdentifier readIdentifier = new ReadIdentifier(alignRowAtStartColumn.getName(),
                                alignRowAtStartColumn.getSeqID(),
                                alignRowAtStartColumn.getSectionIndex());
                        // A read is skipped if the visible section already holds one with the same
                        // name, seq id and section index.
                        if (asx.getRead(readIdentifier) == null) {
                            asx.addRead(alignRowAtStartColumn, true);
                            readsAddedCount++;
                        }
                    }
                }
            }
        }
        // Now iterate through entire column range
        for (int startColumn = newStart; startColumn <= newEnd; startColumn++) {
            List<AlignRow> rowsAtStartColumn = globalStartColumnToAlignRow.get(startColumn);
            if (rowsAtStartColumn != null) {
                for (AlignRow alignRowAtStartColumn : rowsAtStartColumn) {
                    AlignSection asx = (AlignSection) visibleAlignSection;
                    ReadIdentifier readIdentifier = new ReadIdentifier(alignRowAtStartColumn.getName(),
                            alignRowAtStartColumn.getSeqID(),
                            alignRowAtStartColumn.getSectionIndex());
                    if (asx.getRead(readIdentifier) == null) {
                        asx.addRead(alignRowAtStartColumn, true);
                        readsAddedCount++;
                    }
                }
            }
        }
        return readsAddedCount;
    }

    /**
     * PUBLIC
     * Set the beginning of the alignment window column index.
     * @param bsi
     * @return  whether range is in databaseSection
     */
    @Override
    public synchronized boolean setVisibleStartBase(int bsi) {
        LOG.debug("setVisBaseStartIndex:" + bsi + " ---------");
        // If the full window does not fit, this returns false and leaves the view unchanged.
        if (!isBaseInDatabaseRange(bsi)) {
            return false;
        }
        int csi = getColumnForBase(bsi);
        return setVisibleStartColumn(csi);
    }

    /**
     * First column in visible range.
     * @return
     */
    @Override
    public int getVisibleStartColumn() {
        return visibleStartColumn;
    }

    /**
     * May return less than viewableColumnWidth.
     * It will return viewableColumnWidth if there is viewableColumnWidth to the right of leftmost.
     * Following inclusive column.
     */
    @Override
    public int getVisibleEndColumn() {
        // The end is clamped to the total reference columns: start 480 with width 50 and a total
        // of 500 gives 500.
        int visibleColEnd = visibleStartColumn + viewableColumnWidth - 1;
        if (visibleColEnd > totalReferenceAlignmentColumns) {
            visibleColEnd = totalReferenceAlignmentColumns;
        }
        return visibleColEnd;
    }

    @Override
    public int getVisibleEndBase() {
        return getConservativeBaseForColumn(getVisibleEndColumn());
    }

        /**
     * PUBLIC
     * This sets columns to leftmost.  Null alignRow rows may result.
     * Perform an operation similar to loadGlobalColumnRange, but
     * here we only change a couple columns.
     * @param csi the column index of leftmost visible column.
     */
    @Override
    public synchronized boolean setVisibleStartColumn(final int csi) {
        LOG.info("setColStartIndex:" + csi + " ---------");
        int diff = csi - visibleStartColumn;
        // No change means no table event.
        if (diff == 0) {
            return true;
        }
        LOG.debug("setVisColStartIndex:" + csi + " diff:" + diff + " ---------");

        // Only the new start column is range-checked, not the column at the far end of the window.
        if (!isColInDatabaseRange(csi)) {
            LOG.debug("setVisColStartIndex:" + csi + " data not in range");
            return false;
        }

        boolean forward = true;
        if (diff < 0) {
            forward = false;
        }
        int prevStart = visibleStartColumn;
        int prevEnd = prevStart + viewableColumnWidth - 1;

        if (forward) {
            // The window moves one column per step, so each step only touches reads at the two
            // edges. From start 100 with width 50 to csi 103, the steps are (101,150), (102,151),
            // (103,152).
            for (int i=0; i<diff; i++) {
                incrementColStartIndex(prevStart + i + 1, prevEnd + i + 1, forward);
            }
        } else {
            for (int i=0; i<(-diff); i++) {
                // Moving backward from start 100 to csi 98 takes the steps (99,148), (98,147).
                incrementColStartIndex(prevStart - i - 1, prevEnd - i - 1, forward);
            }
        }

        // This is assigned after the steps, which take their columns from the arguments and not
        // from this field.
        visibleStartColumn = csi;
        LOG.info(" set vsc:" + visibleStartColumn);

        // The column count is unchanged, so a data change is enough.
        fireTableDataChanged();

        return true;
    }

    /**
     * Shift the visible section by one column: remove rows that scrolled out
     * and add rows that scrolled in, then move the start and stop columns.
     *
     * @param startColumn - left most column in visible range
     * @param endColumn - right most column in visible range
     */
    private void incrementColStartIndex(final int startColumn, final int endColumn, final boolean forward) {
        /*
         *  startColumn-1 is the column before the new head 
         */
        if (forward) {
            AlignSection forwardSection = (AlignSection) visibleAlignSection;
            // Moving forward drops reads that end left of the new start column. Moving backward
            // drops reads that start right of the new end column.
            forwardSection.removeRowsEndingBeforeOrAt(startColumn - 1);
        } else {
            AlignSection backwardSection = (AlignSection) visibleAlignSection;
            backwardSection.removeRowsStartingAfterOrAt(endColumn + 1);
        }
        if (forward) {
            // Only reads starting exactly at the new right edge (or ending exactly at the new left
            // edge) enter in one step. The direction is passed as the append flag.
            addNewRowsStartingAt(endColumn, forward);
        } else {
            addNewRowsEndingAt(startColumn, forward);
        }
        visibleAlignSection.setStartColumn(startColumn);
        // This equals endColumn in both callers, because endColumn is always startColumn + width -
        // 1 there.
        visibleAlignSection.setStopColumn(startColumn + viewableColumnWidth - 1);
    }

    /**
     * Sets visible data.
     *
     * Wipe out any old AlignRow objects.
     * @param cstart starting col
     * @param cend end col
     */
    private void loadGlobalColumnRange(int cstart, int cend) {
        ((AlignSection) visibleAlignSection).clearReads();
        LOG.debug(" newSection cstart:" + cstart + " end:" + cend);

        addAlignmentsInColumnRange(cstart, cend);
    }

    /**
     * Deal with reference row + one unknown seq row
     */
    @Override
    public int getRowCount() {
        if (visibleAlignSection == null) {
            return 0;
        } else {
            // The + 1 is for the reference in table row 0. For example, 5 reads give 6 rows, which
            // are padded to 20.
            int rows = visibleAlignSection.getNumReads() + 1;
            if (rows < MIN_ROWS) {
                return MIN_ROWS;
            }
            return rows;
        }
    }

    /**
     * Number of possible nucleotide columns. (Reference length or alignment)
     * @return
     */
    public int getNucleotideColumnCount() {
        return viewableColumnWidth;
    }

    @Override
    public int getColumnCount() {
        // The + 1 is for the label column at index 0.
        return viewableColumnWidth + 1;
    }


    /**
     * Visible reads that have a flowgram.
     * @return list
     */
    @Override
    public List<ReadIdentifier> getReadsWithFlowgrams() {
        int rowCount = visibleAlignSection.getNumReads();
        List<ReadIdentifier> readsWithFlowgram = new ArrayList<ReadIdentifier>(rowCount);
        for (int row = 0; row < rowCount; row++) {
            AlignRow ar = visibleAlignSection.getRead(row);
            if (ar.isSFFread()) {
                readsWithFlowgram.add(new ReadIdentifier(ar.getName(), ar.getSeqID(), ar.getSectionIndex()));
            }
        }
        return readsWithFlowgram;
    }

    @Override
    public int getGlobalColumnFromViewColumn(final int visCol) {
        // View column 1 is the leftmost visible column: a visible start of 200 with visCol 1 gives
        // 200, and visCol 0 gives 199.
        return visCol + this.getVisibleStartColumn() - 1;
    }

    /**
     * Visible reads that have a flowgram and cover the given visible column.
     * @param visCol - visible column of base to get flowgram for
     * @return list
     */
    @Override
    public List<ReadIdentifier> getReadsWithFlowgrams(final int visCol) {
        int rowCount = visibleAlignSection.getNumReads();
        LOG.debug("getReadsWithFlowgrams num reads:" + rowCount);
        int globalCol = getGlobalColumnFromViewColumn(visCol);
        LOG.debug("globalCol:" + globalCol);
        List<ReadIdentifier> readsWithFlowgram = new ArrayList<ReadIdentifier>(rowCount);
        for (int row = 0; row < rowCount; row++) {
            AlignRow ar = visibleAlignSection.getRead(row);
            if (ar.isSFFread()) {
                int lowerColumn = ar.getGlobalStartColumn();
                int upperColumn = ar.getGlobalEndColumn();
                // The read's start and end columns are both inclusive.
                if ((lowerColumn <= globalCol) && (globalCol <= upperColumn)) {
                    readsWithFlowgram.add(new ReadIdentifier(ar.getName(), ar.getSeqID(), ar.getSectionIndex()));
                }
            }
        }
        return readsWithFlowgram;
    }

    /**
     * Row 0 is reference row.  1 and greater are row indexes of the visible section reads.
     * @param row
     * @return null if row not valid
     */
    @Override
    public AlignRow getAlignmentRow(int row) {
        AlignRow alignRow;
        // Valid rows are 0..numReads. Row numReads maps to read index numReads - 1.
        if ((row < 0) || (row > visibleAlignSection.getNumReads())) {
            alignRow = null;
        } else if (row == 0) {
            alignRow = visibleAlignSection.getReference();
        } else {
            int readRow = row-1;
            alignRow = visibleAlignSection.getRead(readRow);
        }
        return alignRow;
    }

    /**
     * Returns -1 if alignRow not present.
     * @param alignRow
     * @return
     */
    @Override
    public int getAlignmentRowIndex(AlignRow alignRow) {
        AlignRow searchAlignRow;
        int numReads = visibleAlignSection.getNumReads();
        // Indexes are 1-based table rows, matching getAlignmentRow. equals is called on the
        // argument, so alignRow must not be null.
        for(int alignRowIndex = 1;alignRowIndex <= numReads;alignRowIndex++) {
            searchAlignRow = getAlignmentRow(alignRowIndex);
            if (alignRow.equals(searchAlignRow)) {
                return alignRowIndex;
            }  
        }
        return -1;
    }

    @Override
    public int getRowNumWithSeqId(int seqId) {
        AlignRow alignRow;
        int numReads = visibleAlignSection.getNumReads();
        // The first read with a matching seq id wins.
        for(int alignRowIndex = 1;alignRowIndex <= numReads;alignRowIndex++) {
            alignRow = getAlignmentRow(alignRowIndex);
            if (alignRow != null) {
                if (alignRow.getSeqID() == seqId) {
                    return alignRowIndex;
                }
            }
        }
        return -1;
    }

    @Override
    public Object getValueAt(int row, int col) {
        if (row >= getRowCount()) {
            return "k";
        }
        // These are the padding rows added by MIN_ROWS.
        if (row > visibleAlignSection.getNumReads()) {
            return NULL_VALUE;
        }
        if (col == 0) { // preceding column 0 is describing rows
            if (row == 0) {
                if (debugColZero) {
                    return "cols " + visibleStartColumn + ":" + (visibleStartColumn+viewableColumnWidth);
                }
                AlignRow referenceRow = visibleAlignSection.getReference();
                return (referenceRow == null ? "No Ref!" : referenceRow.getName());
            } else {
                AlignRow ar = getAlignmentRow(row);
                String str;
                if (debugColZero) {
                    str = ar.getGlobalStartColumn() + " ei:" + ar.getGlobalEndColumn() +
                    " al:"
                    + ar.getAlignment().length();
                } else {
                    // First column is the database section alignment line names
                    str = ar.getName();
                }
                return str;
            }
        }
        if (row == 0) { // first table row is reference line with no GUI label
            String ref = getHeaderValue(col);
            // The "." placeholder becomes 0 so the reference cell shows as empty.
            char refChar = ref.charAt(0);
            if (refChar == '.') {
                refChar = 0;
            }
            // The reference character is stored as both read and reference, so the reference row
            // never shows a difference.
            return new AlignmentTableCell(col, 0, refChar, refChar);
        }
        
        char seqChar = getReadCharAt(row, col);
        // 0 means this read has no character in this column, so the cell is plain empty text.
        if (seqChar == 0) {
            return NULL_VALUE;
        }
        String refVal = getHeaderValue(col);
        char refChar = refVal.charAt(0);
        if (refChar == '.') {
            refChar = 0;
        }
        // The reference character is carried along so the cell can tell whether it differs.
        return new AlignmentTableCell(col, row, seqChar, refChar);
    }

    @Override
    public boolean isSFFread(int row) {
        // Row 0 is the reference, which never counts as a flowgram read.
        AlignRow ar = (row == 0 ? null : visibleAlignSection.getRead(row-1));
        return (ar==null ? false : ar.isSFFread());
    }

    private boolean isSFFread(ReadIdentifier readIdentifier) {
        AlignRow ar = visibleAlignSection.getRead(readIdentifier);
        return (ar==null ? false : ar.isSFFread());
    }

    /**
     * First column (GUI label for rows) is at index position 0.
     * 
     * @param col point in GUI of column header.
     * @return reference name for column 0, "." where the reference has no character
     */
    private String getHeaderValue(int col) {
        if (databaseSection == null) {
            return "";
        }
        if (col==0) {
            return databaseSection.getReference().getName();
        } else {
            char value = getReferenceAlignCharAtVisibleColumn(col);
            // A 0 from the lookup, meaning outside the reference alignment, is shown as ".".
            return value == 0 ? "." : String.valueOf(value);
        }
    }

    /**
     * Convert user column point into column index in reference alignment
     * and return the reference character there, 0 if out of range.
     */
    private char getReferenceAlignCharAtVisibleColumn(final int col) {
        int dataCol = col-1;
        int si = databaseSection.getReference().getGlobalStartColumn();
        // The index is the visible start, plus the 0-based data column, minus the reference's own
        // start column. A visible start of 300, a reference starting at 0 and table column 5 give
        // index 304.
        int index = visibleStartColumn+dataCol-si;
        int conLen = databaseSection.getReference().getAlignment().length();
        if (index >= conLen) {
            return 0;
        } else if (index < 0) {
            LOG.error("Got unexpected negative index " + index);
            return 0;
        } else {
            return databaseSection.getReference().getAlignment().charAt(index);
        }
    }

    /**
     * PUBLIC
     * @param col column header GUI point
     * @return
     */
    public String getColumnNameOld(int col) {
        if (col == 0) {
            return "colIndex";
        }
        if (visibleAlignSection == null) {
            return col % 10 == 0 ? String.valueOf(col) : ".";
        }
        AlignRow referenceRow = visibleAlignSection.getReference();
        if (referenceRow == null || col > referenceRow.getGlobalEndColumn()) {
            return "z";
        } else {
            char c = referenceRow.getAlignment().charAt(col - 1);
            return String.valueOf(c);
        }
    }

    @Override
    public String getColumnName(int col) {
        return getHeaderValue(col);
    }

    /**
     * Get value of read AlignRow.
     * 
     * @param tableRow table row of read
     * @param tableColumn column point of read.  0 is for GUI row label.
     * @return 0 if no base exists there.
     */
    private char getReadCharAt(int tableRow, int tableColumn) {
        if (visibleAlignSection == null) {
            return 0; // before data loaded
        }
        int readRow = tableRow-1;
        AlignRow ar = visibleAlignSection.getRead(readRow);
        if (ar == null) {
            return 0;
        }
        // Adjust for label column 0
        int dataCol = tableColumn-1;

        String gappedAlignment = ar.getAlignment();
        // The offset is negative when the read starts left of the window. A read starting at 95 in
        // a window starting at 100 has offset -5, so data column 0 reads index 5. A read starting
        // at 110 has offset 10, so data columns 0..9 return 0.
        int offset = ar.getGlobalStartColumn() - visibleStartColumn;

        if (dataCol < offset) {
            return 0;
        }
        int index = dataCol - offset;
        if (index >= gappedAlignment.length()) {
            return 0;
        } else {
            return gappedAlignment.charAt(index);
        }
    }

    /**
     * Translate table column to overall contig alignment column.
     * Table column 0 is GUI label, first real column is 1.
     * 
     * @param tableColumn
     * @return
     */
    @Override
    public int getGlobalAlignmentColumn(int tableColumn) {
        return getGlobalColumnFromViewColumn(tableColumn);
    }

    @Override
    public boolean isDifference(int row, int column) {
        char refChar = getReferenceAlignCharAtVisibleColumn(column);  
        if (row == 0) {
            return false;
        } else {
            char readChar = getReadCharAt(row, column);
            // A missing read character (0) is never a difference. Gap characters compare like any
            // other character.
            return readChar != 0 && (refChar != readChar);
        }
    }

    @Override
    public boolean isDifferenceColumn(int column) {
        return false;
    }

    private int visibleStartColumn;
    /**
     * The initializer runs before the constructor body, so a width passed to the constructor
     * replaces this 1.
     */
    private int viewableColumnWidth = 1;

    /**
     * Log the bounds and reads of an align section.
     * @param mainAlignSection
     */
    private static void dumpAS(IAlignSection mainAlignSection) {
        int bstart = mainAlignSection.getStartBase();
        int bstop = mainAlignSection.getStopBase();
        int cstart = mainAlignSection.getStartColumn();
        int cstop = mainAlignSection.getStopColumn();

        int nr = mainAlignSection.getNumReads();
        LOG.error("XQZ ATM2 dump AS base start:" + bstart + " stop:" + bstop);
        LOG.error("XQZ ATM2 dump AS col  start:" + cstart + " stop:" + cstop);
        LOG.error("XQZ ATM2 dump AS  num reads:" + nr);

        LOG.error("XQZ ATM2 dump con:" + mainAlignSection.getReference().getAlignment());
        int consi = mainAlignSection.getReference().getGlobalStartColumn();
        int conasi = mainAlignSection.getReference().getReadStartBase();
        LOG.error("XQZ ATM2 dumpAS consi:" + consi + " con asi:" + conasi);

        for (int i=0; i<nr; i++) {
            AlignRow al = mainAlignSection.getRead(i);
            int s1 = al.getGlobalStartColumn();
            int as1 = al.getReadStartBase();
            LOG.error("XQZ ATM2 dumpAS row si:" + s1 + " asi:" + as1);
        }
    }
}
