/*
 * Defines the 18 columns of a rearrangement results table for MetadataTableModel. Each enum
 * constant's name is the row-map key, its class drives parsing in setData and its resource key
 * gives the HTML header. The RefId columns are declared as SequenceId, so the base model resolves
 * them through the seqIdMap passed to setData. getTip is overridden to build a one-line row
 * summary from the type, the length and the first reference position.
 */
package com.melsato.assembly.view.results;

import com.melsato.F1;
import com.melsato.assembly.model.SequenceId;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;

public class HcRearrangementTableModel  extends MetadataTableModel {

    private static final Resources RESOURCES = ResourceFactory.get(HcRearrangementTableModel.class);

    public enum Column {
        Type(String.class, "hc.rearrangement.tm.type"),

        RefId1(SequenceId.class, "hc.rearrangement.tm.RefId1"),

        RefPos1(Integer.class, "hc.rearrangement.tm.RefPos1"),
        RegionName1(String.class, "hc.rearrangement.tm.RegionName1"),

        SupportingShotgunReads1(Integer.class, "hc.rearrangement.tm.SupportingShotgunReads1"),

        NonSupportingShotgunReads1(Integer.class, "hc.rearrangement.tm.NonSupportingShotgunReads1"),

        RefId2(SequenceId.class, "hc.rearrangement.tm.RefId2"),

        RefPos2(Integer.class, "hc.rearrangement.tm.RefPos2"),
        RegionName2(String.class, "hc.rearrangement.tm.RegionName2"),

        SupportingShotgunReads2(Integer.class, "hc.rearrangement.tm.SupportingShotgunReads2"),

        NonSupportingShotgunReads2(Integer.class, "hc.rearrangement.tm.NonSupportingShotgunReads2"),

        RefId3(SequenceId.class, "hc.rearrangement.tm.RefId3"),

        RefPos3(Integer.class, "hc.rearrangement.tm.RefPos3"),
        RegionName3(String.class, "hc.rearrangement.tm.RegionName3"),

        SupportingShotgunReads3(Integer.class, "hc.rearrangement.tm.SupportingShotgunReads3"),

        NonSupportingShotgunReads3(Integer.class, "hc.rearrangement.tm.NonSupportingShotgunReads3"),

        Length(Integer.class, "hc.rearrangement.tm.Length"),
        VarIDs(String.class, "hc.rearrangement.tm.VarIDs");

        private final Class clazz;
        private final String label;

        Column( Class clazz, String label ) {
            this.clazz = clazz;
            this.label = label;
        }

        public static String[] getKeys() {
            return toArrray(Column.class, new String[values().length], new F1<Column, String>() {
                @Override
                public String call( Column column ) {
                    // The keys are the constant names, so incoming row maps must use exactly these
                    // names, such as RefPos1.
                    return column.name();
                }
            });
        }

        public static Class[] getClasses() {
            return toArrray(Column.class, new Class[values().length], new F1<Column, Class>() {
                @Override
                public Class call( Column column ) {
                    return column.clazz;
                }
            });
        }

        public static String[] getLabels() {
            return toArrray(Column.class, new String[values().length], new F1<Column, String>() {
                @Override
                public String call( Column column ) {
                    return UIUtilities.toHTML(RESOURCES.getString(column.label));
                }
            });
        }
    }

    /**
     * These hand-coded indices follow declaration order: VarIDs is 17, RefPos1 is 2 and Length is
     * 16, so reordering the enum means updating them too.
     */
    public static final int COL_VLIST=17;
    private static final int COL_POS1=2;
     private static final int COL_LEN=16;

    public HcRearrangementTableModel() {
        super();
        setColInfo(Column.getKeys(),Column.getClasses(),Column.getLabels());
    }

    protected Object getTip(int row) {

         // Column 0 is Type, and the prefix of its text picks the tip format.
         String type=getValueAt(row, 0).toString();
        String len=null;
        // Length is optional; len stays null when that cell is empty or failed to parse.
        if (getValueAt(row, COL_LEN)!=null) {
         len=  getValueAt(row, COL_LEN).toString();
        }
    // Deletion, inversion and duplication types report length; for example, type DEL with Length
    // 350 gives 'DEL len:350'.
    if (type.startsWith("DEL")) {
         return type+" len:"+len;

    }
    else if (type.startsWith("INVER")) {
         return type+" len:"+len;

    }
    else if (type.startsWith("DUPL")) {
         return type+" len:"+len;
    }

    else if (type.startsWith("INSE")) {
        // Insertions report the RefPos1 value instead, so type INSERTION at 1200 gives 'INSERTION
        // pos:1200'.
        String pos1=  getValueAt(row, COL_POS1).toString();
         return type+" pos:"+pos1;
    }

    else {
        // Other types fall back to the position only when no length is present.
        if (len==null) {
        String pos1=  getValueAt(row, COL_POS1).toString();
         return type+" pos:"+pos1;
        }

        return type+" len:"+len;
    }

    }

}
