package com.melsato.assembly.service;

import java.util.ArrayList;
import java.util.List;

/**
 * This enum lists the phases that Newbler passes through while the underlying
 * SWIG implementation is running an analysis run. Each phase has one of three
 * categories - Mapping, Assembly, or Both, corresponding to the type of
 * analysis.
 */
enum NewblerPhase {

    /**
     * The idle phase is only used before any assembly work is started.
     */
    Idle( "idle" ),

    // Common to both mapping and assembly analysis
    /**
     * Read data is being indexed
     */
    Indexing( "Indexing", 10 ),
    // Assembly only phases
    SetupLongOverlapDetection( "Setting up long overlap detection",
            NewblerPhaseType.AssemblyOnly, 5 ), ComputeLongOverlapAlignment(
            "Computing long overlap alignments", NewblerPhaseType.AssemblyOnly,
            43 ), SetupOverlapDetection( "Setting up overlap detection", 5 ),
    // Mapping only phases
    /**
     * Indexed reads are mapped against the reference data set(s).
     */
    MappingReads( "Mapping reads", NewblerPhaseType.MappingOnly, 20 ),
    // Assembly only phases
    /**
     * Overlaps are computed to build a multiple reads alignment.
     */
    ComputeAlignment( "Computing alignments", NewblerPhaseType.AssemblyOnly, 43 ),
    /**
     * Overlaps are detangled.
     */
    Detangling( "Detangling alignments", NewblerPhaseType.AssemblyOnly, 10 ),
    /**
     * Short reads are being mapped against assembly consenus sequences.
     */
    SettingUpShortReadAlignmentDetection(
            "Setting up short read alignment detection...", 5 ),
    /**
     * A single duration applies to both analysis types and marks the phase as Both.
     */
    MappingShortReadsToConsensi( "Mapping short reads to consensi", 15 ),
    AddingMappedShortReads( "Adding mapped short reads to alignments...", 10 ),
    // Both mapping and assembly analysis, with separate durations
    ComputeSignals( "Computing signals", 20, 27 ), GenerateOutput(
            "Generating output...", 25, 43 )

    ;

    private final String phaseMessage;
    private final NewblerPhaseType type;
    /**
     * Mapping and assembly durations. A zero means the phase adds no duration for that type.
     */
    private final int durationM;
    private final int durationA;

    /**
     * Used only by Idle: zero duration for both types.
     */
    NewblerPhase( final String name ) {
        phaseMessage = name;
        durationA = 0;
        durationM = 0;
        type = NewblerPhaseType.Both;
    }

    NewblerPhase( final String name, final int duration ) {
        phaseMessage = name;
        durationA = duration;
        durationM = duration;
        type = NewblerPhaseType.Both;
    }

    /**
     * The duration goes only to the matching type. Passing Both sets it for both types.
     */
    NewblerPhase( final String name, final NewblerPhaseType t,
            final int duration ) {
        phaseMessage = name;
        type = t;
        if ( type == NewblerPhaseType.AssemblyOnly ) {
            durationA = duration;
            durationM = 0;
       } else if ( type == NewblerPhaseType.MappingOnly ) {
            durationM =  duration;
            durationA = 0;
        } else {
            durationA = duration;
            durationM =  duration;
        }
    }
    /**
     * Argument order is assembly then mapping, the reverse of the field declarations.
     * ComputeSignals(20, 27) gives assembly 20 and mapping 27.
     */
    NewblerPhase( final String name, final int durationA, final int durationM ) {
        phaseMessage = name;
        this.durationA = durationA;
        this.durationM = durationM;
        type = NewblerPhaseType.Both;
    }
    /**
     * Get the message (label) associated with this phase.
     * @return the phaseMessage
     */
    public String getPhaseMessage() {
        return phaseMessage;
    }

    /**
     * Get the duration of this phase for the given analysis type.
     * @return the duration, or -1 if the type is neither assembly nor mapping
     */
    public int getDuration(NewblerPhaseType npType ) {
        // Both is neither summed nor chosen; asking with it returns -1.
        if ( npType == NewblerPhaseType.AssemblyOnly) return durationA;
        else if ( npType == NewblerPhaseType.MappingOnly) return durationM;
        return -1;
    }

    /**
     * Get the type of processing (mapping or assembly) associated with this phase.
     * @return the type
     */
    public NewblerPhaseType getType() {
        return type;
    }

    /**
     * Returns true if the given phase type is applicable to this phase.
     * @return true if the phase type is applicable
     */
    public boolean isValid( final NewblerPhaseType type ) {
        // A Both phase matches any query. Querying with Both matches only Both phases.
        return this.type == NewblerPhaseType.Both
                || this.type == type;
    }
    /**
     * Get an array of phases valid for the given phase type.
     *
     * @param newblerPhase phase type to get valid phases for
     * @return array of type NewblerPhase
     */
    public static NewblerPhase[] getPhases(
            final NewblerPhaseType newblerPhase ) {
        // Declaration order is kept, so reordering the constants reorders the result. Summing
        // getDuration(MappingOnly) over getPhases(MappingOnly) gives 135. The assembly equivalent
        // gives 191.
        final NewblerPhase nphase[] = values();
        final List< NewblerPhase > phases =
                new ArrayList< NewblerPhase >( nphase.length);
        for ( NewblerPhase value: nphase) {
             if ( newblerPhase == value.getType()
                    || value.getType() == NewblerPhaseType.Both) {
                phases.add( value );
            }
        }
        return phases.toArray( new NewblerPhase[ phases.size() ] );
    }

}
