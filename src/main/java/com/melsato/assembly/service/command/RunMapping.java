/*
 * Provides an ICommand for mapping projects whose execute succeeds without doing anything, always
 * reporting no error and an empty message.
 */
package com.melsato.assembly.service.command;

import java.io.File;

/**
 * ICommand placeholder for mapping projects; execute does nothing.
 */
public class RunMapping implements ICommand {

	private String errMsg ="";

	public RunMapping() {

	}

	@Override
	public boolean execute() {
		return true;
	}

	public boolean setProjectLocation(File location) {
		return true;
	}

	@Override
	public CommandError getError() {
		return CommandError.None;
	}
	

	@Override
	public String getErrorMessage() {
		return errMsg;
	}

}
