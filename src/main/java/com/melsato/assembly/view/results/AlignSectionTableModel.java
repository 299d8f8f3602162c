/*
 * Adapts one alignment section to a Swing table in which each row is a read, column 0 holds the
 * read's name and later columns hold characters of the read's alignment string, shifted so that
 * the section's start column lines up with column 1. Column titles are taken from the reference
 * row using the same shift. setData must supply a section before cell or title lookups run,
 * because those dereference it directly; only the row and column counts return 0 while no section
 * is set. Many interface methods return fixed values, and several setters store nothing.
 */
package com.melsato.assembly.view.results;

import com.melsato.assembly.service.AlignRow;
import com.melsato.assembly.service.IAlignSection;
import com.melsato.assembly.service.ReadIdentifier;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Table model for an alignment section table
 *
 */

@Deprecated
public class AlignSectionTableModel extends AbstractTableModel implements IAlignSectionTableModel {

    private final Log log = LogFactory.getLog(getClass());
    /**
     * Returned for cells where the read has no base at that column, either before the read starts
     * or after it ends.
     */
    public static final String NULL_VALUE = "";

    /**
     * haveRef is still false when the constructor runs, so readStartRow ends up 0 and every row is
     * treated as a read row; a value of 1 would reserve row 0 for the reference line.
     */
    private boolean haveRef = false;
    private final int readStartRow;
    private IAlignSection cSection;
    /**
     * Only stored and returned through the total-reference-alignment-columns accessors; it does
     * not affect the table's size.
     */
    private int maxCols;

    public AlignSectionTableModel() {
        if (haveRef) {
            readStartRow = 1;
        } else {
            readStartRow = 0;
        }
    }

    /**
     * These position methods return fixed values or echo their argument: bases map one-to-one to
     * columns, and every base and column is reported as being in range.
     */
    @Override
    public int getVisibleStartBase() {
        return 0;
    }

    @Override
    public int getBaseForColumn(int col) {
        return col;
    }

    @Override
    public int getColumnForBase(int bi) {
        return bi;
    }

    @Override
    public int getTotalReferenceAlignmentBases() {
        return 0;
    }

    @Override
    public void setTotalReferenceAlignmentBases(int m) {
    }

    @Override
    public int getDatabaseStartColumn() {
        return 0;
    }

    @Override
    public int getDatabaseStopColumn() {
        return 1000;
    }

    @Override
    public int getDatabaseStartBase() {
        return 0;
    }

    @Override
    public boolean setVisibleStartBase(int bi) {
        return true;
    }

    @Override
    public boolean isBaseInDatabaseRange(int bi) {
        return true;
    }

    @Override
    public boolean isColInDatabaseRange(int ci) {
        return true;
    }

    /**
     * The untyped argument is cast to IAlignSection, so any other type throws ClassCastException,
     * and si is ignored. On null input the error is logged and the previous section is kept.
     * fireTableStructureChanged makes the JTable re-query the column count and titles.
     */
    @Override
    public void setData(Object cs, int si) {
        if (cs == null) {
            log.error("ASTM setData cs null?");
            return;
        }
        this.cSection = (IAlignSection) cs;
        fireTableStructureChanged();
    }

    @Override
    public String getName() {
        return cSection.getAlignSectionName();
    }

    @Override
    public boolean setVisibleStartColumn(int s) {
        return true;
    }

    @Override
    public int getVisibleStartColumn() {
        return cSection.getStartColumn();
    }

    @Override
    public int getTotalReferenceAlignmentColumns() {
        return maxCols;
    }

    @Override
    public void setTotalReferenceAlignmentColumns(int dmax) {
        maxCols = dmax;
    }

    public int getDataStartIndex() {
        return cSection.getStartColumn();
    }

    public int getDataStopIndex() {
        return cSection.getStopColumn();
    }

    /**
     * Converts the table row to a read index by subtracting readStartRow; rows above that index
     * report false.
     */
    @Override
    public boolean isSFFread(int row) {
        final AlignRow ar = row < readStartRow ? null : cSection.getRead(row - readStartRow);
        return ar == null ? false : ar.isSFFread();
    }

    public boolean isSFFread(ReadIdentifier readName) {
        final AlignRow ar = null; // lookup by read name is not supported here
        return ar == null ? false : ar.isSFFread();
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (row < readStartRow) {
            // grab the reference consensus line from the alignment section
            if (column >= cSection.getReference().getAlignment().length()) {
                // A column past the end of the reference string shows a question mark instead of
                // throwing.
                return "?";
            }
            return String.valueOf((cSection.getReference().getAlignment().charAt(column)));
        } else {
            // this is a READ row. Adjust accordingly
            final int rawRow = row - readStartRow;
            // Column 0 is reserved for the read name, which is why seqColumn subtracts one below.
            if (column == 0) {
                // return the read name
                final AlignRow ar = cSection.getRead(rawRow);
                return ar.getName();
            } else {
                // Otherwise we want the latter columns of the row
                final AlignRow ar = cSection.getRead(rawRow);

                // This read's starting column in the global alignment
                final int rsi = ar.getGlobalStartColumn();
                final int viewStartIndex = cSection.getStartColumn();
                // Maps a table column to an index in the read's alignment string. With the section
                // starting at 100 and the read at 95, column 3 (raw 2) reads index 7.
                final int offset = viewStartIndex - rsi;

                // index into the read's alignment string, skipping the read-name column
                final int seqColumn = column - 1 + offset;

                final String s = ar.getAlignment();
                // A column before the read starts gives a negative index, and a column past its
                // end goes beyond the string; both show an empty cell.
                if (seqColumn < 0) {
                    return NULL_VALUE;
                } else if (seqColumn >= s.length()) {
                    return NULL_VALUE;
                } else {
                    return String.valueOf(s.charAt(seqColumn));
                }
            }
        }
    }

    /**
     * Width is the stop column minus the start column, so a section from 100 to 180 gives 80
     * columns.
     */
    @Override
    public int getColumnCount() {
        if (cSection == null) {
            return 0;
        }
        return cSection.getStopColumn() - cSection.getStartColumn();
    }

    /**
     * Counts reads only; no extra row is added for a reference line.
     */
    @Override
    public int getRowCount() {
        if (cSection == null) {
            return 0;
        }
        return cSection.getNumReads();
    }

    /**
     * With haveRef false, column 0 is titled "Read Name" and each later column is titled with one
     * reference character. The character is aligned by the gap between the section start and the
     * reference's global start.
     */
    @Override
    public String getColumnName(int column) {
        if (haveRef) {
                return "z";
        } else {
            if (column == 0) {
                return "Read Name";
            }
            final int rawColumn = column - 1;

            // same thing as the row data here - except we just pull from the reference row
            final AlignRow con = cSection.getReference();
            // Without a reference row, the error is logged and the zero-based sequence index is
            // used as the title.
            if (con == null) {
                log.error("no consensus for AS:" + cSection.getAlignSectionName());
                return String.valueOf(rawColumn);
            }

            final int assi = cSection.getStartColumn();
            int refsi = con.getGlobalStartColumn();
            // A negative reference start is logged and treated as 0 before the offset is taken.
            if (refsi < 0) {
                log.error(" ref starting index error:" + refsi);
                refsi = 0;
            }
            // With the section at 100 and the reference at 90, column 1 (raw 0) is titled with
            // reference index 10; indices outside the string give a blank title.
            final int offset = assi - refsi;
            // index into the reference's alignment string
            final int seqColumn = rawColumn + offset;
            final String seq = con.getAlignment();
            if (seqColumn < 0) {
                return " ";
            } else if (seqColumn >= seq.length()) {
                return " ";
            } else {
                return String.valueOf(seq.charAt(seqColumn));
            }
        }
    }

    /**
     * Both flowgram queries return null rather than an empty list, so callers must check for null.
     */
    @Override
    public List<ReadIdentifier> getReadsWithFlowgrams() {
        return null;
    }

    @Override
    public List<ReadIdentifier> getReadsWithFlowgrams(int visCol) {
        return null;
    }


    /**
     * The remaining interface methods return fixed values (0, null or false) and do not consult
     * the section.
     */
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
