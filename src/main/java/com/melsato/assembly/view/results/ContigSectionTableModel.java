/*
 * Adapts a contig section to a Swing table with one column per position. Each row shows one read's
 * sequence, shifted by how far that read's start lies past the smallest read start, with bases
 * outside the read's high-quality range lowercased. Each column title shows one consensus
 * character. setData must run before the table queries the model, because the counts and cell
 * lookups dereference the section directly.
 */
package com.melsato.assembly.view.results;

import com.melsato.assembly.service.results.AceParser;
import com.melsato.assembly.service.results.ContigSection;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ContigSectionTableModel extends AbstractTableModel {

	// When set, the first row is the consensus row
	boolean haveRef = false;
	/**
	 * haveRef is false when the constructor runs, so this stays 0 and row n maps to read n.
	 */
	int readStartRow = 0;

	ContigSection cSection;

	public ContigSectionTableModel() {
		if (haveRef) {
			this.readStartRow = 1;
		} else {
			this.readStartRow = 0;
		}
	}

	public void setData(ContigSection cs) {
		this.cSection = cs;
		this.fireTableStructureChanged();
	}

	public Object getValueAt(int row, int col) {

		if (row < this.readStartRow) {
			if (col >= cSection.getSeq().length()) {
				return "?";
			}
			return String.valueOf((cSection.getSeq().charAt(col)));
		} else {
			int rawRow = row - this.readStartRow;

			// With the smallest read start at 100 and this read at 105, table column 7 shows read
			// index 2; earlier or later columns show a blank.
			int si = cSection.getReadStartIndex(rawRow);
			si -= cSection.getMinStartIndex();
			int dataColumn = col - si;

			String s = cSection.getReadSeq(rawRow);

			if (dataColumn < 0) {
				return " ";
			}
			if (dataColumn >= s.length()) {
				return " ";
			}

			// Tokens 1 and 2 of the read's QA string give the inclusive high-quality range in read
			// coordinates; fewer than three tokens, or non-numeric values, throw.
			String qa = cSection.getQA(rawRow);
			List<String> tokens = AceParser.tokenize(qa);
			int hqs = Integer.parseInt(tokens.get(1));
			int hqe = Integer.parseInt(tokens.get(2));

			boolean hq = false;

			if (dataColumn >= hqs && dataColumn <= hqe) {
				hq = true;
			}

			if (hq) {
				return String.valueOf((s.charAt(dataColumn)));
			} else {
				return String.valueOf((s.charAt(dataColumn))).toLowerCase();
			}
		}
	}

	/**
	 * Width is the spread between the largest and smallest read starts.
	 */
	public int getColumnCount() {
		return cSection.getMaxStartIndex() - cSection.getMinStartIndex();

	}

	public int getRowCount() {
		return this.readStartRow + cSection.getNumReads();
	}

	public String getColumnName(int column) {
		if (this.haveRef) {
			return "z";
		} else {
			// NORMALIZE FOR THE VIEW POSITION
			int msi = cSection.getMinStartIndex();
			int si = cSection.getStartIndex();
			// With the smallest read start at 100 and the section start at 103, column 5 is titled
			// with consensus index 2.
			int dd = si - msi;

			int dataColumn = column - dd;

			String seq = cSection.getSeq();

			if (dataColumn < 0) {
				return " ";
			}
			if (dataColumn >= seq.length()) {
				return " ";
			}
			return String.valueOf(seq.charAt(dataColumn));
		}
	}
}
