package com.melsato.assembly.service;

/**
 * This enum lists the types of phase data.
 */
enum NewblerPhaseType {

    /**
     * Both
     */
    Both,
    /**
     * Assembly only
     */
    AssemblyOnly,
    /**
     * Mapping only
     */
    MappingOnly,

}
