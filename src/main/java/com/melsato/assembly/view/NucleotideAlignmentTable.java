/*
 * Base table for nucleotide alignments; subclasses supply their alignment model and the column
 * widths needed for nucleotides and read labels.
 */
package com.melsato.assembly.view;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public abstract class NucleotideAlignmentTable extends JTable {
    NucleotideAlignmentTable(TableModel tm) {
    	super(tm);
    }
    
    abstract NucleotideAlignmentTableModel getNucleotideAlignmentTableModel();
    abstract int getRequiredNucleotideColumnWidth();
    abstract int getRequiredReadLabelColumnWidth();
	
}
