package com.melsato.analysis.gui.util;

/**
 * A limits rectangle in data units: lower and upper x, lower and upper y. Plots that are given the
 * same instance share their limits.
 */
public class Mcr
{
    public float lx;
    public float ux;
    public float ly;
    public float uy;
}
