/*
 * Holds the state behind one alignment table: the section being shown, its start and stop indexes,
 * its metadata, its positions of interest, and a table model sized by the visible column count.
 * Setters for the keyed properties hand the new value to the inherited changer under an
 * ATIProperty key instead of assigning the field. The section and the visible column count are
 * assigned directly and go through no changer here.
 */
package com.melsato.assembly.model;

import com.melsato.ChangeModel;
import com.melsato.assembly.service.AlignSection;
import com.melsato.assembly.service.results.IAlignMeta;
import com.melsato.assembly.view.AlignTableModel;
import com.melsato.assembly.view.results.IAlignSectionTableModel;

import java.util.Collections;
import java.util.List;

/**
 * Container class holding information about the
 * alignment table model and view.
 */
public class AlignTableInfo extends ChangeModel<AlignTableInfo.ATIProperty> {
    /**
     * Keys passed to the changer; each one names the property that a setter changes.
     */
    public static enum ATIProperty {
        AlignSectionStartIndex,
        AlignSectionStopIndex,
        AlignMeta,
        AlignmentPositionsOfInterest
    }

    /**
     * default is an empty list of the proper type
     */
    private List<AlignmentPositionOfInterest> alignmentPositionsOfInterest = Collections.emptyList();
    private AlignSection alignSection;
    private int alignSectionStartIndex;
    private int alignSectionStopIndex;
    private IAlignMeta alignMeta;
    /**
     * Built once in the constructor and never replaced, so every caller shares this one table
     * model for the life of the object.
     */
    private final IAlignSectionTableModel alignSectionTM;
    private int alignmentTableVisibleCols;
    private int alignmentTableVisibleRows;

    /**
     * The visible counts are set before the table model is built, so the model starts at 40
     * columns.
     */
    public AlignTableInfo() {
        this.alignmentTableVisibleCols = 40;
        this.alignmentTableVisibleRows = 20;
        this.alignSectionTM = new AlignTableModel(alignmentTableVisibleCols);
    }

    public IAlignMeta getAlignMeta() {
        return alignMeta;
    }

    public void setAlignMeta(IAlignMeta alignMeta) {
        changer.change(ATIProperty.AlignMeta, alignMeta);
    }

    public IAlignSectionTableModel getAlignSectionTM() {
        return alignSectionTM;
    }

    public int getAlignmentTableVisibleCols() {
        return alignmentTableVisibleCols;
    }

    /**
     * Keeps the stored count and the table model's viewable width in step; the final field is only
     * ever built as an AlignTableModel, so the cast branch runs on every call.
     */
    public void setAlignmentTableVisibleCols(int alignmentTableVisibleCols) {
        this.alignmentTableVisibleCols = alignmentTableVisibleCols;
        if(alignSectionTM instanceof AlignTableModel) {
            AlignTableModel atm = (AlignTableModel) alignSectionTM;
            atm.updateViewableColumnWidth(alignmentTableVisibleCols);
        }
    }

    public AlignSection getAlignSection() {
        return alignSection;
    }

    public void setAlignSection(AlignSection alignSection) {
        this.alignSection = alignSection;
    }

    public int getAlignSectionStartIndex() {
        return alignSectionStartIndex;
    }

    public void setAlignSectionStartIndex(int alignSectionStartIndex) {
        changer.change(ATIProperty.AlignSectionStartIndex, alignSectionStartIndex);
    }

    public int getAlignSectionStopIndex() {
        return alignSectionStopIndex;
    }

    public void setAlignSectionStopIndex(int alignSectionStopIndex) {
        changer.change(ATIProperty.AlignSectionStopIndex, alignSectionStopIndex);
    }

    /**
     * Returns the empty list until the setter is first called, so callers can iterate without a
     * null check.
     */
    public List<AlignmentPositionOfInterest> getAlignmentPositionsOfInterest() {
        return alignmentPositionsOfInterest;
    }

    public void setAlignmentPositionsOfInterest(List<AlignmentPositionOfInterest> alignmentPositionsOfInterest) {
        this.alignmentPositionsOfInterest = null;
        changer.change(ATIProperty.AlignmentPositionsOfInterest, alignmentPositionsOfInterest);
    }
}
