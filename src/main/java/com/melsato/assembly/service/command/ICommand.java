/*
 * Runnable command contract: execute reports success; error kind and message explain failures.
 */
package com.melsato.assembly.service.command;

public interface ICommand {

    public enum CommandError {
        None,
        Invalid,
        Failure
    }

    public boolean execute();

    public CommandError getError();

    public String getErrorMessage();

}
