/*
 * Base for commands that holds the project directory and the last error state; error starts as
 * None and the message as empty, and subclasses set both through the public setters when execute
 * fails.
 */
package com.melsato.assembly.service.command;

import java.io.File;

public abstract class CommandAdapter implements ICommand {

    private final File projectLocation;
    private CommandError error = CommandError.None;
    private String errorMessage = "";

    protected CommandAdapter(File projectLocation) {
        this.projectLocation = projectLocation;
    }

    public File getProjectLocation() {
        return projectLocation;
    }

    public CommandError getError() {
        return error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setError(CommandError error) {
        this.error = error;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

}
