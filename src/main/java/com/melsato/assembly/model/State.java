/*
 * Lists the stages a run passes through, from bad parameters and failure through the analysis
 * steps to completion and saving. Each constant looks up its display text once, when the enum is
 * first loaded, from the resources of this class using its own key. The order of declaration
 * carries meaning: isRunningComputation treats the block from Running to GeneratingOutput as one
 * range of ordinals.
 */
package com.melsato.assembly.model;

import com.melsato.ui.ResourceFactory;

/**
 * Class to keep track of where we are in execution details..  
 */
public enum State {
    Invalid("state.param.incomplete"),
    Failure("state.app.error"),
    Ready("state.ready"),
    Running("state.analyzing"),
    MappingReads("state.mapping.reads"),
    IndexingReads("state.indexing.reads"),
    SettingUpLongOverlapDetection("state.setting.up.long.overlap.detection"),
    ComputingLongOverlapAlignments("state.computing.longoverlap.alignments"),
    SettingUpOverlapDetection("state.setting.up.overlap.detection"),
    ComputingAlignments("state.computing.alignments"),
    DetanglingAlignments("state.detangling.alignments"),
    SettingShortReadAlignmentDetection("state.setting.up.shortread.alignment.detection"),
    MappingShortReadsToConsensi("state.mapping.shortreads.toconsensi"),
    AddingMappedShortReadsToAlignment("state.adding.mapped.shortreads.toalignment"),
    ComputingSignals("state.computing.signals"),
    GeneratingOutput("state.generating.output"),
    Complete("state.complete"),
    Saving("state.saving"),
    Saved("state.saved");

    private final String description;

    State(String stateDescriptionKey) {
        // For constants without a body, getClass() is State.class, so every key is resolved
        // against the same resource bundle.
        description = ResourceFactory.get(getClass()).getString(stateDescriptionKey);
    }

    public String getDescription() {
        return description;
    }

    /**
     * Depends on declaration order. Running, ComputingAlignments and GeneratingOutput return true,
     * while Ready, Complete and Saving return false. Adding a constant between Running and
     * GeneratingOutput makes it count as running.
     */
    public boolean isRunningComputation() {
        int state = this.ordinal();
        return state >= Running.ordinal() && state <= GeneratingOutput.ordinal();
    }
}
