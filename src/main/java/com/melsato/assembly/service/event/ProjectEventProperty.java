package com.melsato.assembly.service.event;

/**
 * The property keys of the change events a project's service fires on its event hub.
 */
public enum ProjectEventProperty
{
    /** The new value is the project's new state. */
    ProjectStateChange,
    /** The new value is a status line of a running command. */
    ProjectCommandStatus,
    /** The new value is what a command returned. */
    ProjectCommandReturnValue
}
