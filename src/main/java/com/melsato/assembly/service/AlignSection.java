package com.melsato.assembly.service;

import com.melsato.assembly.model.Assembler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * AlignSection represents all the reads
 * aligned to the reference sequence and to each other
 * for a specified section of the reference sequence.
 */
public class AlignSection implements IAlignSection {
    private static final Log LOG = LogFactory.getLog(AlignSection.class);

    private String alignSectionName;
    private int contigIndex;
    private int numBases, numRows;
    private int startBase, endBase;
    private AlignRow referenceRow;

    /**
     * Holds both Read and Reference rows; getRead(int) lists these after every contig row.
     */
    private List<AlignRow> readRows = new ArrayList<AlignRow>();
    private List<AlignRow> contigRows = new ArrayList<AlignRow>();
    /**
     * Keyed by name, seqID and section index; each row in readRows or contigRows has exactly one
     * entry here.
     */
    private Map<ReadIdentifier, AlignRow> readMap = new HashMap<ReadIdentifier, AlignRow>();


    /**
     * Undefined rows map to null, so adding or removing one throws NullPointerException.
     */
    private List<AlignRow> getRowCollection (AlignRow ar) {
        switch (ar.getRowType()) {
            case Read:
                return readRows;
            case Contig:
                return contigRows;
            case Reference:
                return readRows;
            default:
                return null;
        }
    }

    /**
     * Returns how many rows left their list; map entries are dropped either way, and the assert
     * only runs with assertions enabled.
     */
    private int removeRows (Iterable<AlignRow> rmList) {
        int rmCount = 0;
       for (AlignRow rar : rmList) {
           if (getRowCollection(rar).remove(rar)) {
               rmCount++;
           } // if remove
            ReadIdentifier ri = new ReadIdentifier (rar.getName(), rar.getSeqID(), rar.getSectionIndex());
            AlignRow rr = readMap.remove(ri);
            assert rr != null;
       } // for ar
        return rmCount;
    } // removeRows

    private int removeRowsEndingBeforeOrAt (Iterable<AlignRow> rowList, int endColumn) {
        // Matches are gathered first because removing from rowList while iterating it would throw
        // ConcurrentModificationException.
        Collection<AlignRow> rmList = new ArrayList<AlignRow>();

        for (AlignRow ar : rowList) {
            int arsi = ar.getGlobalStartColumn();
            // The end column comes from the alignment length, not globalEndColumn: start 10 with
            // length 5 ends at 14, removed once endColumn is 14 or more.
            int arei = arsi + ar.getAlignment().length() - 1;
            if (arei <= endColumn) {
                rmList.add(ar);
            } // if in range
        } // for ar
        return removeRows(rmList);
    } // removeRowsEndingBeforeOrAt

    /**
     * Removes rows ending before or at specified column.
     * @param endColumn the end column.
     * @return the number of rows removed.
     */
    public int removeRowsEndingBeforeOrAt (int endColumn) {
        return removeRowsEndingBeforeOrAt(readRows, endColumn) +
                removeRowsEndingBeforeOrAt(contigRows, endColumn);
    } // removeRowsEndingBeforeOrAt

    /**
     * Only the start column is tested, so a row that starts before startColumn and runs past it
     * stays.
     */
    private int removeRowsStartingAfterOrAt (Collection<AlignRow> rows, int startColumn) {
        Collection<AlignRow> alignRows = new ArrayList<AlignRow>(rows.size());

        for (AlignRow ar : rows) {
            int arsi = ar.getGlobalStartColumn();
            if (arsi >= startColumn) {
                alignRows.add(ar);
            } // if in range
        } // for ar

        return removeRows(alignRows);
    } // removeRowsStartingAfterOrAt

   /**
        * Removes rows starting after or at specified column.
        * @param startColumn the start column.
        * @return the number of rows removed
        */
    public int removeRowsStartingAfterOrAt (int startColumn) {
        return removeRowsStartingAfterOrAt(readRows, startColumn) +
                removeRowsStartingAfterOrAt(contigRows, startColumn);
    } // removeRowsStartingAfterOrAt

    public AlignRow getRead(ReadIdentifier readId) {
        return readMap.get(readId);
    } // getRead


    /**
     * Adds a read to the section.  If the append flag is false, it inserts
     * the read at the beginning of the read collection.  A read that is
     * already present is not added again.
     *
     * @param row the row to add
     * @param append flag to append to end (default)
     */
    public void addRead(AlignRow row, boolean append) {
        // A row whose name, seqID and section index are already present is ignored (logged only at
        // debug), and the first row is kept.
        ReadIdentifier ri = new ReadIdentifier (row.getName(), row.getSeqID(), row.getSectionIndex());
        AlignRow mapRow = readMap.get(ri);
        if (mapRow != null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("already have row - old:" + mapRow.getName() +
                            " gsc:" + mapRow.getGlobalStartColumn() +
                            " gec:" + mapRow.getGlobalEndColumn());                
                LOG.debug("      new:" + row.getName() +
                            " gsc:" + row.getGlobalStartColumn() +
                            " gec:" + row.getGlobalEndColumn());
                LOG.debug("  algnment old:" + mapRow.getAlignment().length() +
                        " new:" + row.getAlignment().length());
            }
        } else {
            // Inserting at 0 only reorders within the row's own list; contigs still come before
            // reads in getRead(int).
            if (append)
                getRowCollection(row).add(row);
            else
                getRowCollection(row).add(0, row);


            readMap.put (ri, row);
        } // if not already there
    } // addRead

    public void addRead(AlignRow row) {
        addRead(row, true);
    } // addRead


    /**
     * Returns the read at the specified 0-based row id.  Returns null if
     * no row exists at the specified row id.
     *
     * @param index  the row index
     * @return the row
     */
    public AlignRow getRead(int index) {
        // Contigs come first, then reads: with 2 contigs and 3 reads, indices 0-1 are contigs, 2-4
        // reads, and 5 returns null.
        int numContigs = contigRows.size();
        if (index < numContigs) {
            // gather contig rows and place at the top
            return contigRows.get(index);
        } else if (readRows.isEmpty()) {
            return null;
        } else {

            int ii = index - numContigs;

            if (ii < 0) return null;
            if (ii >= readRows.size()) return null;
            return readRows.get(ii);
        }
    } // getRead


    public void setAlignSectionName(String name) {
        alignSectionName = name;
    }

    public String getAlignSectionName() {
        return alignSectionName;
    }

    public void setNumBases(int nb) {
        numBases = nb;
    }

    public int getNumBases() {
        return numBases;
    }


    /**
     * Only rows are cleared; the reference row, name, columns and counts are kept.
     */
    public void clearReads() {
        readRows.clear();
        contigRows.clear();
        readMap.clear();
    } // clearReads

    /**
     * Counts every row passed to addRead, Reference-typed rows included; it does not read the
     * numRows field.
     */
    public int getNumReads() {
        return readRows.size() + contigRows.size();
    }


    /**
     * NOOP
     * On the assumption that startColumn is the start column
     * of the section, ignore it.
     *
     *
     * @param start the start
     */
    public void setStartColumn(int start) {
        LOG.debug("setStartColumn(" + start + ") noop");
    }


    /**
     * Returns the reference's global start column.
     *
     * @return the global start column
     */
    public int getStartColumn() {
        // Requires setReference first; without a reference this throws NullPointerException.
        return referenceRow.getGlobalStartColumn();
    }


    /**
     * NOOP
     * On the assumption that endColumn is the end column
     * of the (sub)section, ignore it.
     *
     *
     * @param stop the end
     */
    public void setStopColumn(int stop) {
        LOG.debug("setStopColumn(" + stop + ") noop");
    }


    /**
     * Returns the reference's global end column.
     *
     * @return the global end column
     */
    public int getStopColumn() {
        return referenceRow.getGlobalEndColumn();
    }


    public void setStartBase(int start) {
        startBase = start;
    }

    public int getStartBase() {
        return startBase;
    }

    public void setStopBase(int stop) {
        endBase = stop;
    }

    public int getStopBase() {
        return endBase;
    }

    public void setNumRows(int numRows) {
        this.numRows = numRows;
    }

    public int getNumRows() {
        return numRows;
    }

    public void setReference(AlignRow ar) {
        referenceRow = ar;
    }

    public AlignRow getReference() {
        return referenceRow;
    }

    /**
     * Creates an AlignSection based
     * on a specified segment.
     */
    public static IAlignSection createSubSection(IAlignSection alignSection, int columnStart, int columnEnd) {
        // Columns are global and inclusive; only the name, contig index and a trimmed reference
        // row are copied, no reads, so the result has getNumReads of 0.
        LOG.debug("initSubSection cols " + columnStart + ":" + columnEnd);

        AlignSection ss = new AlignSection();
        ss.setAlignSectionName(alignSection.getAlignSectionName());
        ss.setContigIndex(alignSection.getContigIndex());

        // Both setters are no-ops; the new section's columns come from the reference row built
        // below.
        ss.setStartColumn(columnStart);
        ss.setStopColumn(columnEnd);

        int originalStartColumn = alignSection.getStartColumn();
        LOG.debug("initSubSection main start col:" + originalStartColumn);

        AlignRow originalReference = alignSection.getReference();
        String originalReferenceGappedAlignment = originalReference.getAlignment();

        // With the original starting at 100 and columns 110:119, this is 10, the width is 10 and
        // the kept range is substring(10, 20).
        int leftColumnsToTrim = columnStart - originalStartColumn;
        LOG.debug("initSubSection start col - main start col offset:" + leftColumnsToTrim);

        int subSectionWidth = columnEnd - columnStart + 1;
        int lastColumnToKeep =  leftColumnsToTrim + 1 + subSectionWidth - 1;

        // init with full section - truncate later
        String subsectionReferenceGappedAlignment = originalReferenceGappedAlignment;
        String leftTrimmedBases = ""; // default no clipping

        // columnStart must not precede the original start column, or substring throws; at or past
        // the alignment end, the full original alignment is kept untrimmed.
        if (leftColumnsToTrim < originalReferenceGappedAlignment.length()) {
            // Clamped, so a range running past the end yields a shorter alignment while the global
            // end column below still says columnEnd.
            if (lastColumnToKeep > originalReferenceGappedAlignment.length())
                lastColumnToKeep = originalReferenceGappedAlignment.length();
    
            // The sub-section of interest.
            subsectionReferenceGappedAlignment =
                originalReferenceGappedAlignment.substring(leftColumnsToTrim, lastColumnToKeep);
    
            // Everything to the left of the sub-section of interest.
            leftTrimmedBases =
                originalReferenceGappedAlignment.substring(0, leftColumnsToTrim);
        } else {
            LOG.error("iniSubSection offset error:" + leftColumnsToTrim + " seqlength:" + originalReferenceGappedAlignment.length());
        }


        AlignRow ssReference =
            new AlignRow(AlignRow.RowType.Reference);

        ssReference.setAlignment(subsectionReferenceGappedAlignment);

        //
        // Keep track of sub alignment
        //
        ssReference.setName(originalReference.getName());
        ssReference.setGlobalStartColumn(columnStart);
        ssReference.setGlobalEndColumn(columnEnd);

        ssReference.setSeqID(originalReference.getSeqID());

        int leftBasesTrimmedCount = Assembler.countUngappedBases(leftTrimmedBases);

        // Base positions move by Assembler.countUngappedBases of the trimmed prefix, not by
        // leftColumnsToTrim, since the prefix may hold gap columns.
        ssReference.setReadStartBase(originalReference.getReadStartBase() + leftBasesTrimmedCount);
        ssReference.setReadEndBase(originalReference.getReadEndBase() - leftBasesTrimmedCount);

        ssReference.setIsSFFread(originalReference.isSFFread());
        ssReference.setForward(originalReference.isForward());

        // The reference is not added through addRead, so it is absent from readRows and readMap.
        ss.setReference(ssReference);

        return ss;
    } // createSubSection


    public int getContigIndex() {
        return contigIndex;
    }

    public void setContigIndex(int contigIndex) {
        this.contigIndex = contigIndex;
    }
}
