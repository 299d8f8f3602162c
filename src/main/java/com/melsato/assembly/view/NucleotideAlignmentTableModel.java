package com.melsato.assembly.view;

import com.melsato.assembly.service.AlignRow;

public interface NucleotideAlignmentTableModel {

	/**
	 * The renderer asks about row ± 1 and col ± 1, so implementations must accept indices just
	 * outside the table.
	 */
	public boolean isDifference(int row, int col);

	/**
	 * Return the global alignment-column index of the given column of the alignment view.
	 * 
	 * @param col	A column index in an alignment view.
	 * @return the global alignment-column index.
	 */
	public int getGlobalAlignmentColumn(int col);
	
	public boolean isDifferenceColumn(int col);
	
	public AlignRow getAlignmentRow(int row);

	/**
	 * The renderer treats -1 as "no row has this id".
	 */
	public int getRowNumWithSeqId(int seqId);

}
