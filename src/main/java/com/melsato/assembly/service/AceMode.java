package com.melsato.assembly.service;

/**
 * 
 * 
 * <p>
 * Description: enum of different recognized assembly formats
 * 
 * 
 */
public enum AceMode {
    /**
     * The constants' declaration order fixes their ordinal values, so reordering changes ordinal()
     * and compareTo results.
     */
    None, File, Dir, Auto, Consed, Consed16
}
