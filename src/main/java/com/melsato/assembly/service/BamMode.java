package com.melsato.assembly.service;

/**
 * Modes for requesting BAM file output.
 */
public enum BamMode {
    /**
     * The constants carry no text, so they parse only by exact, case-sensitive name via valueOf.
     */
    None, Force, Auto;
}
