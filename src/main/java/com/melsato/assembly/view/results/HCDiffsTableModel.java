/*
 * Shows the project's list of HCDiff variant records as a fixed 20-column read-only Swing table,
 * mapping each column index constant to a getter, a value class, an HTML header and an optional
 * sort comparator. Rows come from the project at construction, and the whole list is replaced
 * whenever the project fires a change of its HcDiffs data list property. The three percentage
 * columns are computed per row from forward and reverse read counts. They are wrapped in
 * PercentageWrapper, so they print with one decimal but sort by the exact fraction. Tooltips come
 * from one shared description visitor and cover the whole record.
 */
package com.melsato.assembly.view.results;

import com.melsato.NumericalStringComparator;
import com.melsato.Utilities;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.model.TableDataRecordTableModel;
import com.melsato.assembly.view.HCDiff;
import com.melsato.ui.UIUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Comparator;

public class HCDiffsTableModel extends TableDataRecordTableModel<HCDiff> {

    /**
     * Must equal the number of COL_ constants, which run from 0 to 19 without gaps; it sizes the
     * comparator array and is what getColumnCount reports.
     */
    private static final int NUM_COLUMNS = 20;
    public static final int COL_REFERENCE_ACCESSION_NUM = 0;
    public static final int COL_START_POSITION_IN_REFERENCE = 1;
    public static final int COL_END_POSITION_IN_REFERENCE = 2;
    public static final int COL_REFERENCE_BASES = 3;
    public static final int COL_VARIATION_BASES = 4;
    public static final int COL_REFERENCE_AMINO_ACIDS = 5;
    public static final int COL_VARIATION_AMINO_ACIDS = 6;
    public static final int COL_CODING_FRAME = 7;
    public static final int COL_VARIANT_PERCENTAGE_BOTH = 8;
    public static final int COL_TOTAL_DEPTH = 9;
    public static final int COL_REGION_NAME = 10;
    public static final int COL_KNOWN_SNP_INFO = 11;
    public static final int COL_NEAR_SNP_INFO = 12;
    public static final int COL_NUM_FORWARD_READS_WITH_VARIATION = 13;
    public static final int COL_NUM_REVERSE_READS_WITH_VARIATION = 14;
    public static final int COL_NUM_TOTAL_FORWARD_READS = 15;
    public static final int COL_NUM_TOTAL_REVERSE_READS = 16;
    public static final int COL_VARIANT_PERCENTAGE_FORWARD = 17;
    public static final int COL_VARIANT_PERCENTAGE_REVERSE = 18;
    public static final int COL_REGION_INFO = 19;

    public static final String NEAR_SNP_INFO_HEADER = "Near SNP Info";

    /**
     * One visitor is reused for every tooltip, so each getTipAt call overwrites the description
     * from the previous call.
     */
    private final TableDataRecordDescriptionVisitor descriptionVisitor = new TableDataRecordDescriptionVisitor();
    private final Project project;

    public HCDiffsTableModel(Project project) {
        // The comparators are built by a static method because they must exist before the
        // superclass call; the initial rows are the project's current HCDiffs list.
        super(getColumnComparators(), project, project.getHcDiffsDataList() );
        this.project = project;
        // Registration comes after the project field is assigned because the listener reads that
        // field when it fires.
        addProjectListeners();
    }

    @Override
    public Class<?> getColumnClass(int col) {
        // Text, amino-acid, frame and percentage columns report Object.class, the two positions
        // report Long and the read counts report Integer; any index outside 0 to 19 throws instead
        // of falling back to a default.
        switch (col) {
            case COL_REFERENCE_ACCESSION_NUM:
            case COL_REFERENCE_BASES:
            case COL_VARIATION_BASES:
            case COL_REFERENCE_AMINO_ACIDS:
            case COL_VARIATION_AMINO_ACIDS:
            case COL_CODING_FRAME:
            case COL_VARIANT_PERCENTAGE_BOTH:
            case COL_REGION_NAME:
            case COL_KNOWN_SNP_INFO:
            case COL_NEAR_SNP_INFO:
            case COL_VARIANT_PERCENTAGE_FORWARD:
            case COL_VARIANT_PERCENTAGE_REVERSE:
            case COL_REGION_INFO:
                return Object.class;
            case COL_START_POSITION_IN_REFERENCE:
            case COL_END_POSITION_IN_REFERENCE:
                return Long.class;                
            case COL_TOTAL_DEPTH:
            case COL_NUM_FORWARD_READS_WITH_VARIATION:
            case COL_NUM_REVERSE_READS_WITH_VARIATION:
            case COL_NUM_TOTAL_FORWARD_READS:
            case COL_NUM_TOTAL_REVERSE_READS:
                return Integer.class;
            default:
                throw new RuntimeException("Unknown column");
        }
    }

    @Override
    public Object getValueAt(HCDiff hcDiff, int aColumn) {
        // Each case reads one getter of the record, except the three percentage columns, which
        // compute their value.
        switch (aColumn) {
            case COL_REFERENCE_ACCESSION_NUM:
                return hcDiff.getReferenceAccessionNum();
            case COL_START_POSITION_IN_REFERENCE:
                return hcDiff.getStartPositionInReference();
            case COL_END_POSITION_IN_REFERENCE:
                return hcDiff.getStopPositionInReference();
            case COL_REFERENCE_BASES:
                return hcDiff.getReferenceBases();
            case COL_VARIATION_BASES:
                return hcDiff.getVariationBases();
            case COL_REFERENCE_AMINO_ACIDS:
                return hcDiff.getReferenceAminoAcids();
            case COL_VARIATION_AMINO_ACIDS:
                return hcDiff.getVariationAminoAcids();
            case COL_CODING_FRAME:
                // The Coding Frame column shows the record's strand-of-protein value.
                return hcDiff.getStrandOfProtein();
            case COL_VARIANT_PERCENTAGE_BOTH:
                // Both strands are pooled: 3 forward and 2 reverse variant reads over 20 and 30
                // total reads give PercentageWrapper(5, 50), which prints as 10.0.
                int totalVar = hcDiff.getNumForwardReadsWithVariation() + hcDiff.getNumReverseReadsWithVariation();
                int total = hcDiff.getNumTotalForwardReads() + hcDiff.getNumTotalReverseReads();
                return new PercentageWrapper(totalVar,total) ;
            case COL_TOTAL_DEPTH:
                return hcDiff.getTotalDepth();
            case COL_REGION_NAME:
                return hcDiff.getRegionName();
            case COL_KNOWN_SNP_INFO:
                return hcDiff.getKnownSNPinfo();
            case COL_NEAR_SNP_INFO:
                return hcDiff.getNearSNPinfo();
            case COL_NUM_FORWARD_READS_WITH_VARIATION:
                return hcDiff.getNumForwardReadsWithVariation();
            case COL_NUM_REVERSE_READS_WITH_VARIATION:
                return hcDiff.getNumReverseReadsWithVariation();
            case COL_NUM_TOTAL_FORWARD_READS:
                return hcDiff.getNumTotalForwardReads();
            case COL_NUM_TOTAL_REVERSE_READS:
                return hcDiff.getNumTotalReverseReads();
            case COL_VARIANT_PERCENTAGE_FORWARD:
                // For the per-strand percentages, a strand with zero total reads gives a wrapper
                // that prints '-' and sorts below real percentages.
                return new PercentageWrapper(hcDiff.getNumForwardReadsWithVariation(),hcDiff.getNumTotalForwardReads()) ;
            case COL_VARIANT_PERCENTAGE_REVERSE:
                return new PercentageWrapper(hcDiff.getNumReverseReadsWithVariation(),hcDiff.getNumTotalReverseReads() );
            case COL_REGION_INFO:
                return hcDiff.getRegionInfo();
        }
        // Reached only for an index outside the twenty defined columns.
        return null;
    }

    @Override
    public String getTipAt(HCDiff record, int col) {
        // The col argument is ignored, so every cell of a row shows the same tooltip.
        descriptionVisitor.visit(record);
        return descriptionVisitor.getDescription();
    }

    @Override
    public int getColumnCount() {
        return NUM_COLUMNS;
    }

    @Override
    public String getColumnName(int aColumn) {
        // An unknown index keeps the empty label, which is still passed through toHTML.
        String columnLabel= "";
        switch (aColumn) {
            case COL_REFERENCE_ACCESSION_NUM:
                // The <br> tags are HTML line breaks; every label is passed through
                // UIUtilities.toHTML on return.
                columnLabel = "Reference<br>Accession<br>Number";
                break;
            case COL_START_POSITION_IN_REFERENCE:
                columnLabel = "Start<br>Position<br>in Ref";
                break;
            case COL_END_POSITION_IN_REFERENCE:
                columnLabel = "End<br>Position<br>in Ref";
                break;
            case COL_REFERENCE_BASES:
                columnLabel = "Reference<br>Bases";
                break;
            case COL_VARIATION_BASES:
                columnLabel = "Variation<br>Bases";
                break;
            case COL_REFERENCE_AMINO_ACIDS:
                columnLabel = "Reference<br>Amino<br>Acids";
                break;
            case COL_VARIATION_AMINO_ACIDS:
                columnLabel = "Variation<br>Amino<br>Acids";
                break;
            case COL_CODING_FRAME:
                columnLabel = "Coding<br>Frame";
                break;
            case COL_VARIANT_PERCENTAGE_BOTH:
                columnLabel = "Total<br>Variation<br>Percent";
                break;
            case COL_TOTAL_DEPTH:
                columnLabel = "Total<br>Depth";
                break;
            case COL_REGION_NAME:
                columnLabel = "Region<br>Name";
                break;
            case COL_KNOWN_SNP_INFO:
                columnLabel = "Known<br>SNP<br>Info";
                break;
            case COL_NEAR_SNP_INFO:
                columnLabel = "Near<br>SNP<br>Info";
                break;
            case COL_NUM_FORWARD_READS_WITH_VARIATION:
                columnLabel = "Num<br>Forward<br>With Variation";
                break;
            case COL_NUM_REVERSE_READS_WITH_VARIATION:
                columnLabel = "Num<br>Reverse<br>With Variation";
                break;
            case COL_NUM_TOTAL_FORWARD_READS:
                columnLabel = "Total Num<br>Forward<br>Reads";
                break;
            case COL_NUM_TOTAL_REVERSE_READS:
                columnLabel = "Total Num<br>Reverse<br>Reads";
                break;
            case COL_VARIANT_PERCENTAGE_FORWARD:
                columnLabel = "Percent<br>Forward<br>With Variation";
                break;
            case COL_VARIANT_PERCENTAGE_REVERSE:
                columnLabel = "Percent<br>Reverse<br>With Variation";
                break;
            case COL_REGION_INFO:
                columnLabel = "Targeted<br>Region<br>Status";
                break;
        }
        return UIUtilities.toHTML(columnLabel);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // No cell is editable; the rows change only through the project listener.
        return false;
    }

    /**
     * Only nine of the twenty slots get a comparator; the others stay null, and the array is
     * handed to TableDataRecordTableModel as it is.
     */
    private static Comparator<?>[] getColumnComparators() {
        Comparator<?>[] comparators = new Comparator<?>[NUM_COLUMNS];
        // Accession, region and SNP text columns use NumericalStringComparator, the base strings
        // use length-first order, and the percentages compare fractions.
        comparators[COL_REFERENCE_ACCESSION_NUM] = new NumericalStringComparator();
        comparators[COL_REGION_NAME] = new NumericalStringComparator();
        comparators[COL_KNOWN_SNP_INFO] = new NumericalStringComparator();
        comparators[COL_NEAR_SNP_INFO] = new NumericalStringComparator();
        comparators[COL_REFERENCE_BASES] = new NucleotideStringComparator();
        comparators[COL_VARIATION_BASES] = new NucleotideStringComparator();
        comparators[COL_VARIANT_PERCENTAGE_BOTH] = new PercentageWrapperComparator();
        comparators[COL_VARIANT_PERCENTAGE_FORWARD] = new PercentageWrapperComparator();
        comparators[COL_VARIANT_PERCENTAGE_REVERSE] = new PercentageWrapperComparator();
        return comparators;
    }

    private void addProjectListeners() {
        // Listens only for the HcDiffs data list property, whose name comes from
        // Utilities.beanName, and reloads the whole list on each change.
        project.addPropertyChangeListener(Utilities.beanName(Property.HcDiffsDataList),new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                HCDiffsTableModel.this.replaceRecords(project.getHcDiffsDataList());
            }
        });
    }

    private static class PercentageWrapperComparator implements Comparator<PercentageWrapper> {
        @Override
        public int compare(PercentageWrapper o1, PercentageWrapper o2) {
            // Delegates to PercentageWrapper.compareTo, so in ascending order rows whose total is
            // zero (fraction -1) come before rows that have reads.
            return o1.compareTo(o2);
        }
    }

    /**
     * Orders nucleotide strings by length first, then lexicographically; nulls sort first.
     */
    private static class NucleotideStringComparator implements Comparator<String> {
        @Override
        public int compare(String nucs1, String nucs2) {
            if (nucs1 == null) {
                return nucs2 == null?0:  -1;
            }
            if (nucs2 == null) {
                return 1;
            }
            // For example, 'T' sorts before 'AG' because length 1 is less than 2, while 'AC' sorts
            // before 'AG' because equal lengths fall back to String.compareTo.
            int len1 = nucs1.length();
            int len2 = nucs2.length();
            if (len1 == len2) {
                return nucs1.compareTo(nucs2);
            }
            if (len1 < len2) {
                return -1;
            }
            return 1;
        }


    }
}
