/*
 * Adapts structural-variation result rows to a Swing table. The nested enum fixes each column's
 * key, class and resource key, and the constructor hands those three arrays to the base model
 * once. getValueAt adds two rules on top of the stored data: rows whose type starts with "Region"
 * read as null in the non-expanded count and percentage columns, and the six percentage columns
 * are computed from the count columns on each read. The tooltip methods read the row back through
 * getValueAt, choose a two-sided or one-sided layout depending on which reference ids are present,
 * and render name/value rows as HTML. getRowForVarID, getPos1 and getPos2 scan all rows for
 * lookups.
 */
package com.melsato.assembly.view.results;

import com.melsato.F1;
import com.melsato.HTMLBuilder;
import com.melsato.assembly.model.SequenceId;
import com.melsato.assembly.view.SeparatedIntegerFormatter;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Table model for structural variation results for display in JTable.
 */
public class HcStructVarsTableModel extends MetadataTableModel {

	/** log */
	private final Log log = LogFactory.getLog(getClass());

	/** bundle with resources */
	private static final Resources RESOURCES = ResourceFactory.get(HcStructVarsTableModel.class);

	/**
	 * Formats the read totals shown in the tooltips; each model has its own instance, which every
	 * tooltip call on that model shares.
	 */
	private final SeparatedIntegerFormatter numberFormatter = new SeparatedIntegerFormatter();

	/**
	 * These values equal the ordinals of the Column constants below. Reordering or inserting a
	 * constant shifts every ordinal, so these values must move with it.
	 */
	public static final int COL_REF_SEQID1 = 0;
	public static final int COL_POS1 = 1;
	public static final int COL_REF_SEQID2 = 4;
	public static final int COL_POS2 = 5;
	/**
	 * The tooltip methods call toString on this cell directly, so every row they describe needs a
	 * non-null type.
	 */
	public static final int COL_TYPE = 11;
	/**
	 * Equal to the ordinal of Column.Dummy1a, one of the two column values calcTotalPercent
	 * accepts; COL_PER_TWV2 (Dummy2a) is the other.
	 */
	public static final int COL_PER_TWV1 = 12;
	public static final int COL_PER_FWV1 = 13;
	public static final int COL_PER_RWV1 = 14;
	public static final int COL_NUM_FWV1 = 15;
	public static final int COL_NUM_RWV1 = 16;
	public static final int COL_NUM_TF1 = 17;
	public static final int COL_NUM_TR1 = 18;
	public static final int COL_PER_TWV2 = 19;
	public static final int COL_PER_FWV2 = 20;
	public static final int COL_PER_RWV2 = 21;
	public static final int COL_NUM_FWV2 = 22;
	public static final int COL_NUM_RWV2 = 23;
	public static final int COL_NUM_TF2 = 24;
	public static final int COL_NUM_TR2 = 25;
	/**
	 * The expanded columns from COL_NUM_E_FWV1 through COL_NUM_E_TR2 are not in the Region
	 * blanking list in getValueAt, so they pass through unchanged for every row.
	 */
	public static final int COL_NUM_E_FWV1 = 26;
	public static final int COL_NUM_E_RWV1 = 27;
	public static final int COL_NUM_E_TF1 = 28;
	public static final int COL_NUM_E_TR1 = 29;
	public static final int COL_NUM_E_FWV2 = 30;
	public static final int COL_NUM_E_RWV2 = 31;
	public static final int COL_NUM_E_TF2 = 32;
	public static final int COL_NUM_E_TR2 = 33;
	/**
	 * getRowForVarID searches this column, reading it through the base model.
	 */
	public static final int COL_VARID = 35;

	/** Columns of this table model. */
	public static enum Column {

		/**
		 * Each constant takes a key, a value class and a resource key, in that order; its position
		 * in the declaration sets its ordinal and therefore its column index.
		 */
		ReferenceAccno1( "Reference Accno1", SequenceId.class, "hc.struct.vars.tm.ReferenceAccno1" ),
		RefPos1( "Ref Pos1", Integer.class, "hc.struct.vars.tm.RefPos1" ),
		VarSide1( "Var Side1", String.class, "hc.struct.vars.tm.VarSide1" ),
        RegionName1("Region Name1", String.class, "hc.struct.vars.tm.RegionName1"),

        ReferenceAccno2( "Reference Accno2", SequenceId.class, "hc.struct.vars.tm.ReferenceAccno2" ),
        RefPos2( "Ref Pos2", Integer.class, "hc.struct.vars.tm.RefPos2" ),
        VarSide2("Var Side2", String.class, "hc.struct.vars.tm.VarSide2"),
        RegionName2("Region Name2", String.class, "hc.struct.vars.tm.RegionName2"),

		VarFreq( "Var Freq", Double.class, "hc.struct.vars.tm.VarFreq" ),
		TotalDepth( "Total Depth", Integer.class, "hc.struct.vars.tm.TotalDepth" ),

		DeviationLength("Deviation Length", Integer.class, "hc.struct.vars.tm.DeviationLength"),
		Type("Type", String.class, "hc.struct.vars.tm.Type"),
        /**
         * The three Dummy1 columns have no stored data of their own: on every read, getValueAt
         * builds a PercentageWrapper for them from the four side 1 count columns below.
         */
        Dummy1a("dummy1a", PercentageWrapper.class, "hc.struct.vars.tm.Dummy1a"), // for collapse total
        Dummy1b("dummy1b", PercentageWrapper.class, "hc.struct.vars.tm.Dummy1b"), // fwd percentage
        Dummy1c("dummy1c", PercentageWrapper.class, "hc.struct.vars.tm.Dummy1c"), // rev percentage
        NumFwdWithVar1("# fwd with var1", Integer.class, "hc.struct.vars.tm.NumFwdWithVar1"),
        NumRevWithVar1("# rev with var1", Integer.class, "hc.struct.vars.tm.NumRevWithVar1"),
        NumTotalFwd1("# total fwd1",  Integer.class, "hc.struct.vars.tm.NumTotalFwd1"),
        NumTotalRev1("# total rev1",  Integer.class, "hc.struct.vars.tm.NumTotalRev1"),
        /**
         * The Dummy2 columns are derived in the same way from the side 2 count columns.
         */
        Dummy2a("dummy2a", PercentageWrapper.class, "hc.struct.vars.tm.Dummy2a"), // for collapse total
        Dummy2b("dummy2b", PercentageWrapper.class, "hc.struct.vars.tm.Dummy2b"), // fwd percentage
        Dummy2c("dummy2c", PercentageWrapper.class, "hc.struct.vars.tm.Dummy2c"), // rev percentage
        NumFwdWithVar2("# fwd with var2", Integer.class, "hc.struct.vars.tm.NumFwdWithVar2"),
        NumRevWithVar2("# rev with var2", Integer.class, "hc.struct.vars.tm.NumRevWithVar2"),
        NumTotalFwd2("# total fwd2",  Integer.class, "hc.struct.vars.tm.NumTotalFwd2"),
        NumTotalRev2("# total rev2",  Integer.class, "hc.struct.vars.tm.NumTotalRev2"),

    /**
     * Expanded counts for side 1. The tooltips compare them with the collapsed side 1 counts to
     * decide whether to add the individual read section.
     */
    NumFwdWithVarExpanded1("# fwd w/ var expanded1", Integer.class, "hc.struct.vars.tm.NumFwdWithVarExpanded1"),
    NumRevWithVarExpanded1("# rev w/ var expanded1", Integer.class, "hc.struct.vars.tm.NumRevWithVarExpanded1"),
    NumTotalFwdExpanded1("# total fwd expanded1",  Integer.class, "hc.struct.vars.tm.NumTotalFwdExpanded1"),
    NumTotalRevExpanded1("# total rev expanded1",  Integer.class, "hc.struct.vars.tm.NumTotalRevExpanded1"),

    NumFwdWithVarExpanded2("# fwd w/ var expanded2", Integer.class, "hc.struct.vars.tm.NumFwdWithVarExpanded2"),
    NumRevWithVarExpanded2("# rev w/ var expanded2", Integer.class, "hc.struct.vars.tm.NumRevWithVarExpanded2"),
    NumTotalFwdExpanded2("# total fwd expanded2",  Integer.class, "hc.struct.vars.tm.NumTotalFwdExpanded2"),
    NumTotalRevExpanded2("# total rev expanded2",  Integer.class, "hc.struct.vars.tm.NumTotalRevExpanded2"),

        HighFrequencySide("High Frequency Side", Integer.class, "hc.struct.vars.tm.HighFrequencySide"),
        VarID("VarID", String.class, "hc.struct.vars.tm.VarID")
        ;

		/**
		 * Holds the first constructor argument; getKeys returns these values in the array passed
		 * to setColInfo.
		 */
		private final String key;
		/**
		 * Declared value class of the column; getClasses returns these for the base model.
		 */
		private final Class clazz;

		/**
		 * Holds a resource key rather than display text; getLabels resolves it through RESOURCES
		 * and converts the result to HTML.
		 */
		private final String label;

		private Column( final String key, final Class clazz, final String label ) {
			this.key = key;
			this.clazz = clazz;
			this.label = label;
		}

		/**
		 * Fills an array sized by values().length with one key per constant. Because getValueAt
		 * addresses columns by ordinal, keys, classes and labels must all come out in the same
		 * constant order.
		 */
		public static String[] getKeys() {
			return MetadataTableModel.toArrray( Column.class, new String[values().length], new F1<Column, String>() {
				public String call( final Column column ) {
					return column.key;
				}
			} );
		}

		/**
		 * The six percentage columns declare PercentageWrapper, which matches what getValueAt
		 * builds for them.
		 */
		public static Class[] getClasses() {
			return MetadataTableModel.toArrray( Column.class, new Class[values().length], new F1<Column, Class>() {
				public Class call( final Column column ) {
					return column.clazz;
				}
			} );
		}

		/**
		 * Looks up each constant's resource key in RESOURCES and wraps the text as HTML, so header
		 * text comes from the resource bundle and not from the key strings.
		 */
		public static String[] getLabels() {
			return MetadataTableModel.toArrray( Column.class, new String[values().length], new F1<Column, String>() {
				public String call( final Column column ) {
					return UIUtilities.toHTML( RESOURCES.getString( column.label ) );
				}
			} );
		}
	}

	public HcStructVarsTableModel() {
		super();

		// All three arrays come from the same enum, so index i in each of them describes the same
		// column.
		this.setColInfo( Column.getKeys(), Column.getClasses(), Column.getLabels() );
	}

	/**
	 * Builds an alternate tooltip in which both sides share one tab-separated value string,
	 * rendered through getHTML rather than as a multi-column table. When either reference id is
	 * missing, it returns a fixed plain message instead of HTML.
	 */
	protected Object getTipTab(int row){

		List<String[]> nameValueList = new ArrayList<String[]>(10);
		
		SequenceId seqId1 = (SequenceId) this.getValueAt(row, COL_REF_SEQID1);
		SequenceId seqId2 = (SequenceId) this.getValueAt(row, COL_REF_SEQID2);

		if(seqId1 == null || seqId2 == null){
			return "No consistent coupled point found";
		}

		// When both ids are equal only one name is shown; names chrA and chrB with different ids
		// give "chrA-chrB".
		String refInfo =
                seqId1.getId() == seqId2.getId() ? seqId1.getName() : seqId1.getName() + "-" + seqId2.getName();
		add(nameValueList, "Reference", refInfo);
		add(nameValueList, "Type", getValueAt(row, COL_TYPE).toString());
		
        // Region rows, and rows without a side 1 forward var count, stop after Reference and Type.
        // On Region rows getValueAt already returns null for the side 1 counts, so both tests
        // agree there.
        if (!getValueAt(row, COL_TYPE).toString().startsWith("Region") && getValueAt(row, COL_NUM_FWV1) != null) {


            add(nameValueList, "Collapsed Read Statistics", "side 1 \tvs. side 2");
            // COL_PER_TWV1 selects the combined side 1 branch: forward 3 of 10 and reverse 2 of 10
            // give a PercentageWrapper over 5 and 20.
            PercentageWrapper tpv1 = calcTotalPercent(row, COL_PER_TWV1);
            String stvp1 = tpv1.toString();
            PercentageWrapper tpv2 = calcTotalPercent(row, COL_PER_TWV2);
            String stvp2 = tpv2.toString();

            // These are unboxed into int, so the four side 1 cells must be non-null once the
            // forward var count is.
            final int forwardVarCount1 = (Integer) this.getValueAt( row, COL_NUM_FWV1 );
            final int reverseVarCount1 = (Integer) this.getValueAt( row, COL_NUM_RWV1 );
            final int forwardCountTotal1 = (Integer) this.getValueAt( row, COL_NUM_TF1 );
            final int reverseCountTotal1 = (Integer) this.getValueAt( row, COL_NUM_TR1 );
            String forwardPercentString1 = TableDataRecordDescriptionVisitor.formatPercent(forwardVarCount1, forwardCountTotal1);
            String reversePercentString1 = TableDataRecordDescriptionVisitor.formatPercent(reverseVarCount1, reverseCountTotal1);

            // Side 2 counts are unboxed in the same way, so a row reaching this point needs side 2
            // counts as well.
            final int forwardVarCount2 = (Integer) this.getValueAt( row, COL_NUM_FWV2 );
            final int reverseVarCount2 = (Integer) this.getValueAt( row, COL_NUM_RWV2 );
            final int forwardCountTotal2 = (Integer) this.getValueAt( row, COL_NUM_TF2 );
            final int reverseCountTotal2 = (Integer) this.getValueAt( row, COL_NUM_TR2 );
            String forwardPercentString2 = TableDataRecordDescriptionVisitor.formatPercent(forwardVarCount2, forwardCountTotal2);
            String reversePercentString2 = TableDataRecordDescriptionVisitor.formatPercent(reverseVarCount2, reverseCountTotal2);

            // Both sides go into one string: tab padding, then side 1's percent over its formatted
            // combined total, a tab, and the same for side 2.
            add(nameValueList, "Read Variation", "\t\t\t\t" + stvp1 + "%" + " / " + numberFormatter.format(forwardCountTotal1 + reverseCountTotal1) + "\t" + stvp2+ "%" + " / " + numberFormatter.format(forwardCountTotal2 + reverseCountTotal2));
            add(nameValueList, "Forward Read Variation", "\t" + forwardPercentString1 + " / " + numberFormatter.format(forwardCountTotal1) +"\t" + forwardPercentString2 + " / " + numberFormatter.format(forwardCountTotal2));
            add(nameValueList, "Reverse Read Variation", "\t" + reversePercentString1 + " / " + numberFormatter.format(reverseCountTotal1) +"\t" + reversePercentString2 + " / " + numberFormatter.format(reverseCountTotal2));

            // Expanded totals for side 1. A combined total of zero skips the individual read
            // section.
            final int trueForwardCountTotal1 = (Integer) this.getValueAt( row, COL_NUM_E_TF1 );
            final int trueReverseCountTotal1 = (Integer) this.getValueAt( row, COL_NUM_E_TR1 );
            final int trueTotalCount1 = trueForwardCountTotal1 + trueReverseCountTotal1;
            if (trueTotalCount1 > 0) {
                final int trueForwardVarCount1 = (Integer) this.getValueAt( row, COL_NUM_E_FWV1 );
                final int trueReverseVarCount1 = (Integer) this.getValueAt( row, COL_NUM_E_RWV1 );
                final int trueTotalVarCount1 = trueForwardVarCount1 + trueReverseVarCount1;
                final int totalVarCount1 = forwardVarCount1 + reverseVarCount1;
                // True if any expanded side 1 figure differs from its collapsed counterpart; for
                // example, an expanded forward var count of 4 against a collapsed 3 is enough.
                // Side 2 figures are not compared.
                boolean someDifference =
                        trueTotalVarCount1 != totalVarCount1 ||
                        trueForwardVarCount1 != forwardVarCount1 ||
                        trueReverseVarCount1 != reverseVarCount1 ||
                        trueForwardCountTotal1 != forwardCountTotal1 ||
                        trueReverseCountTotal1 != reverseCountTotal1;

                if (someDifference) {

                    add(nameValueList, "Individual Read Statistics", "(without duplicate grouping)");
                    String trueBothPercentString1 = TableDataRecordDescriptionVisitor.formatPercent(trueTotalVarCount1, trueTotalCount1);
                    String trueReversePercentString1 = TableDataRecordDescriptionVisitor.formatPercent(trueReverseVarCount1, trueReverseCountTotal1);
                    String trueForwardPercentString1 = TableDataRecordDescriptionVisitor.formatPercent(trueForwardVarCount1, trueForwardCountTotal1);

                    // Side 2 expanded counts are read only after side 1 has shown a difference.
                    final int trueForwardVarCount2 = (Integer) this.getValueAt( row, COL_NUM_E_FWV2 );
                    final int trueReverseVarCount2 = (Integer) this.getValueAt( row, COL_NUM_E_RWV2 );
                    final int trueForwardCountTotal2 = (Integer) this.getValueAt( row, COL_NUM_E_TF2 );
                    final int trueReverseCountTotal2 = (Integer) this.getValueAt( row, COL_NUM_E_TR2 );
                    final int trueTotalCount2 = trueForwardCountTotal2 + trueReverseCountTotal2;
                    final int trueTotalVarCount2 = trueForwardVarCount2 + trueReverseVarCount2;

                    String trueBothPercentString2 = TableDataRecordDescriptionVisitor.formatPercent(trueTotalVarCount2, trueTotalCount2);
                    String trueReversePercentString2 = TableDataRecordDescriptionVisitor.formatPercent(trueReverseVarCount2, trueReverseCountTotal2);
                    String trueForwardPercentString2 = TableDataRecordDescriptionVisitor.formatPercent(trueForwardVarCount2, trueForwardCountTotal2);

                    add(nameValueList, "Read Variation", "\t\t\t\t" + trueBothPercentString1 + " / " + numberFormatter.format(trueForwardCountTotal1 + trueReverseCountTotal1) +"\t" + trueBothPercentString2 + " / " + numberFormatter.format(trueForwardCountTotal2 + trueReverseCountTotal2));
                    add(nameValueList, "Forward Read Variation", "\t" + trueForwardPercentString1 + " / " + numberFormatter.format(trueForwardCountTotal1) +"\t" +  trueForwardPercentString2 + " / " + numberFormatter.format(trueForwardCountTotal2));
                    add(nameValueList, "Reverse Read Variation", "\t" + trueReversePercentString1 + " / " + numberFormatter.format(trueReverseCountTotal1) +"\t" + trueReversePercentString2 + " / " + numberFormatter.format(trueReverseCountTotal2));
                }
            }
        }
		// Pre and post text are empty, so the output holds only the rendered name/value rows.
		return getHTML("", nameValueList, "");	
	}

	/**
	 * Table row tip, which is nice, if truncated and hard to read.
	 */
	protected Object getTipOneSide(int row){

		List<String[]> nameValueList = new ArrayList<String[]>(10);

		SequenceId seqId1 = (SequenceId) this.getValueAt(row, COL_REF_SEQID1);
		SequenceId seqId2 = (SequenceId) this.getValueAt(row, COL_REF_SEQID2);

		// Uses whichever side has a reference id; when neither does, the placeholder text stays.
		String refInfo = "refInfo unknown";
		if(seqId1 != null)
			refInfo = seqId1.getName();
		else if (seqId2 != null)
			refInfo = seqId2.getName();

		add(nameValueList, "Reference", refInfo);

		final String rtype = getValueAt(row, COL_TYPE).toString();
		// The Type row reads as the row type, a hyphen, then this resource text.
		String oneside = RESOURCES.getString( "results.hcsv.nocouple" );

		add(nameValueList, "Type", rtype + "-" + oneside);
		
        // Only side 1 columns are read, even when the reference that is present belongs to side 2.
        if (!rtype.startsWith("Region") && getValueAt(row, COL_NUM_FWV1) != null) {
            add(nameValueList, "Collapsed Read Statistics", "side 1");
            PercentageWrapper tpv1 = calcTotalPercent(row, COL_PER_TWV1);
            String stvp1 = tpv1.toString();

            final int forwardVarCount1 = (Integer) this.getValueAt( row, COL_NUM_FWV1 );
            final int reverseVarCount1 = (Integer) this.getValueAt( row, COL_NUM_RWV1 );
            final int forwardCountTotal1 = (Integer) this.getValueAt( row, COL_NUM_TF1 );
            final int reverseCountTotal1 = (Integer) this.getValueAt( row, COL_NUM_TR1 );
            String forwardPercentString1 = TableDataRecordDescriptionVisitor.formatPercent(forwardVarCount1, forwardCountTotal1);
            String reversePercentString1 = TableDataRecordDescriptionVisitor.formatPercent(reverseVarCount1, reverseCountTotal1);

            // Each single-side row carries one value: the wrapper's text followed by a percent
            // sign, then the formatted total.
            add(nameValueList, "Read Variation", stvp1 + "%" + " / " + numberFormatter.format(forwardCountTotal1 + reverseCountTotal1));
            add(nameValueList, "Forward Read Variation", forwardPercentString1 + " / " + numberFormatter.format(forwardCountTotal1));
            add(nameValueList, "Reverse Read Variation", reversePercentString1 + " / " + numberFormatter.format(reverseCountTotal1));

            final int trueForwardCountTotal1 = (Integer) this.getValueAt( row, COL_NUM_E_TF1 );
            final int trueReverseCountTotal1 = (Integer) this.getValueAt( row, COL_NUM_E_TR1 );
            final int trueTotalCount1 = trueForwardCountTotal1 + trueReverseCountTotal1;
            // As in getTip, a zero expanded total skips the individual section.
            if (trueTotalCount1 > 0) {
                final int trueForwardVarCount1 = (Integer) this.getValueAt( row, COL_NUM_E_FWV1 );
                final int trueReverseVarCount1 = (Integer) this.getValueAt( row, COL_NUM_E_RWV1 );
                final int trueTotalVarCount1 = trueForwardVarCount1 + trueReverseVarCount1;
                final int totalVarCount1 = forwardVarCount1 + reverseVarCount1;
                boolean someDifference =
                        trueTotalVarCount1 != totalVarCount1 ||
                        trueForwardVarCount1 != forwardVarCount1 ||
                        trueReverseVarCount1 != reverseVarCount1 ||
                        trueForwardCountTotal1 != forwardCountTotal1 ||
                        trueReverseCountTotal1 != reverseCountTotal1;

                // A mismatch between any one expanded side 1 figure and its collapsed counterpart
                // is enough to add the section.
                if (someDifference) {

                    add(nameValueList, "Individual Read Statistics", "(without duplicate grouping)");
                    String trueBothPercentString1 = TableDataRecordDescriptionVisitor.formatPercent(trueTotalVarCount1, trueTotalCount1);
                    String trueReversePercentString1 = TableDataRecordDescriptionVisitor.formatPercent(trueReverseVarCount1, trueReverseCountTotal1);
                    String trueForwardPercentString1 = TableDataRecordDescriptionVisitor.formatPercent(trueForwardVarCount1, trueForwardCountTotal1);

                    add(nameValueList, "Read Variation", "\t\t\t\t" + trueBothPercentString1 + " / " + numberFormatter.format(trueForwardCountTotal1 + trueReverseCountTotal1));
                    add(nameValueList, "Forward Read Variation", "\t" + trueForwardPercentString1 + " / " +  numberFormatter.format(trueForwardCountTotal1));
                    add(nameValueList, "Reverse Read Variation", "\t" + trueReversePercentString1 + " / " + numberFormatter.format(trueReverseCountTotal1));
                }
            }
        }
		// Rendered through getHTML, so the one-sided tooltip uses HTMLBuilder and not the table
		// layout of getTip.
		return getHTML("", nameValueList, "");	
	}

    /**
     * Get HTML formatted tool tip.
     * @param preHTML Pre HTML text.
     * @param attribute List of attribute name, attribute value pairs.
     * @param postHTML Post HTML text.
     * @return HTML text.
     */
    public static String getHTML( final String preHTML,
            final List<String[]> attribute, final String postHTML )
    {
        // HTMLBuilder takes an array, so the list becomes a String[][] whose rows keep the length
        // each add call gave them.
        return HTMLBuilder.toString(preHTML, attribute.toArray(new String[0][]), postHTML);
    }

   /**
    * Returns the index of the first row whose VarID text equals vid, or -1 when no row matches; a
    * null vid never matches, because equals(null) is false. Each call scans all rows.
    */
   public int getRowForVarID(String vid){

      for(int r = 0; r < getRowCount(); r++) {
         // Reads through the base model and skips this class's Region and percentage logic,
         // neither of which touches the VarID column.
         final Object v = super.getValueAt(r,  Column.VarID.ordinal());
         if(v != null) {
            if(v.toString().equals(vid)) return r;
         }
      }
      return -1;	    
   }

	/**
	 * {@inheritDoc}
	 */
    @Override
    public Object getValueAt(int row, int col) {

        // Reads the type through the base model so that this check does not recurse through the
        // override.
        Object rtype = super.getValueAt(row, Column.Type.ordinal());
        if(rtype != null) {
            if(rtype.toString().startsWith("Region")) {
                // On Region rows, the side 1 and side 2 count and percentage columns read as null;
                // the expanded columns and all other columns are left alone.
                if(col == Column.NumTotalRev1.ordinal() ||
                   col == Column.NumTotalFwd1.ordinal() ||
                   col == Column.NumFwdWithVar1.ordinal() ||
                   col == Column.NumRevWithVar1.ordinal() ||
                   col == Column.Dummy1b.ordinal() ||
                   col == Column.Dummy1c.ordinal() ||
                   col == Column.Dummy1a.ordinal() ||
                   col == Column.NumTotalRev2.ordinal() ||
                   col == Column.NumTotalFwd2.ordinal() ||
                   col == Column.NumFwdWithVar2.ordinal() ||
                   col == Column.NumRevWithVar2.ordinal() ||
                   col == Column.Dummy2b.ordinal() ||
                   col == Column.Dummy2c.ordinal() ||
                   col == Column.Dummy2a.ordinal()) {
                    return null;
                }
            }
        }


		// Any failure while deriving a value, such as unboxing a null total or a cell of an
		// unexpected class, lands in the catch below instead of reaching the table.
		try {

            // Combined side 1 percentage: forward 3 of 10 plus reverse 2 of 10 gives a
            // PercentageWrapper over 5 and 20. A null forward var count yields null.
            if (col == Column.Dummy1a.ordinal()) {
                // The counts are read through this override, which passes count columns straight
                // to the base model.
                if (this.getValueAt(row, Column.NumFwdWithVar1.ordinal()) != null) {

                    final int forwardVarCount = (Integer) this.getValueAt( row, Column.NumFwdWithVar1.ordinal() );
                    final int forwardCountTotal = (Integer) this.getValueAt( row, Column.NumTotalFwd1.ordinal() );
                    final int reverseVarCount = (Integer) this.getValueAt( row, Column.NumRevWithVar1.ordinal() );
                    final int reverseCountTotal = (Integer) this.getValueAt( row, Column.NumTotalRev1.ordinal() );

                    int num = forwardVarCount + reverseVarCount;
                    int dem = forwardCountTotal + reverseCountTotal;

                    return new PercentageWrapper(num, dem);
                }
                else return null;
            }
            // Same as the Dummy1a branch, using the side 2 counts.
            if (col == Column.Dummy2a.ordinal()) {
                if (this.getValueAt(row, Column.NumFwdWithVar2.ordinal()) != null) {

                    final int forwardVarCount = (Integer) this.getValueAt( row, Column.NumFwdWithVar2.ordinal() );
                    final int forwardCountTotal = (Integer) this.getValueAt( row, Column.NumTotalFwd2.ordinal() );
                    final int reverseVarCount = (Integer) this.getValueAt( row, Column.NumRevWithVar2.ordinal() );
                    final int reverseCountTotal = (Integer) this.getValueAt( row, Column.NumTotalRev2.ordinal() );

                    int num = forwardVarCount + reverseVarCount;
                    int dem = forwardCountTotal + reverseCountTotal;

                    return new PercentageWrapper(num, dem);
                }
                else return null;
            }
            // Forward-only side 1 ratio: 3 of 10 gives a PercentageWrapper over 3 and 10.
            if (col == Column.Dummy1b.ordinal()) {
                if (this.getValueAt(row, Column.NumFwdWithVar1.ordinal()) != null) {

                    final int forwardVarCount = (Integer) this.getValueAt( row, Column.NumFwdWithVar1.ordinal() );
                    final int forwardCountTotal = (Integer) this.getValueAt( row, Column.NumTotalFwd1.ordinal() );

                    return new PercentageWrapper(forwardVarCount, forwardCountTotal);
                }
                else return null;
            }
            // The guard tests the reverse var count rather than the forward one, so a row with
            // reverse counts and no forward counts still gets a value here.
            if (col == Column.Dummy1c.ordinal()) {
                if (this.getValueAt(row, Column.NumRevWithVar1.ordinal()) != null) {

                    final int reverseVarCount = (Integer) this.getValueAt( row, Column.NumRevWithVar1.ordinal() );
                    final int reverseCountTotal = (Integer) this.getValueAt( row, Column.NumTotalRev1.ordinal() );

                    return new PercentageWrapper(reverseVarCount, reverseCountTotal);
                }
                else return null;
            }
            if (col == Column.Dummy2b.ordinal()) {
                if (this.getValueAt(row, Column.NumFwdWithVar2.ordinal()) != null) {

                    final int forwardVarCount = (Integer) this.getValueAt( row, Column.NumFwdWithVar2.ordinal() );
                    final int forwardCountTotal = (Integer) this.getValueAt( row, Column.NumTotalFwd2.ordinal() );

                    return new PercentageWrapper(forwardVarCount, forwardCountTotal);
                }
                else return null;
            }
            // Only this last test has an else. Every earlier branch returns, so every column not
            // matched above reaches the base model here.
            if (col == Column.Dummy2c.ordinal()) {
                if (this.getValueAt(row, Column.NumRevWithVar2.ordinal()) != null) {

                    final int reverseVarCount = (Integer) this.getValueAt( row, Column.NumRevWithVar2.ordinal() );
                    final int reverseCountTotal = (Integer) this.getValueAt( row, Column.NumTotalRev2.ordinal() );

                    return new PercentageWrapper(reverseVarCount, reverseCountTotal);
                }
                else return null;

            } else {
                return super.getValueAt(row, col);
            }
		} catch (Exception ex) {
			// Logs the exception and the cell coordinates before a substitute value is returned.
			log.error("getValueAt ex:" + ex);
			log.error("getValueAt row:" + row + " col:" + col);
			
			// The cell then holds text such as "row:3 col:13" instead of a value of its declared
			// class.
			return "row:" + row + " col:" + col;
		}
	}


    /**
     * Computes the combined forward-plus-reverse wrapper for one side, without the try/catch of
     * getValueAt, so an unboxing failure propagates to the caller. Only the Dummy1a and Dummy2a
     * ordinals are recognised; any other column, or a side with no forward var count, gives null.
     */
    PercentageWrapper calcTotalPercent (int row, int col) {
        if (col == Column.Dummy1a.ordinal()) {
            if (this.getValueAt(row, Column.NumFwdWithVar1.ordinal()) != null) {

                final int forwardVarCount = (Integer) this.getValueAt( row, Column.NumFwdWithVar1.ordinal() );
                final int forwardCountTotal = (Integer) this.getValueAt( row, Column.NumTotalFwd1.ordinal() );
                final int reverseVarCount = (Integer) this.getValueAt( row, Column.NumRevWithVar1.ordinal() );
                final int reverseCountTotal = (Integer) this.getValueAt( row, Column.NumTotalRev1.ordinal() );

                int num = forwardVarCount + reverseVarCount;
                int dem = forwardCountTotal + reverseCountTotal;

                return new PercentageWrapper(num, dem);
            }
            else return null;
        }
        if (col == Column.Dummy2a.ordinal()) {
            if (this.getValueAt(row, Column.NumFwdWithVar2.ordinal()) != null) {

                final int forwardVarCount = (Integer) this.getValueAt( row, Column.NumFwdWithVar2.ordinal() );
                final int forwardCountTotal = (Integer) this.getValueAt( row, Column.NumTotalFwd2.ordinal() );
                final int reverseVarCount = (Integer) this.getValueAt( row, Column.NumRevWithVar2.ordinal() );
                final int reverseCountTotal = (Integer) this.getValueAt( row, Column.NumTotalRev2.ordinal() );

                int num = forwardVarCount + reverseVarCount;
                int dem = forwardCountTotal + reverseCountTotal;

                return new PercentageWrapper(num, dem);
            }
            else return null;
        } else {
            return null;
        }
    }


    /**
     * Renders each array as one table row and each element as a cell, all in a single table. Cells
     * are appended as-is, so they may carry markup.
     */
    public static String createTableHTML(Iterable<String[]> rows, final boolean boldFirstCol) {
        StringBuilder html = new StringBuilder(400);
        html.append("<table>");
        for (final String[] row : rows) {
            html.append("<tr>");
            for(int col = 0; col < row.length; col++) {
                String cv = row[col];
                html.append("<td>");
                // Only column 0 is bolded, and only when boldFirstCol is set.
                if (col == 0 && boldFirstCol) {
                    html.append("<strong>");
                    html.append(cv);
                    html.append("</strong>");
                } else {
                    html.append(cv);
                }
                html.append("</td>");
            }
            html.append("</tr>");
        }
        html.append("</table>");

        // The assembled markup goes through UIUtilities.toHTML before being returned.
        return UIUtilities.toHTML(html);
    }

    /**
     * Like createTableHTML, but starts a new table whenever the row length changes.
     */
    private static String createMultiTableHTML(Iterable<String[]> rows, final boolean boldFirstCol) {
        StringBuilder html = new StringBuilder(400);

        boolean tablestarted = false;
        // Starts at zero, so the first row with at least one cell always opens the first table.
        int currentRowLen = 0;
        for (final String[] row : rows) {
            // In getTip's list the Reference and Type rows have two cells and the statistics rows
            // have three, so the output is a two-column table followed by a three-column one.
            if (row.length != currentRowLen) {
                if (tablestarted) html.append("</table>");
                html.append("<table>");
                tablestarted = true;
                currentRowLen = row.length;
            }

            html.append("<tr>");
            for(int col = 0; col < row.length; col++) {
                String cv = row[col];
                html.append("<td>");
        		if (col == 0 && boldFirstCol) {
                    html.append("<strong>");
                    html.append(cv);
                    html.append("</strong>");
                } else {
                    html.append(cv);
                }
            html.append("</td>");
            }
            html.append("</tr>");
        }
        // Closes the last open table.
        html.append("</table>");

        return UIUtilities.toHTML(html);
    }


    /**
     * Table row tip, which is nice, if truncated and hard to read.
     *
     * Note: Forwards to getTipOneSide if either side's reference is missing.
     */
    @Override
    protected Object getTip(int row) {

        // Each row keeps the length given to add: two cells for Reference and Type, and three
        // (label, side 1, side 2) for the statistics.
        Collection<String[]> nameValueList = new ArrayList<String[]>(10);

        SequenceId seqId1 = (SequenceId) this.getValueAt(row, COL_REF_SEQID1);
        SequenceId seqId2 = (SequenceId) this.getValueAt(row, COL_REF_SEQID2);

        if (seqId1 == null || seqId2 == null) {
            // Support one side case.
            return getTipOneSide(row);
        }

        String refInfo =
                seqId1.getId() == seqId2.getId() ? seqId1.getName() : seqId1.getName() + "-" + seqId2.getName();
        add(nameValueList, "Reference", refInfo);
        // Read once, then reused for the Type row and for the Region test below.
        final String rtype = getValueAt(row, COL_TYPE).toString();
        add(nameValueList, "Type", rtype);

        // Region rows, and rows with no side 1 forward var count, show only Reference and Type.
        if (!rtype.startsWith("Region") && getValueAt(row, COL_NUM_FWV1) != null) {
            // A three-cell header row; because its length differs from the rows before it, the
            // multi-table renderer opens a new table here.
            add(nameValueList, "Collapsed Read Statistics", "side 1", "side 2");
            // Both wrappers come from calcTotalPercent, which reads the side 2 counts when given
            // COL_PER_TWV2.
            PercentageWrapper tpv1 = calcTotalPercent(row, COL_PER_TWV1);
            String stvp1 = tpv1.toString();
            PercentageWrapper tpv2 = calcTotalPercent(row, COL_PER_TWV2);
            String stvp2 = tpv2.toString();

            final int forwardVarCount1 = (Integer) this.getValueAt(row, COL_NUM_FWV1);
            final int reverseVarCount1 = (Integer) this.getValueAt(row, COL_NUM_RWV1);
            final int forwardCountTotal1 = (Integer) this.getValueAt(row, COL_NUM_TF1);
            final int reverseCountTotal1 = (Integer) this.getValueAt(row, COL_NUM_TR1);
            String forwardPercentString1 = TableDataRecordDescriptionVisitor.formatPercent(forwardVarCount1, forwardCountTotal1);
            String reversePercentString1 = TableDataRecordDescriptionVisitor.formatPercent(reverseVarCount1, reverseCountTotal1);

            final int forwardVarCount2 = (Integer) this.getValueAt(row, COL_NUM_FWV2);
            final int reverseVarCount2 = (Integer) this.getValueAt(row, COL_NUM_RWV2);
            final int forwardCountTotal2 = (Integer) this.getValueAt(row, COL_NUM_TF2);
            final int reverseCountTotal2 = (Integer) this.getValueAt(row, COL_NUM_TR2);
            String forwardPercentString2 = TableDataRecordDescriptionVisitor.formatPercent(forwardVarCount2, forwardCountTotal2);
            String reversePercentString2 = TableDataRecordDescriptionVisitor.formatPercent(reverseVarCount2, reverseCountTotal2);

            // A percent sign is appended to the wrapper's text here, while formatPercent output is
            // used exactly as returned.
            add(nameValueList, "Read Variation", stvp1 + "%" + " / " + numberFormatter.format(forwardCountTotal1 + reverseCountTotal1), stvp2 + "%" + " / " + numberFormatter.format(forwardCountTotal2 + reverseCountTotal2));
            add(nameValueList, "Forward Read Variation", forwardPercentString1 + " / " + numberFormatter.format(forwardCountTotal1), forwardPercentString2 + " / " + numberFormatter.format(forwardCountTotal2));
            add(nameValueList, "Reverse Read Variation", reversePercentString1 + " / " + numberFormatter.format(reverseCountTotal1), reversePercentString2 + " / " + numberFormatter.format(reverseCountTotal2));

            final int trueForwardCountTotal1 = (Integer) this.getValueAt(row, COL_NUM_E_TF1);
            final int trueReverseCountTotal1 = (Integer) this.getValueAt(row, COL_NUM_E_TR1);
            final int trueTotalCount1 = trueForwardCountTotal1 + trueReverseCountTotal1;
            // Skips the individual section when the expanded side 1 totals sum to zero.
            if (trueTotalCount1 > 0) {
                final int trueForwardVarCount1 = (Integer) this.getValueAt(row, COL_NUM_E_FWV1);
                final int trueReverseVarCount1 = (Integer) this.getValueAt(row, COL_NUM_E_RWV1);
                final int trueTotalVarCount1 = trueForwardVarCount1 + trueReverseVarCount1;
                final int totalVarCount1 = forwardVarCount1 + reverseVarCount1;
                // Only side 1 is compared; a single mismatch between expanded and collapsed side 1
                // figures adds the section for both sides.
                boolean someDifference =
                        trueTotalVarCount1 != totalVarCount1 ||
                                trueForwardVarCount1 != forwardVarCount1 ||
                                trueReverseVarCount1 != reverseVarCount1 ||
                                trueForwardCountTotal1 != forwardCountTotal1 ||
                                trueReverseCountTotal1 != reverseCountTotal1;

                if (someDifference) {

                    // The <br> in this label renders because cells are written into the table
                    // without escaping.
                    add(nameValueList, "Individual Read Statistics<br>(without duplicate grouping)", "side 1", "side 2");
                    String trueBothPercentString1 = TableDataRecordDescriptionVisitor.formatPercent(trueTotalVarCount1, trueTotalCount1);
                    String trueReversePercentString1 = TableDataRecordDescriptionVisitor.formatPercent(trueReverseVarCount1, trueReverseCountTotal1);
                    String trueForwardPercentString1 = TableDataRecordDescriptionVisitor.formatPercent(trueForwardVarCount1, trueForwardCountTotal1);

                    final int trueForwardVarCount2 = (Integer) this.getValueAt(row, COL_NUM_E_FWV2);
                    final int trueReverseVarCount2 = (Integer) this.getValueAt(row, COL_NUM_E_RWV2);
                    final int trueForwardCountTotal2 = (Integer) this.getValueAt(row, COL_NUM_E_TF2);
                    final int trueReverseCountTotal2 = (Integer) this.getValueAt(row, COL_NUM_E_TR2);
                    final int trueTotalCount2 = trueForwardCountTotal2 + trueReverseCountTotal2;
                    final int trueTotalVarCount2 = trueForwardVarCount2 + trueReverseVarCount2;

                    String trueBothPercentString2 = TableDataRecordDescriptionVisitor.formatPercent(trueTotalVarCount2, trueTotalCount2);
                    String trueReversePercentString2 = TableDataRecordDescriptionVisitor.formatPercent(trueReverseVarCount2, trueReverseCountTotal2);
                    String trueForwardPercentString2 = TableDataRecordDescriptionVisitor.formatPercent(trueForwardVarCount2, trueForwardCountTotal2);

                    add(nameValueList, "Read Variation", trueBothPercentString1 + " / " + numberFormatter.format(trueForwardCountTotal1 + trueReverseCountTotal1), trueBothPercentString2 + " / " + numberFormatter.format(trueForwardCountTotal2 + trueReverseCountTotal2));
                    add(nameValueList, "Forward Read Variation", trueForwardPercentString1 + " / " + numberFormatter.format(trueForwardCountTotal1), trueForwardPercentString2 + " / " + numberFormatter.format(trueForwardCountTotal2));
                    add(nameValueList, "Reverse Read Variation", trueReversePercentString1 + " / " + numberFormatter.format(trueReverseCountTotal1), trueReversePercentString2 + " / " + numberFormatter.format(trueReverseCountTotal2));
                }
            }
        }

        // The first column is bolded, and the tables are split by row length as in
        // createMultiTableHTML.
        return createMultiTableHTML(nameValueList, true);
    }

    /**
     * Collects RefPos1 values in row order and skips null cells, so the list can be shorter than
     * the row count and its indexes need not match row indexes; duplicates are kept.
     */
    public List<Integer> getPos1() {

        final int rows = this.getRowCount();
        final List<Integer> posList = new ArrayList<Integer>(rows);
        for (int i = 0; i < rows; i++) {
            // Reads through the override, which passes this column to the base model unchanged.
            Object opos1 = getValueAt(i, COL_POS1);
            if (opos1 != null) {
                final Integer pos1 = (Integer)opos1;
                posList.add(pos1);
            }
        }
        return posList;
    }

    /**
     * Same as getPos1, using the RefPos2 column.
     */
    public List<Integer> getPos2() {

        final int rows = this.getRowCount();
        final List<Integer> posList = new ArrayList<Integer>(rows);
        for (int i = 0; i < rows; i++) {
            Object opos2 = getValueAt(i, COL_POS2);
            if (opos2 != null) {
                final Integer pos2 = (Integer)opos2;
                posList.add(pos2);
            }
        }
        return posList;
    }

    /**
     * Adds toolTipValues to collection.
     * @param collection Collection.
     * @param toolTipValues Tool tip values.
     */
    private static void add(final Collection<String[]> collection, final String ... toolTipValues) {
        // The varargs array itself becomes one row, so the number of values passed sets that row's
        // cell count.
        collection.add(toolTipValues);
    }
}
