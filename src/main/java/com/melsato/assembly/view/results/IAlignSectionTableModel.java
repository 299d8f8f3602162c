/*
 * Declares a Swing table model for one section of a nucleotide alignment, covering conversion
 * between table columns and base positions and a visible window of columns and bases within a
 * reference alignment. Implementations receive a data source and a start base through setData.
 * They also report which rows have flowgrams and which alignment row sits at a given table row.
 */
package com.melsato.assembly.view.results;

import com.melsato.assembly.service.AlignRow;
import com.melsato.assembly.service.ReadIdentifier;
import com.melsato.assembly.view.NucleotideAlignmentTableModel;

import java.util.List;

import javax.swing.table.TableModel;

public interface IAlignSectionTableModel extends TableModel, NucleotideAlignmentTableModel {

    public abstract void setData(Object dataSource, int startBase);

    public abstract String getName();

    /**
     * getBaseForColumn and getColumnForBase convert in opposite directions between table columns
     * and base positions.
     */
    public abstract int getBaseForColumn(int column);

    public abstract int getColumnForBase(int base);


    public abstract boolean setVisibleStartColumn(int aVisibleStartColumn);

    public abstract int getVisibleStartColumn();

    public abstract int getVisibleEndColumn();

    public abstract boolean setVisibleStartBase(int aVisibleStartBase);

    public abstract int getVisibleEndBase();

    public abstract int getVisibleStartBase();

    public abstract int getTotalReferenceAlignmentColumns();

    public abstract void setTotalReferenceAlignmentColumns(int aTotalReferenceAlignmentColumns);

    public abstract int getTotalReferenceAlignmentBases();

    public abstract void setTotalReferenceAlignmentBases(int aTotalReferenceAlignmentBases);

    public int getDatabaseStartBase();

    public boolean isBaseInDatabaseRange(int base) ;

    public int getDatabaseStartColumn();

    public int getDatabaseStopColumn();

    public boolean isColInDatabaseRange(int col);

    public boolean isSFFread(int row);

    List<ReadIdentifier> getReadsWithFlowgrams();

    List<ReadIdentifier> getReadsWithFlowgrams(int row);


    int getGlobalColumnFromViewColumn(int vCol);

    @Override
    public AlignRow getAlignmentRow(int row);

    public int getAlignmentRowIndex(AlignRow alignRow);

    @Override
    public int getRowNumWithSeqId(int row);

}
