package com.melsato.assembly.service;

/**
 * Rerun choice passed to IService.setMultiplexReRunMode.
 */
public enum MultiplexReRunMode {
    /**
     * Incremental.
     */
    Incremental,
    /**
     * Full.
     */
    Full,
    /**
     * List of rerun options.
     */
    MreRunList,
    /**
     * Report on re-run options.
     */
    MreRunReport
    ;

}
