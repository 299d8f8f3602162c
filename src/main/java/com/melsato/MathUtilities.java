package com.melsato;

/**
 * Numeric helpers.
 */
public final class MathUtilities
{
    /**
     * Largest difference at which two floats count as equal.
     */
    private static final float EPSILON = 1e-6f;

    private MathUtilities() {
    }

    /**
     * Returns true if a and b differ by at most a small epsilon.
     */
    public static boolean equivalent(float a, float b) {
        return Math.abs(a - b) <= EPSILON;
    }
}
