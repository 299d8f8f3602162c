/*
 * Lists the project lifecycle states and the sub-steps of a run. Each constant pairs a short name
 * with a MapAsmState object, and StateManager runs that object's hooks on transitions. Each
 * constant overrides toString to put its name before a readable description, so READY_STATE prints
 * as "Ready: Project ready to run." The state objects are built once, together with the enum.
 * Every transition into a constant therefore reuses the same instance, and the run-step constants
 * each hold a separate ProcessingState.
 */
package com.melsato.assembly.service.stateMachine;

public enum ProjectState {

    /**
     * Starting state that StateManager assigns in its constructor, before any project is selected.
     */
    INITIALIZED_STATE("Initialized", new InitializedState()) {
        @Override
        public String toString() {
            return getName() + ": initialized state (No project selected)";
        }

    },
    IDLE_STATE("Idle", new IdleState()) {
        @Override
        public String toString() {
            return getName() + ": Project not ready to run.";
        }

    },
    READY_STATE("Ready", new ReadyState()) {

        @Override
        public String toString() {
            return getName() + ": Project ready to run.";
        }
    },
    /**
     * getName returns this full string, e.g. "RunProjectProcessingState", not a short word like
     * "Processing"; STOPPING_STATE below follows the same pattern.
     */
    PROCESSING_STATE("RunProjectProcessingState", new ProcessingState()) {

        @Override
        public String toString() {
            return getName() + ": Running a project.";
        }
    },
    STOPPING_STATE("RunProjectStoppingState", new StoppingState()) {

        @Override
        public String toString() {
            return getName() + ": Stopping a project.";
        }

    },

    /**
     * The constants from here to GENERATING_OUTPUT_STATE describe steps of a run; they share
     * ProcessingState behaviour, but each has its own instance and description text.
     */
    SETTING_UP_OVERLAP_DETECTION_STATE("SettingUpOverlapDetection", new ProcessingState()) {

        @Override
        public String toString() {
            return getName() + ": Setting up overlap detection...";
        }
    },
    SETTING_UP_LONG_OVERLAP_DETECTION_STATE("SettingUpLongOverlapDetection", new ProcessingState()) {

        @Override
        public String toString() {
            return getName() + ": Setting up long overlap detection...";
        }
    },
    COMPUTING_LONG_OVERLAP_ALIGNMENTS_STATE("ComputingLongOverlapAlignments", new ProcessingState()) {

        @Override
        public String toString() {
            return getName() + ": Computing long overlap alignments...";
        }
    },
    INDEXING_READS_STATE("IndexingReads", new ProcessingState()) {

        @Override
        public String toString() {
            return getName() + ": Indexing reads...";
        }
    },
    MAPPING_READS_STATE("MappingReads", new ProcessingState()) {

        @Override
        public String toString() {
            return getName() + ": Mapping reads...";
        }
    },
    MAPPING_TAGS_TO_CONSENSI_STATE("MappingTagsToConsensi", new ProcessingState()) {

        @Override
        public String toString() {
            return getName() + ": Mapping tags to consensi...";
        }
    },

    COMPUTING_ALIGNMENTS_STATE("ComputingAlignments", new ProcessingState()) {

        @Override
        public String toString() {
            return getName() + ": Computing alignments...";
        }
    },
    DETANGLING_ALIGNMENTS_STATE("DetanglingAlignments", new ProcessingState()) {

        @Override
        public String toString() {
            return getName() + ": Detangling alignments...";
        }
    },

    SETTING_UP_SHORT_READ_ALIGNMENT_DETECTION_STATE("SettingUpShortReadAlignmentDetection", new ProcessingState()) {

        @Override
        public String toString() {
            return getName() + ": Setting up short read alignment detection...";
        }
    },
    MAPPING_SHORT_READS_TO_CONSENSI_STATE("MappingShortReadsToConsensi", new ProcessingState()) {

        @Override
        public String toString() {
            return getName() + ": Mapping short reads to consensi...";
        }
    },
    /**
     * This name carries a trailing "State" suffix, unlike its neighbours, and getName returns it
     * exactly as written.
     */
    ADDING_MAPPED_SHORT_READS_TO_ALIGNMENT_STATE("AddingMappedShortReadsToAlignmentState", new ProcessingState()) {

        @Override
        public String toString() {
            return getName() + ": Adding mapped short reads to alignment...";
        }
    },
    COMPUTING_SIGNALS_STATE("ComputingSignals", new ProcessingState()) {

        @Override
        public String toString() {
            return getName() + ": Computing signals...";
        }
    },
    GENERATING_OUTPUT_STATE("GeneratingOutput", new ProcessingState()) {

        @Override
        public String toString() {
            return getName() + ": Generating output...";
        }
    },

    /**
     * Backed by a ProcessingState, so entering or leaving it runs the same inherited hooks as the
     * run steps above.
     */
    ADDRUN_PROCESSING_STATE("AddRunProcessingState", new ProcessingState()) {
        @Override
        public String toString() {
            return getName() + ": Running a AddRun command.";
        }
    },

    /**
     * Last constant; the semicolon after its body ends the constant list so the fields and
     * constructor can follow.
     */
    ERROR_RECOVERY_STATE("ErrorRecoveryState", new ErrorRecoveryState()) {
        @Override
        public String toString() {
            return getName() + ": Service Error.";
        }
    };
    // End States

    private final String name;
    /**
     * Per-constant state object, created once at class initialization and returned as-is by
     * getStateObj.
     */
    private final MapAsmState mapAsmState;

    /**
     * Enum constructors are implicitly private, so only the constant declarations above call this.
     */
    ProjectState(final String state_name, final MapAsmState mapAsmThisState) {
        this.name = state_name;
        this.mapAsmState = mapAsmThisState;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Returns the one instance held by this constant, so every transition into the constant reuses
     * it.
     */
    public MapAsmState getStateObj() {
        return this.mapAsmState;
    }

    // Each state supplies its own description.
    @Override
    public abstract String toString();

}
