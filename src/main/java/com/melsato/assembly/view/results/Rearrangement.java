/*
 * Mutable holder for one structural variant result: its kind, up to three breakpoint slots, an
 * overall length and the IDs of the variants it was built from. Each slot carries a reference id,
 * a reference position, a region name, and counts of shotgun reads that do and do not support the
 * variant. Every field is set and read through plain accessors, with no checks and no links
 * between fields.
 */
package com.melsato.assembly.view.results;

import java.util.List;

public class Rearrangement {
    /**
     * Stays null until setType is called.
     */
    private RType type;

    /**
     * First breakpoint slot. Unset int fields read as 0, so an unset slot cannot be told apart
     * from one set to 0.
     */
    private int refId1;
    private int refPos1;
    private String regionName1;
    private int supportingShotgunReads1;
    private int nonSupportingShotgunReads1;

    /**
     * Second breakpoint slot, the same shape as the first. Nothing here ties how many slots are
     * filled to the type.
     */
    private int refId2;
    private int refPos2;
    private String regionName2;
    private int supportingShotgunReads2;
    private int nonSupportingShotgunReads2;

    /**
     * Third breakpoint slot, the same shape as the first two.
     */
    private int refId3;
    private int refPos3;
    private String regionName3;
    private int supportingShotgunReads3;
    private int nonSupportingShotgunReads3;

    /**
     * Stored as given; it is not derived from the slot positions.
     */
    private int length;

    // Unique identifiers for variants used to construct this structural variant
    private List<String> varIDs;

    /**
     * The only two kinds a Rearrangement can be tagged with.
     */
    public enum RType {
        Deletion, Insertion
    }

    public RType getType() {
        return type;
    }

    public void setType(RType type) {
        this.type = type;
    }

    public int getRefId1() {
        return refId1;
    }

    public void setRefId1(int refId1) {
        this.refId1 = refId1;
    }

    public int getRefPos1() {
        return refPos1;
    }

    public void setRefPos1(int refPos1) {
        this.refPos1 = refPos1;
    }

    public String getRegionName1() {
        return regionName1;
    }

    public void setRegionName1(String regionName1) {
        this.regionName1 = regionName1;
    }

    public int getSupportingShotgunReads1() {
        return supportingShotgunReads1;
    }

    public void setSupportingShotgunReads1(int supportingShotgunReads1) {
        this.supportingShotgunReads1 = supportingShotgunReads1;
    }

    public int getNonSupportingShotgunReads1() {
        return nonSupportingShotgunReads1;
    }

    public void setNonSupportingShotgunReads1(int nonSupportingShotgunReads1) {
        this.nonSupportingShotgunReads1 = nonSupportingShotgunReads1;
    }

    public int getRefId2() {
        return refId2;
    }

    public void setRefId2(int refId2) {
        this.refId2 = refId2;
    }

    public int getRefPos2() {
        return refPos2;
    }

    public void setRefPos2(int refPos2) {
        this.refPos2 = refPos2;
    }

    public String getRegionName2() {
        return regionName2;
    }

    public void setRegionName2(String regionName2) {
        this.regionName2 = regionName2;
    }

    public int getSupportingShotgunReads2() {
        return supportingShotgunReads2;
    }

    public void setSupportingShotgunReads2(int supportingShotgunReads2) {
        this.supportingShotgunReads2 = supportingShotgunReads2;
    }

    public int getNonSupportingShotgunReads2() {
        return nonSupportingShotgunReads2;
    }

    public void setNonSupportingShotgunReads2(int nonSupportingShotgunReads2) {
        this.nonSupportingShotgunReads2 = nonSupportingShotgunReads2;
    }

    public int getRefId3() {
        return refId3;
    }

    public void setRefId3(int refId3) {
        this.refId3 = refId3;
    }

    public int getRefPos3() {
        return refPos3;
    }

    public void setRefPos3(int refPos3) {
        this.refPos3 = refPos3;
    }

    public String getRegionName3() {
        return regionName3;
    }

    public void setRegionName3(String regionName3) {
        this.regionName3 = regionName3;
    }

    public int getSupportingShotgunReads3() {
        return supportingShotgunReads3;
    }

    public void setSupportingShotgunReads3(int supportingShotgunReads3) {
        this.supportingShotgunReads3 = supportingShotgunReads3;
    }

    public int getNonSupportingShotgunReads3() {
        return nonSupportingShotgunReads3;
    }

    public void setNonSupportingShotgunReads3(int nonSupportingShotgunReads3) {
        this.nonSupportingShotgunReads3 = nonSupportingShotgunReads3;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public List<String> getVarIDs() {
        return varIDs;
    }

    /**
     * Keeps the caller's list reference as is, so later changes to that list show through
     * getVarIDs.
     */
    public void setVarIDs(List<String> varIDs) {
        this.varIDs = varIDs;
    }
}
