/*
 * Adapts a contig section to a Swing table whose column 0 holds each read's name. Column n shows
 * the read base at index n-1, shifted by the gap between the smallest read start and that read's
 * start, and is lowercased outside the read's high-quality range. Column titles take consensus
 * characters shifted by how far the section start lies past the smallest read start. Counts return
 * 0 until setData supplies a section. Null input is logged and the old section is kept; each
 * accepted section is logged at error level and triggers a structure refresh.
 */
package com.melsato.assembly.view.results;

import com.melsato.assembly.service.results.AceParser;
import com.melsato.assembly.service.results.ContigSection;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Table model for a contig section with a leading read-name column
 *
 */
public class ContigSectionTableModel3 extends AbstractTableModel {

	private final Log log = LogFactory.getLog(getClass());

	private static final boolean HAVE_REF = false;
	/**
	 * Stays 0, so row n maps directly to read n.
	 */
	int readStartRow = 0;

	ContigSection cSection;

	public ContigSectionTableModel3() {
		this.readStartRow = 0;
	}

	public void setData(ContigSection cs) {
		if (cs == null) {
			log.error("CSTM2 setData cs null?");
			return;
		}
		this.cSection = cs;
		log.error("CSTM2 setData cs:" + cs.getName());
		this.fireTableStructureChanged();
	}

	public Object getValueAt(int row, int column) {

		if (row < this.readStartRow) {
			if (column >= cSection.getSeq().length()) {
				return "?";
			}
			return String.valueOf((cSection.getSeq().charAt(column)));
		} else {
			int rawRow = row - this.readStartRow;
			if (column == 0) {
				return cSection.getReadName(rawRow);
			} else {

				int rsi = cSection.getReadStartIndex(rawRow);
				int minStartIndex = cSection.getMinStartIndex();

				// With the smallest read start at 100 and the read at 95, column 3 reads index 7 of
				// the read.
				int offset = minStartIndex - rsi;

				int dataColumn = column - 1 + offset;

				String s = cSection.getReadSeq(rawRow);

				// Positions before the read starts or past its end show a blank.
				if (dataColumn < 0) {
					return " ";
				}
				if (dataColumn >= s.length()) {
					return " ";
				}

				// The QA string must yield at least five integer tokens, because tokens 1 through
				// 4 are all parsed; tokens 1 and 2 bound the inclusive high-quality range in read
				// coordinates.
				String qa = cSection.getQA(rawRow);
				List<String> tokens = AceParser.tokenize(qa);
				int hqs = Integer.parseInt(tokens.get(1));
				int hqe = Integer.parseInt(tokens.get(2));

				boolean hq = false;

				if (dataColumn >= hqs && dataColumn <= hqe) {
					hq = true;
				}

				int qs = Integer.parseInt(tokens.get(3));
				int qe = Integer.parseInt(tokens.get(4));

				if (hq) {
					return String.valueOf((s.charAt(dataColumn)));
				} else {
					return String.valueOf((s.charAt(dataColumn))).toLowerCase();
				}
			}
		}
	}

	/**
	 * Counts start positions inclusively, so starts ranging from 100 to 140 give 41 columns.
	 */
	public int getColumnCount() {
		if (this.cSection == null) {
			return 0;
		}
		int max = cSection.getMaxStartIndex() - cSection.getMinStartIndex();
		return max + 1;

	}

	public int getRowCount() {
		if (this.cSection == null) {
			return 0;
		}
		return this.readStartRow + cSection.getNumReads();
	}

	public String getColumnName(int column) {
		if (column == 0) {
			return "Read Name";
		}

		int rawColumn = column - 1;

		// NORMALIZE FOR THE VIEW POSITION
		int msi = cSection.getMinStartIndex();
		int si = cSection.getStartIndex();
		int dd = si - msi;
		// With the smallest read start at 100 and the section start at 103, column 6 becomes raw
		// column 5 and is titled with consensus index 2.
		int dataColumn = rawColumn - dd;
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
