/*
 * Implements ICommand with fixed results: execute and setProjectLocation always return true,
 * getError always reports None, and getErrorMessage returns an empty message.
 */
package com.melsato.assembly.service.command;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Newbler implements ICommand
{
    private final Log log = LogFactory.getLog(getClass());

    /**
     * Set only by the constructor, since setProjectLocation leaves it unchanged.
     */
    private final File projectLocation;
    /**
     * Stays empty because nothing assigns it after initialization.
     */
    private String errMsg = "";

    public Newbler(File projLoc)
    {
        log.info("Newbler:constructor.");
        projectLocation = projLoc;
    }
	
    public boolean execute()
    {
        return true;
    }

    public boolean setProjectLocation(File location)
    {
        return true;
    }

    public CommandError getError()
    {
        return CommandError.None;
    }

    public String getErrorMessage()
    {
        return errMsg;
    }
}
