/*
 * Pairs a service message with the project it concerns. toString joins them as the project name, a
 * colon, then the message's toString, so a project named Alpha gives "Alpha:" followed by the
 * message text. A null project or message makes toString throw NullPointerException.
 */
package com.melsato.assembly.model;

import com.melsato.assembly.service.ServiceMessage;

public class ProjectServiceMessage {

    private final Project project;
    private final ServiceMessage message;

    public ProjectServiceMessage(Project project, ServiceMessage message) {
        this.project = project;
        this.message = message;
    }

    public Project getProject() {
        return project;
    }

    public ServiceMessage getMessage() {
        return message;
    }

    public String toString() {
        return new StringBuilder(200).append(getProject().getProjectName())
                .append(':').append(getMessage().toString()).toString();
    }
}
