/*
 * Stores a contig's name, counts, padded start and end positions, gap flag and consensus sequence;
 * each setter keeps its argument unchanged with no checks, so unset fields stay null, zero or
 * false.
 */
package com.melsato.assembly.service;

/**
 * 
 * <p>
 * Description: a contig
 * 
 * 
 */
public class Contig {

    private String contigName;

    private int numBases;

    private int numReads;

    /**
     * No setter checks that the start lies before the end or within numBases, so callers must keep
     * the two positions consistent.
     */
    private int paddedStartPos;

    private int paddedEndPos;

    /**
     * Written through setIsGap and read through isGap; false until set.
     */
    private boolean gap;

    private String consensusSeq;

    public String getContigName() {
        return contigName;
    }

    public void setContigName(String name) {
        contigName = name;
    }

    public void setConsensusSeq(String seq) {
        consensusSeq = seq;
    }

    public String getConsensusSeq() {
        return consensusSeq;
    }

    public int getNumBases() {
        return numBases;
    }

    public void setNumBases(int num) {
        numBases = num;
    }

    public int getNumReads() {
        return numReads;
    }

    public void setNumReads(int num) {
        numReads = num;
    }

    public int getPaddedStartPos() {
        return paddedStartPos;
    }

    public void setPaddedStartPos(int num) {
        paddedStartPos = num;
    }

    public void setPaddedEndPos(int num) {
        paddedEndPos = num;
    }

    public int getPaddedEndPos() {
        return paddedEndPos;
    }

    /**
     * @return true if this is a gap
     */
    public boolean isGap() {
        return gap;
    }

    public void setIsGap(boolean v) {
        gap = v;
    }

}
