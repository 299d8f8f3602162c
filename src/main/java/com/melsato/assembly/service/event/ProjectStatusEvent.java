/*
 * Carries one project status notification: a name such as one of the constants below, a list of
 * message lines and an error flag. A text message is split on newlines into lines, and getMessage
 * hands those lines back to Utilities.join with a newline separator. getMessages exposes the same
 * lines as a read-only view. The list constructor keeps the caller's list itself, so changes the
 * caller later makes to that list show through both getters.
 */
package com.melsato.assembly.service.event;

import com.melsato.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ProjectStatusEvent implements IProjectStatusEvent {
    /**
     * Event names: each is plain text that a caller can pass as the name argument and that getName
     * then returns.
     */
    public static final String START_RUN_EVENT = "start run status event";
    public static final String STOP_RUN_EVENT = "stop run status event";
    public static final String RUN_COMPLETE_EVENT = "run complete status event";
    public static final String RUN_FILES_ADDED = "run files added status event";
    public static final String RUN_FILES_REMOVED = "run files removed status event";
    public static final String REFERENCE_FILES_ADDED = "reference files added status event";
    public static final String REFERENCE_FILES_REMOVED = "reference files removed status event";
    public static final String REFERENCE_FILES_ADDITION_ERROR = "reference files addition error status event";
    public static final String REFERENCE_FILES_REMOVAL_ERROR = "reference files removal error status event";
    public static final String PROJECT_CREATED = "project created status event";
    public static final String OVERLAP_SEED_STEP_UPDATED = "overlap seed step updated status event";
    public static final String NIMBLEGEN_MAPPING_MODE_UPDATED = "nimblegen mapping mode updated status event";
    public static final String INCLUDE_CONSENSUS_UPDATED = "include consensus updated status event";
    public static final String LARGE_GENOME_UPDATED = "large genome updated status event";
    public static final String AUTO_TRIMMING_UPDATED = "automatic trimming updated status event";
    public static final String INCREMENTAL_ANALYSIS_UPDATED = "incremental analysis updated status event";
    public static final String OVERLAP_SEED_LENGTH_UPDATED = "overlap seed length updated status event";
    public static final String OVERLAP_MIN_SEED_COUNT_UPDATED = "overlap seed count updated status event";
    public static final String OVERLAP_SEED_HIT_LIMIT_UPDATED = "overlap seed seed hit limit updated status event";
    public static final String OVERLAP_HIT_POSITION_LIMIT_UPDATED = "overlap hit position limit updated status event";
    public static final String OVERLAP_SEARCH_STEP_UPDATED = "overlap search step updated status event";
    public static final String OVERLAP_MIN_MATCH_LENGTH_UPDATED = "overlap min-match length updated status event";
    public static final String OVERLAP_MATCH_IDENT_SCORE_UPDATED = "overlap match identity score updated status event";
    public static final String OVERLAP_MATCH_DIFF_SCORE_UPDATED = "overlap match difference score updated status event";
    public static final String EXPECTED_DEPTH_UPDATED = "expected depth updated status event";
    public static final String OVERLAP_MIN_MATCH_PERCENT_IDENTITY_UPDATED = "overlap min-match percent identity updated status event";
    public static final String OVERLAP_MATCH_UNIQUE_THRESH_UPDATED = "overlap match unique threshold updated status event";
    public static final String ASSEMBLER_BATCH_SIZE_UPDATED = "assembler batch size updated status event";
    public static final String LARGE_CONTIG_THRESH_UPDATED = "large contig threshold updated status event";
    public static final String ALL_CONTIG_THRESH_UPDATED = "all contig threshold updated status event";
    public static final String MAP_MIN_CONTIG_DEPTH_UPDATED = "map min contig depth updated status event";
    public static final String SHOW_SINGLE_READ_VARIATIONS_UPDATED = "show single read variations updated status event";
    public static final String TRUE_PAIR_DISTANCE_THRESHOLD = "true pair distance threshold updated status event";
    public static final String OUTPUT_PAIR_ALIGN_MODE = "output pair align mode updated status event";
    public static final String ACE_MODE = "ace mode updated status event";
    public static final String ACE_READ_MODE = "ace read mode updated status event";
    public static final String TRIMMING_DATABASE_FILE_UPDATED = "trimming database file updated status event";
    public static final String SCREENING_DATABASE_FILE_UPDATED = "screening database file updated status event";
    public static final String TARGETED_REGIONS_DATABASE_FILE_UPDATED = "targeted regions database file updated status event";
    public static final String GENOME_ANNOTATIONS_DATABASE_FILE_UPDATED = "annotations file database file updated status event";
    public static final String KNOWN_SNP_DATABASE_FILE_UPDATED = "known SNP database file updated status event";

    /**
     * Value to pass as err for a normal, non-error event.
     */
    public static final boolean NO_ERROR = false;
    private final String eventName;
    /**
     * Held by reference, not copied, when the list constructor is used.
     */
    private final List<String> eventMessages;
    private final boolean isError;

    public ProjectStatusEvent(String name, String message, boolean err) {
        // Starts from a fresh list with room for 30 lines, then fills it on the next line; the 30
        // only sizes the backing array and limits nothing.
        this(name, new ArrayList<String>(30), err);
        // String.split drops trailing empty strings, so "a\nb\n" gives the two lines "a" and "b".
        // An empty message gives one empty line, and a null message throws NullPointerException
        // here.
        eventMessages.addAll(Arrays.asList(message.split("\n")));
    }

    /**
     * Stores the given list as it is. A null list is accepted here, but getMessages would then
     * throw NullPointerException.
     */
    public ProjectStatusEvent(String name, List<String> messages, boolean err) {
        eventName = name;
        eventMessages = messages;
        isError = err;
    }

    @Override
    public String getName() {
        return eventName;
    }

    @Override
    public String getMessage() {
        // For an event built from "a\nb", this passes the lines "a" and "b" with "\n" as
        // separator.
        return Utilities.join(eventMessages, "\n");
    }

    public List<String> getMessages() {
        // Returns a read-only view, not a copy: callers cannot change the lines through it, but
        // changes to the underlying list stay visible.
        return Collections.unmodifiableList(eventMessages);
    }

    public boolean isError() {
        return isError;
    }
}
