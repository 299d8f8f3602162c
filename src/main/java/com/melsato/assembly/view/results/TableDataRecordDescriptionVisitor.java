/*
 * Builds a list of key/value rows describing a variant and renders them as HTML through
 * HTMLBuilder. A visit call fills the rows and a getDescription call reads them, so a visit must
 * come first. Only HCDiff records are handled: each such visit clears the list and appends
 * reference, variation-percentage and depth rows in a fixed order. When individual-read counts
 * exist and differ from the grouped ones, extra rows are added for them.
 */
package com.melsato.assembly.view.results;

import com.melsato.HTMLBuilder;
import com.melsato.assembly.model.TableDataRecord;
import com.melsato.assembly.view.HCDiff;
import com.melsato.assembly.view.SeparatedIntegerFormatter;
import com.melsato.xml.XMLUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builds an HTML-formatted description of a TableDataRecord
 */
public class TableDataRecordDescriptionVisitor {
    /**
     * Values longer than this are cut to 57 characters plus "...", so a shown value is never more
     * than 60 characters long.
     */
    private static final int MAXIMUM_TRIM_WIDTH = 60;
    private static final SeparatedIntegerFormatter NUMBER_FORMATTER = new SeparatedIntegerFormatter();

    /**
     * Key/value pairs, each a two-element array, shared between the visit methods and the
     * getDescription methods.
     */
    private final List<String[]> attribute = new ArrayList<String[]>(10);
    private boolean isValidationDisplayed = true;
    private boolean isClassPreferredOverName;

    /**
     * Only exactly 1 keeps the singular, so 0 and 2 both add an "s".
     */
    private static String doPlural(String singular, int value) {
        return (value == 1) ? singular : singular + "s";
    }

    /**
     * For example, quantify("read", 2) gives "2 reads" and quantify("read", 1) gives "1 read".
     */
    private static String quantify(String singular, int value) {
        return value + " " + doPlural(singular, value);
    }

    public String getDescription() {
        return getDescription(null, null);
    }

    /**
     * Passes prefix and suffix through unchanged, so the no-argument overload hands HTMLBuilder
     * nulls.
     */
    public String getDescription(String prefix, String suffix) {
        return HTMLBuilder.toString(prefix, attribute.toArray(new String[0][]), suffix);
    }

    /**
     * Turns null prefix or suffix into empty text and escapes both with XMLUtilities.toHTML. A
     * line break is added only after a non-empty prefix.
     */
    public String getDescriptionPlainTextWrapper(String prefix, String suffix) {
        if (prefix == null) {
            prefix = "";
        }
        if (suffix == null) {
            suffix = "";
        }
        return HTMLBuilder.toString(XMLUtilities.toHTML(prefix) + (prefix.isEmpty() ? "" : "<br>"), attribute.toArray(new String[0][]), XMLUtilities.toHTML(suffix));
    }

    /**
     * Rounds the ratio to one decimal place of percent. For example, 1 out of 3 gives 0.333… ×
     * 1000 = 333.3, which rounds to 333, then ÷ 10 = 33.3, giving "33.3%"; 1 out of 2 gives
     * "50.0%". A denominator of zero or less gives "-".
     */
    public static String formatPercent(int numer, int denom) {
        if (denom > 0) {
            double percent = (1.0 * numer) / denom;
            percent *= 1000.0;
            percent = Math.round(percent);
            percent /= 10.0;
            return Double.toString(percent) + "%";
        } else {
            return "-";
        }
    }

    public void visit(HCDiff hcdiff) {
        visit(attribute, hcdiff);
    }

    /**
     * Clears the given list first, so each call replaces rather than adds to an earlier
     * description.
     */
    public static void visit(final List<String[]> attribute, HCDiff hcdiff) {
        attribute.clear();

        int nfrc = hcdiff.getNumForwardReadsWithVariation();
        int nrrc = hcdiff.getNumReverseReadsWithVariation();
        int depth = hcdiff.getTotalDepth();
        // Grouped forward and reverse variant reads summed. The percentages here are over the
        // grouped total depth.
        int totalVarCount = nfrc + nrrc;
        String bothPercent = formatPercent(totalVarCount, depth);


        int fdepth = hcdiff.getNumTotalForwardReads();
        String fPercent = formatPercent(nfrc, fdepth);

        int rdepth = hcdiff.getNumTotalReverseReads();
        String rPercent = formatPercent(nrrc, rdepth);
        addTrimmedAttribute(attribute, "Variation Bases", hcdiff.getReferenceBases()  + "/" + hcdiff.getVariationBases());
        StringBuilder refDesc = new StringBuilder(hcdiff.getReferenceAccessionNum());
        // TODO: if insertion, wrap parens around refPos1-refPos2
        refDesc.append(", base");
        // Equal start and stop give "base N". Otherwise the text is "bases N-M", with both numbers
        // formatted by NUMBER_FORMATTER.
        if (hcdiff.getStopPositionInReference() == hcdiff.getStartPositionInReference()) {
            refDesc.append(' ');
        } else {
            refDesc.append("s ");
        }
        refDesc.append(NUMBER_FORMATTER.format(hcdiff.getStartPositionInReference()));
        if (hcdiff.getStopPositionInReference() != hcdiff.getStartPositionInReference()) {
            refDesc.append("-");
            refDesc.append(NUMBER_FORMATTER.format(hcdiff.getStopPositionInReference()));
        }
        addTrimmedAttribute(attribute, "Reference", refDesc.toString());
        // Each variation row reads "percent / depth", for example "33.3% / " followed by the
        // formatted depth.
        addTrimmedAttribute(attribute, "Total Variation", bothPercent + " / " + NUMBER_FORMATTER.format(depth));
        addTrimmedAttribute(attribute, "Forward Read Variation", fPercent + " / " + NUMBER_FORMATTER.format(fdepth));
        addTrimmedAttribute(attribute, "Reverse Read Variation", rPercent + " / " + NUMBER_FORMATTER.format(rdepth));

        /* See if we have data about the number of different reads which support this,
        and if there's a difference between these numbers and the supporting
        reads by duplicate grouping */
        int getalldepth = hcdiff.getTrueTotalDepth();
        // A true total depth of zero or less means no individual-read counts exist, so only an
        // Info note is added.
        if (getalldepth > 0) {
            int trueNfrc = hcdiff.getNumTrueForwardReadsWithVariation();
            int trueNrrc = hcdiff.getNumTrueReverseReadsWithVariation();
            int trueFdepth = hcdiff.getNumTrueTotalForwardReads();
            int trueRdepth = hcdiff.getNumTrueTotalReverseReads();
            int trueTotalVarCount = trueNfrc + trueNrrc;

            // The individual rows are added only if at least one individual count differs from its
            // grouped counterpart. Otherwise they would repeat the rows above.
            boolean someDifference =
                    trueTotalVarCount != totalVarCount ||
                            getalldepth != depth ||
                            trueNfrc != nfrc ||
                            trueNrrc != nrrc ||
                            trueFdepth != fdepth ||
                            trueRdepth != rdepth;
            if (someDifference) {
                String trueBothPercent = formatPercent(trueTotalVarCount, getalldepth);
                String trueRPercent = formatPercent(trueNrrc, trueRdepth);
                String trueFPercent = formatPercent(trueNfrc, trueFdepth);

                // TODO: if there seem to be multiple/nc segments, mention that
                addTrimmedAttribute(attribute, "Individual Read Statistics", "(without duplicate grouping)");
                addTrimmedAttribute(attribute, "Total Variation (individual)", trueBothPercent + " / " + NUMBER_FORMATTER.format(getalldepth));
                addTrimmedAttribute(attribute, "Forward Read Variation (individual)", trueFPercent + " / " + NUMBER_FORMATTER.format(trueFdepth));
                addTrimmedAttribute(attribute, "Reverse Read Variation (individual)", trueRPercent + " / " + NUMBER_FORMATTER.format(trueRdepth));
            }
        } else {
            addTrimmedAttribute(attribute, "Info", "'Individual' alignment read counts may differ");
        }
    }


    /**
     * Any record that is not an HCDiff leaves the attribute list untouched, so getDescription
     * still returns the last HCDiff's rows.
     */
    public void visit(TableDataRecord tableDataRecord) {
        if (tableDataRecord instanceof HCDiff) {
            visit((HCDiff) tableDataRecord);
        }
    }

    /**
     * Instance form works on this object's list. The static overload below applies the same
     * trimming to a list passed in.
     */
    private void addTrimmedAttribute(String key, String value) {
        if (value != null && !value.isEmpty()) {
            if (value.length() > MAXIMUM_TRIM_WIDTH) {
                StringBuilder b = new StringBuilder(value);
                // For example, a 75-character value keeps its first 57 characters and then gets
                // "...", for 60 in all.
                b.setLength(MAXIMUM_TRIM_WIDTH - 3);
                b.append("...");
                value = b.toString();
            }

            addAttribute(key, value);
        }
    }

    private static void addTrimmedAttribute(Collection<String[]> attribute, String key, String value) {
        if (value != null && !value.isEmpty()) {
            if (value.length() > MAXIMUM_TRIM_WIDTH) {
                StringBuilder b = new StringBuilder(value);
                b.setLength(MAXIMUM_TRIM_WIDTH - 3);
                b.append("...");
                value = b.toString();
            }

            addAttribute(attribute, key, value);
        }
    }

    /**
     * A null or empty value adds no row at all, so that key is silently left out of the
     * description.
     */
    private void addAttribute(String key, String value) {
        if (value != null && !value.isEmpty()) {
            attribute.add(new String[] {key, value});
        }
    }

    private static void addAttribute(Collection<String[]> attribute, String key, String value) {
        if (value != null && !value.isEmpty()) {
            attribute.add(new String[] {key, value});
        }
    }

    /**
     * These two flags are only stored and returned; nothing else in this class reads them.
     */
    public boolean isValidationDisplayed() {
        return this.isValidationDisplayed;
    }

    public void setValidationDisplayed(boolean isValidationDisplayed) {
        this.isValidationDisplayed = isValidationDisplayed;
    }

    public boolean isClassPreferredOverName() {
        return isClassPreferredOverName;
    }

    public void setClassPreferredOverName(boolean isClassPreferredOverName) {
        this.isClassPreferredOverName = isClassPreferredOverName;
    }

}
