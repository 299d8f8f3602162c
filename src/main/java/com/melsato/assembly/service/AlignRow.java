/*
 * Holds one row of an alignment (a read, contig or reference) in mutable fields with plain getters
 * and setters. A row carries its gapped alignment text, its start and end in global alignment
 * columns, the base range it covers in the read, its orientation and several read flags. Duplicate
 * status is not stored on its own but derived from canonicalSeqId. toString writes out all
 * seventeen fields for debug logging.
 */
package com.melsato.assembly.service;

/**
 * AlignRow class.
 */
public class AlignRow {

    /**
     * AlignSection files Read and Reference rows in its read list and Contig rows in its contig
     * list. It has no list for Undefined rows.
     */
    public enum RowType {Read, Contig, Reference, Undefined};

    /**
     * The placeholder name stays until setName is called. AlignSection uses the name, seqID and
     * section index together as the key that detects repeated reads.
     */
    private String accno = "unknownAccno";
    private int seqID, sectionIndex;
    
    private boolean isSFFread;
    private boolean hasQualityScores;

    /**
     * Starts empty rather than null, so callers can always take its length. AlignSection computes
     * a row's last column as start + length - 1; with an empty alignment at start column 10, that
     * is 9.
     */
    private String alignment = "";
    private int readStartBase, readEndBase;
    private int globalStartColumn, globalEndColumn;
    private boolean isForward;

    private RowType rowType;
    private int leftTrimmedBases;
    /**
     * -1 means "not a duplicate". isDuplicateRead tests only for this sentinel.
     */
    private int canonicalSeqId = -1;
    private boolean isLeftRead;
    
    private boolean isMulti;
    private int multiCount;

    public AlignRow() {
        // A row built this way has type Undefined until setRowType is called, so AlignSection
        // cannot file it in a list before then.
        this(RowType.Undefined);
    }

    public AlignRow(RowType rowType) {
        this.rowType = rowType;
    }

    public RowType getRowType() {
        return rowType;
    }

    public void setRowType(RowType rowType) {
        this.rowType = rowType;
    }

    public void setAlignment (String seq) {
        this.alignment = seq;
    }

    public String getAlignment () {
        return alignment;
    }

    public String getName() {
        return this.accno;
    }

    public void setName (String s) {
        this.accno = s;
    }

    /**
     * True once setCanonicalSeqId has stored any value other than -1, including 0.
     */
    public boolean isDuplicateRead() {
        return this.canonicalSeqId != -1;
    }

    public int getCanonicalSeqId() {
        return canonicalSeqId;
    }

    public void setCanonicalSeqId(int canonicalSeqId) {
        this.canonicalSeqId = canonicalSeqId;
    }

    public void setIsSFFread(boolean isSFF) {
        this.isSFFread = isSFF;
    }

    public boolean isSFFread() {
        return this.isSFFread;
    }
    
    public void setHasQualityScores(boolean hasQS) {
        this.hasQualityScores = hasQS;
    }
    
    public boolean hasQualityScores() {
        return this.hasQualityScores;
    }

    public int getSeqID() {
        return seqID;
    }

    public void setSeqID(int id) {
        this.seqID = id;
    }

    public void setForward(boolean val) {
        this.isForward = val;
    }

    public boolean isForward() {
        return this.isForward;
    }

    public void setGlobalStartColumn(int globalStartColumn) {
        this.globalStartColumn = globalStartColumn;
    }

    public int getGlobalStartColumn() {
        return this.globalStartColumn;
    }

    public void setGlobalEndColumn(int globalEndColumn) {
        this.globalEndColumn = globalEndColumn;
    }

    /**
     * Stored apart from the alignment text. AlignSection's column-based removal ignores this value
     * and recomputes the end from the start column and the alignment length.
     */
    public int getGlobalEndColumn() {
        return this.globalEndColumn;
    }

    public void setReadStartBase(int baseNum) {
        this.readStartBase = baseNum;
    }

    public int getReadStartBase() {
        return this.readStartBase;
    }

    public void setReadEndBase(int baseNum) {
        this.readEndBase = baseNum;
    }

    public int getReadEndBase() {
        return this.readEndBase;
    }

    /**
     * Number of bases cut from the left end of the read. This is separate from readStartBase,
     * which the caller sets on its own.
     */
    public void setLeftTrimmedBases(int leftTrimmedBases) {
        this.leftTrimmedBases = leftTrimmedBases;
    }

    public int getLeftTrimmedBases() {
        return this.leftTrimmedBases;
    }

    public boolean isLeftRead() {
        return isLeftRead;
    }

    public void setLeftRead (boolean isLeftRead) {
        this.isLeftRead = isLeftRead;
    }

    /**
     * Part of the lookup key in AlignSection, so the same read name and seqID can appear once in
     * each section index.
     */
    public void setSectionIndex (int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }
    
    public int getSectionIndex() {
        return sectionIndex;
    }
    
    public void setMulti(boolean isMulti) {
        this.isMulti = isMulti;
    }
    
    public boolean isMulti() {
        return isMulti;
    }
    
    public void setMultiCount(int multiCount) {
        this.multiCount = multiCount;
    }
    
    public int getMultiCount() {
        return this.multiCount;
    }
    

    @Override
    public String toString() {
        return "AlignRow{" +
                "accno='" + accno + '\'' +
                ", seqID=" + seqID +
                ", isSFFread=" + isSFFread +
                ", sectionIndex=" + sectionIndex +
                ", hasQualityScores=" + hasQualityScores +
                ", alignment='" + alignment + '\'' +
                ", readStartBase=" + readStartBase +
                ", readEndBase=" + readEndBase +
                ", globalStartColumn=" + globalStartColumn +
                ", globalEndColumn=" + globalEndColumn +
                ", isForward=" + isForward +
                ", rowType=" + rowType +
                ", leftTrimmedBases=" + leftTrimmedBases +
                ", canonicalSeqId=" + canonicalSeqId +
                ", isLeftRead=" + isLeftRead +
                ", isMulti=" + isMulti +
                ", multiCount=" + multiCount +
                '}';
    }
}
