/*
 * Holds a project location, set by the constructor or by setProjectLocation, as a command whose
 * execute does no work and returns true; it always reports CommandError.None with an empty
 * message.
 */
package com.melsato.assembly.service.status;

import com.melsato.assembly.service.command.ICommand;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GetStatus implements ICommand
{
	private final Log log = LogFactory.getLog(this.getClass());

	
    private File projectLocation;
    private String errMsg = "";

	public GetStatus( String projType, File projectLocation )
	{
		log.info("createProject:constructor.");
		this.projectLocation = projectLocation;
	}

	@Override
    public boolean execute()
    {
		return true;
    }

	public boolean setProjectLocation(File projectLocation)
	{
		this.projectLocation = projectLocation;
		// Always returns true, with no check on the given file, null included.
		return true;
	}

	@Override
    public CommandError getError() { return CommandError.None; }

	@Override
	public String getErrorMessage() { return errMsg; }
}
