/*
 * Holds one table row describing a variation: where it lies in the reference, the reference and
 * variant bases and amino acids, read depth and forward and reverse read counts, plus region, SNP
 * and accession text. Values come in through setters, which store them as given. The only derived
 * value is getTrueTotalDepth, which sums the two "true" totals when both are set.
 */
package com.melsato.assembly.view;

import com.melsato.assembly.model.TableDataRecord;

public class HCDiff extends TableDataRecord {

    /**
     * Reference coordinates are long, unlike hiddenPosition, which is an int.
     */
    private long startPositionInReference;
    private long stopPositionInReference;
    private String referenceBases;
    private String variationBases;
    private String referenceAminoAcids;
    private String variationAminoAcids;
    private String strandOfProtein;
    /**
     * Stored as given; nothing keeps it equal to numTotalForwardReads plus numTotalReverseReads.
     */
    private int totalDepth;
    private String regionName;
    private String knownSNPinfo;
    private String nearSNPinfo;
    /**
     * Reads carrying the variation, split by strand, kept next to the strand totals that follow.
     */
    private int numForwardReadsWithVariation;
    private int numReverseReadsWithVariation;
    private int numTotalForwardReads;
    private int numTotalReverseReads;

    /**
     * These "true" counts start at -1, which getTrueTotalDepth treats as not set.
     */
    private int numTrueForwardReadsWithVariation = -1;
    private int numTrueReverseReadsWithVariation = -1;
    private int numTrueTotalForwardReads = -1;
    private int numTrueTotalReverseReads = -1;

    private String referenceAccessionNum;
    private String hiddenAccessionNum;
    /**
     * hiddenAccessionNum and hiddenPosition have plain getters and setters and no other use in
     * this class.
     */
    private int hiddenPosition;
    /**
     * Kept apart from regionInfo: the flag does not change when regionInfo changes, and regionInfo
     * starts as an empty string rather than null.
     */
    private boolean hasRegionInfo;
    private String regionInfo = "";

    public boolean isHasRegionInfo() {
        return hasRegionInfo;
    }

    public void setHasRegionInfo(final boolean hasRegionInfo) {
        this.hasRegionInfo = hasRegionInfo;
    }

    public String getRegionInfo() {
        return regionInfo;
    }

    public void setRegionInfo(String regionInfo) {
        this.regionInfo = regionInfo;
    }

    public String getReferenceAccessionNum() {
        return referenceAccessionNum;
    }

    public void setReferenceAccessionNum(final String referenceAccessionNum) {
        this.referenceAccessionNum = referenceAccessionNum;
    }

    public long getStartPositionInReference() {
        return startPositionInReference;
    }

    /**
     * Start and stop are set independently; nothing here checks that start does not come after
     * stop.
     */
    public void setStartPositionInReference(final long startPosition) {
        this.startPositionInReference = startPosition;
    }

    public long getStopPositionInReference() {
        return stopPositionInReference;
    }

    public void setStopPositionInReference(final long stopPosition) {
        this.stopPositionInReference = stopPosition;
    }

    public String getReferenceBases() {
        return referenceBases;
    }

    public void setReferenceBases(final String referenceBases) {
        this.referenceBases = referenceBases;
    }

    public String getVariationBases() {
        return variationBases;
    }

    public void setVariationBases(final String variationBases) {
        this.variationBases = variationBases;
    }

    public String getReferenceAminoAcids() {
        return referenceAminoAcids;
    }

    public void setReferenceAminoAcids(final String referenceAminoAcids) {
        this.referenceAminoAcids = referenceAminoAcids;
    }

    public String getVariationAminoAcids() {
        return variationAminoAcids;
    }

    public void setVariationAminoAcids(final String variationAminoAcids) {
        this.variationAminoAcids = variationAminoAcids;
    }

    public String getStrandOfProtein() {
        return strandOfProtein;
    }

    public void setStrandOfProtein(final String strandOfProtein) {
        this.strandOfProtein = strandOfProtein;
    }

    public int getTotalDepth() {
        return totalDepth;
    }

    /**
     * Sums the two true totals only when both have been set to zero or more, and otherwise returns
     * -1. For example, 12 forward and 8 reverse give 20, while -1 forward and 8 reverse give -1.
     */
    public int getTrueTotalDepth() {
        return numTrueTotalForwardReads >= 0 && numTrueTotalReverseReads >= 0 ?
                numTrueTotalForwardReads + numTrueTotalReverseReads : -1;
    }

    /**
     * Stores the reported depth only; it plays no part in getTrueTotalDepth.
     */
    public void setTotalDepth(final int totalDepth) {
        this.totalDepth = totalDepth;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(final String regionName) {
        this.regionName = regionName;
    }

    public String getKnownSNPinfo() {
        return knownSNPinfo;
    }

    public void setKnownSNPinfo(final String knownSNPinfo) {
        this.knownSNPinfo = knownSNPinfo;
    }

    public String getNearSNPinfo() {
        return nearSNPinfo;
    }

    public void setNearSNPinfo(final String nearSNPinfo) {
        this.nearSNPinfo = nearSNPinfo;
    }

    public int getNumForwardReadsWithVariation() {
        return numForwardReadsWithVariation;
    }

    public void setNumForwardReadsWithVariation(final int numForwardReadsWithVariation) {
        this.numForwardReadsWithVariation = numForwardReadsWithVariation;
    }

    public int getNumReverseReadsWithVariation() {
        return numReverseReadsWithVariation;
    }

    public void setNumReverseReadsWithVariation(final int numReverseReadsWithVariation) {
        this.numReverseReadsWithVariation = numReverseReadsWithVariation;
    }

    public int getNumTotalForwardReads() {
        return numTotalForwardReads;
    }

    public void setNumTotalForwardReads(final int numTotalForwardReads) {
        this.numTotalForwardReads = numTotalForwardReads;
    }

    public int getNumTotalReverseReads() {
        return numTotalReverseReads;
    }

    public void setNumTotalReverseReads(final int numTotalReverseReads) {
        this.numTotalReverseReads = numTotalReverseReads;
    }

    public int compareTo(TableDataRecord o) {
        return 0;
    }

    public String getHiddenAccessionNum() {
        return hiddenAccessionNum;
    }

    public void setHiddenAccessionNum(final String hiddenAccessionNum) {
        this.hiddenAccessionNum = hiddenAccessionNum;
    }

    public int getHiddenPosition() {
        return hiddenPosition;
    }

    public void setHiddenPosition(final int hiddenPosition) {
        this.hiddenPosition = hiddenPosition;
    }

    /**
     * Returns -1 until set.
     */
    public int getNumTrueForwardReadsWithVariation() {
        return numTrueForwardReadsWithVariation;
    }

    public void setNumTrueForwardReadsWithVariation(final int numTrueForwardReadsWithVariation) {
        this.numTrueForwardReadsWithVariation = numTrueForwardReadsWithVariation;
    }

    public int getNumTrueReverseReadsWithVariation() {
        return numTrueReverseReadsWithVariation;
    }

    public void setNumTrueReverseReadsWithVariation(final int numTrueReverseReadsWithVariation) {
        this.numTrueReverseReadsWithVariation = numTrueReverseReadsWithVariation;
    }

    /**
     * Returns -1 until set, and while it is -1 getTrueTotalDepth also returns -1.
     */
    public int getNumTrueTotalForwardReads() {
        return numTrueTotalForwardReads;
    }

    public void setNumTrueTotalForwardReads(final int numTrueTotalForwardReads) {
        this.numTrueTotalForwardReads = numTrueTotalForwardReads;
    }

    public int getNumTrueTotalReverseReads() {
        return numTrueTotalReverseReads;
    }

    public void setNumTrueTotalReverseReads(final int numTrueTotalReverseReads) {
        this.numTrueTotalReverseReads = numTrueTotalReverseReads;
    }

}
