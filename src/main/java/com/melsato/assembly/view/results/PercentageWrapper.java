/*
 * Holds a count ratio for table display, computing the fraction once so comparisons are cheap and
 * printing it as a percentage with one decimal.
 */
package com.melsato.assembly.view.results;

public class PercentageWrapper implements Comparable<PercentageWrapper> {
    private final int denominator;
    private final float cachedFraction;

    public PercentageWrapper(int numerator, int denominator) {
        this.denominator = denominator;
        // A zero or negative denominator stores -1, which sorts below any fraction of non-negative
        // counts and prints as '-'.
        cachedFraction = (denominator > 0) ? ((float) numerator / denominator) : -1;
    }

    @Override
    public int compareTo(PercentageWrapper other) {
        return Float.compare(cachedFraction, other.cachedFraction);
    }

    @Override
    public String toString() {
        if (denominator > 0) {
            float percent = cachedFraction;
            percent *= 1000;
            percent = Math.round(percent) / 10f; // 0.10153 -> 101.53 -> 102 -> 10.2

            return Float.toString(percent);
        }

        return "-";
    }
}
