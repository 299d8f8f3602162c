/*
 * Mutable holder for one structural variant, covering a range of start positions on one reference
 * and a range of end positions on another, together with a depth and a frequency. The constructor
 * fixes the first sequence id and the minimum start position, which toString joins as
 * seqId:minStartPos (e.g. 7:1200). All other values are set later through setters.
 */
package com.melsato.assembly.model;

public class HcStructVar {
    private String     startRefAccno;
    private long       minStartPos;
    private long       maxStartPos;
    private String     endRefAccno;
    private long       minEndPos;
    private long       maxEndPos;
    private long    totalDepth;
    private double    varFreq;
    /**
     * Region names start empty rather than null.
     */
    private String regionName1 = "";
    private String regionName2 = "";
    /**
     * -1 marks a sequence id that has not been given; seqId2 keeps this value until setSeqId2 is
     * called.
     */
    private long   seqId  = -1;
    private long   seqId2 = -1;

    public HcStructVar(long seqId, long minStartPos) {
        this.seqId     = seqId;
        this.minStartPos = minStartPos;
    }

    public String getRegionName1() {
        return regionName1;
    }

    public void setRegionName1(String regionName1) {
        this.regionName1 = regionName1;
    }

    public String getRegionName2() {
        return regionName2;
    }

    public void setRegionName2(String regionName2) {
        this.regionName2 = regionName2;
    }

    public long getSeqId() {
        return seqId;
    }

    public long getSeqId2() {
        return seqId2;
    }

    public void setSeqId2(long seqId) {
        this.seqId2 = seqId;
    }

    public String getStartRefAccno() {
        return startRefAccno;
    }

    public void setStartRefAccno(String startRefAccno) {
        this.startRefAccno = startRefAccno;
    }

    public long getMinStartPos() {
        return minStartPos;
    }

    public long getMaxStartPos() {
        return maxStartPos;
    }

    public void setMaxStartPos(long maxStartPos) {
        this.maxStartPos = maxStartPos;
    }

    public String getEndRefAccno() {
        return endRefAccno;
    }

    public void setEndRefAccno(String endRefAccno) {
        this.endRefAccno = endRefAccno;
    }

    public long getMinEndPos() {
        return minEndPos;
    }

    public void setMinEndPos(long minEndPos) {
        this.minEndPos = minEndPos;
    }

    public long getMaxEndPos() {
        return maxEndPos;
    }

    public void setMaxEndPos(long maxEndPos) {
        this.maxEndPos = maxEndPos;
    }

    public long getTotalDepth() {
        return totalDepth;
    }

    /**
     * Overload taking an int; it widens into the same long field as the long overload below, so
     * either one may be used.
     */
    public void setTotalDepth(int totalDepth) {
        this.totalDepth = totalDepth;
    }

    public double getVarFreq() {
        return varFreq;
    }

    public void setVarFreq(double varFreq) {
        this.varFreq = varFreq;
    }

    public void setTotalDepth(long totalDepth) {
        this.totalDepth = totalDepth;
    }

    @Override
    public String toString() {
        return seqId + ":"+minStartPos;
    }
}
