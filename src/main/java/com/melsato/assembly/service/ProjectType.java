package com.melsato.assembly.service;

/**
 * Passed to createProject and loadFlowgram to select how a project is handled.
 */
public enum ProjectType {
    /** Either processing. */
    Either,
    /** Assembler only. */
    Assembler,
    /** Mapper only. */
    Mapper,
    /** Either (exclusive) type used in the data model. */
    EitherExclusive;
}
