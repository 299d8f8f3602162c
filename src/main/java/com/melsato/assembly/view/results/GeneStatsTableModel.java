/*
 * Describes the five columns of a gene statistics table and hands their row-map keys, value types
 * and localized HTML headers to MetadataTableModel on construction, so rows passed later to
 * setData are looked up and parsed column by column.
 */
package com.melsato.assembly.view.results;

import com.melsato.F1;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;

public class GeneStatsTableModel extends MetadataTableModel {

    private static final Resources RESOURCES = ResourceFactory.get(RefStatsTableModel.class);

    /**
     * The first constructor argument is the text used as the row-map key, and the third is the
     * resource key for the header; the two Double percentage columns have any '%' stripped by the
     * base model before parsing.
     */
    public enum Column {
        Name("Gene Name", String.class, "gene.stats.tm.reference"),
        MatchingReads("Num Unique Matching Reads", Integer.class, "gene.stats.tm.matching.reads"),
        PercentUniqueMatches("Pct of All Unique Matches", Double.class, "gene.stats.tm.percent.matches"),
        PercentAllReads("Pct of All Reads", Double.class, "gene.stats.tm.percent.all.reads"),
        Description("Gene Description", String.class, "gene.stats.tm.description");

        private final String key;
        private final Class clazz;
        private final String label;

        Column(String key, Class clazz, String label) {
            this.key = key;
            this.clazz = clazz;
            this.label = label;
        }
        /**
         * The three arrays come from toArrray in declaration order, so index i in each describes
         * the same column.
         */
        public static String[] getKeys() {
            return toArrray(Column.class, new String[values().length], new F1<Column,String>(){
                @Override
                public String call(Column column) {
                    return column.key;
                }
            });
        }
        public static Class[] getClasses() {
            return toArrray(Column.class, new Class[values().length], new F1<Column,Class>(){
                @Override
                public Class call(Column column) {
                    return column.clazz;
                }
            });
        }
         public static String[] getLabels() {
            return toArrray(Column.class, new String[values().length], new F1<Column,String>(){
                @Override
                public String call(Column column) {
                    // Each header is fetched from RESOURCES by its resource key and then wrapped
                    // by UIUtilities.toHTML.
                    return UIUtilities.toHTML(RESOURCES.getString(column.label));
                }
            });
        }
    }

    public GeneStatsTableModel() {
        super();
        // Column info has to be in place before setData, or the base model would derive String and
        // Integer columns from the first data row instead.
        setColInfo(Column.getKeys(), Column.getClasses(), Column.getLabels());
    }
}
