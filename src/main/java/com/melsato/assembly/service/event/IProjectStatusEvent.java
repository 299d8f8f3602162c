/*
 * Read access to a status event's name and message text.
 */
package com.melsato.assembly.service.event;

public interface IProjectStatusEvent {
    String getName();

    String getMessage();
}
