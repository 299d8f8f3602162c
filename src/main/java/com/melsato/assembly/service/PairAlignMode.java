package com.melsato.assembly.service;

/**
 *  Indicates which form of output to generate for pairwise alignment from the
 *  alignment package.
 */
public enum PairAlignMode {

    /**
     * Do not generate pairwise alignment output at all
     */
    None("None"),
    /**
     * Generate pairwise alignment in UW tab format
     */
    Tab("Tab"),
    /**
     * Generate pairwise alignment in Text format
     */
    Text("Text");
    /**
     * For every constant, the text equals the constant name.
     */
    private final String text;

    /**
     * private constructor.
     *
     * @param text String that describes the drop-down entry.
     */
    private PairAlignMode(final String text) {
        this.text = text;
    }

    /**
     * @return the string name used in the configuration file.
     */
    public String getText() {
        return text;
    }

    /**
     * Get PairAlignMode mode based on the string.
     *
     * @param text The string name used in the configuration file.
     *
     * @return the enumeration that matches the string.
     */
    public static PairAlignMode valueOfIgnoreCase(final String text) {
        // Matching ignores case, so "tab" gives Tab.
        for (final PairAlignMode mode : values()) {
            if (mode.getText().equalsIgnoreCase(text)) {
                return mode;
            }
        }
        // Unmatched text, including null, falls back to None rather than throwing.
        return None;
    }
}
