/*
 * Supplies the column layout for a table of rearrangement rows, each linking a left and a right
 * reference sequence, with start and end position bounds and a set of depth values. Three parallel
 * 14-entry arrays give each column's key, value class and display name, and the constructor passes
 * all three to the inherited setColInfo.
 */
package com.melsato.assembly.view.results;

import com.melsato.assembly.model.SequenceId;

public class RearrangementTableModel extends MetadataTableModel {
    /**
     * Column indexes shared with other code: 0 is "Left Ref", 1 is "MinStart", 3 is "Right Ref"
     * and 4 is "MinEnd", matching positions in the arrays below.
     */
    public static final int COL_LEFT_SEQID = 0;
    public static final int COL_LEFT_MIN_START = 1;
    public static final int COL_RIGHT_SEQID = 3;
    public static final int COL_RIGHT_MIN_END = 4;
    
    /**
     * The three arrays must stay the same length and in the same order, because index i in each
     * describes the same column.
     */
    public static final String[] ColKeys = {
        "Left Ref", "MinStart", "MaxStart", 
        "Right Ref", "MinEnd", "MaxEnd",
        "Var Depth", "PreStartDepth", "PostStartDepth",
        "PreEndDepth", "PostEndDepth", "InStartDepth", "InEndDepth", "SpanDepth"
    };
    
    /**
     * Columns 0 and 3 hold SequenceId values, columns 1, 2, 4 and 5 hold Integer positions, and
     * the last eight hold Double depths.
     */
    static final Class[] ColClass = new Class[] {
        SequenceId.class, Integer.class, Integer.class, 
        SequenceId.class, Integer.class, Integer.class, 
        Double.class, Double.class, Double.class, 
        Double.class, Double.class, Double.class, 
        Double.class, Double.class, 
    };

    static final String[] ColNames = new String[] {
        "Left Ref", "MinStart", "MaxStart", 
        "Right Ref", "MinEnd", "MaxEnd",
        "Var Depth", "PreStartDepth", "PostStartDepth",
        "PreEndDepth", "PostEndDepth", "InStartDepth", "InEndDepth", "SpanDepth"
    };
    
    public RearrangementTableModel() {
        setColInfo(ColKeys, ColClass, ColNames);
    }
}
