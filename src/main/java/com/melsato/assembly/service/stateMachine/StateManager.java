/*
 * Tracks the current project state and its MapAsmState object. On each transition it runs the exit
 * and entry hooks and publishes a ProjectStateChange event through EventHub. Both methods
 * synchronize on the instance, so a reader waits until a transition, including its event firing,
 * has finished.
 */
package com.melsato.assembly.service.stateMachine;

import com.melsato.assembly.service.event.ProjectEventProperty;
import com.melsato.observer.EventHub;

public class StateManager { // state machine impl

    private MapAsmState currentState;
    private ProjectState currentStateEnum;
    private final EventHub eventHub;

    /**
     * Starts at INITIALIZED_STATE with no state object, so the first setState call skips
     * stateExit.
     */
    public StateManager(final EventHub eventHub) {
        this.currentStateEnum = ProjectState.INITIALIZED_STATE;
        this.eventHub = eventHub;
    }

    public synchronized boolean setState(
            final ProjectState newState) {
        if (this.currentState != null)
            this.currentState.stateExit();

        // Captured before being overwritten, so the event can carry both the old and new values.
        ProjectState previousState = this.currentStateEnum;

        this.currentStateEnum = newState;
        this.currentState = newState.getStateObj();
        this.currentState.stateEntry();

        // fire the state change event
        this.eventHub
                .fireChange(this.eventHub.createChange(this, // this is 'source'
                        ProjectEventProperty.ProjectStateChange,
                        previousState,
                        this.currentStateEnum));

        // Always returns true; the int returned by stateEntry is not used.
        return true;
    }

    public synchronized ProjectState getStateEnum() {
        return this.currentStateEnum;
    }
}
