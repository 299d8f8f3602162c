package com.melsato.assembly.service;

/**
 * This class contains details of an individual library (contig)
 * made for the purposes of mapping
 */
public class RefContigInfo {
    /**
     * Sentinel value a seqId can hold; compare against this constant rather than against a literal
     * -1.
     */
    public static final int MAXED_SEQID = -1;
    
    private final String accno;
    private final int seqId;
    private final long startPos;
    private final long endPos;
    
    /**
     * Values are stored as given; nothing checks that startPos is at most endPos or that accno is
     * non-null.
     */
    public RefContigInfo (String accno, int seqId, long startPos, long endPos) { 
        this.accno = accno;
        this.seqId = seqId;
        this.startPos = startPos;
        this.endPos = endPos;
    }
    
    public String getAccno() {
        return accno;
    }

    public int getSeqId() {
        return seqId;
    }

    public long getStartPos() {
        return startPos;
    }

    public long getEndPos() {
        return endPos;
    }
}
