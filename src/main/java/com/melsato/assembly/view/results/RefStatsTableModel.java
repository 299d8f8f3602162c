/*
 * Table model for per-reference statistics whose columns are defined once by the Column enum. The
 * constructor passes three parallel arrays to setColInfo, all built from the same constants: one
 * of fixed header texts, one of cell classes, and one of labels looked up in the resource bundle.
 */
package com.melsato.assembly.view.results;

import com.melsato.F1;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;

public class RefStatsTableModel extends MetadataTableModel {

    private static final Resources RESOURCES = ResourceFactory.get(RefStatsTableModel.class);

    public static enum Column {
        ReferenceAccession( "Reference Accession", String.class, "ref.stats.tm.reference") ,
        MatchingReads("Num Unique Matching Reads", Integer.class, "ref.stats.tm.matching.reads"),
        PercentUniqueMatches("Pct of All Unique Matches", Double.class, "ref.stats.tm.percent.matches"),
        PercentAllReads("Pct of All Reads", Double.class, "ref.stats.tm.percent.all.reads"),
        PercentCoverage("Pct Coverageof Reference", Double.class, "ref.stats.tm.percent.percent.coverage"),
        Description("Description", String.class, "ref.stats.tm.description");

        private final String key;
        private final Class clazz;
        private final String label;

        /**
         * The parameter names are swapped against what is passed in. The second enum argument, the
         * readable header text, lands in key, and the third, a resource key, lands in label.
         */
        private Column(String key, Class clazz, String label) {
            this.key = key;
            this.clazz = clazz;
            this.label = label;
        }

        /**
         * Returns the fixed header texts held in key, such as "Reference Accession", not resource
         * keys.
         */
        public static String[] getKeys() {
            return toArrray(Column.class, new String[values().length], new F1<Column, String>() {
                public String call(Column column) {
                    return column.key;
                }
            });
        }

        public static Class[] getClasses() {
            return toArrray(Column.class, new Class[values().length], new F1<Column, Class>() {
                public Class call(Column column) {
                    return column.clazz;
                }
            });
        }

        /**
         * Resolves each label through RESOURCES and wraps the result for HTML display, so these
         * texts can differ from getKeys.
         */
        public static String[] getLabels() {
            return toArrray(Column.class, new String[values().length], new F1<Column, String>() {
                public String call(Column column) {
                    return UIUtilities.toHTML(RESOURCES.getString(column.label));
                }
            });
        }
    }

    public RefStatsTableModel() {
        super();

        setColInfo(Column.getKeys(), Column.getClasses(), Column.getLabels());
    }
}
