package com.melsato.ui.testbundle.deep;

/**
 * Class whose package holds the test bundles of {@code ResourcesTest}.
 */
public class Probe
{
    /** A nested class, which shares the bundles of its top-level class. */
    public static class Inner
    {
    }
}
