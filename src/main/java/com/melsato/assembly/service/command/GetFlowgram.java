/*
 * Runs the external alignment-data program on a project directory for a Mapper or Assembler
 * project. The constructor calls execute itself, so creating the object starts the program and its
 * boolean result is discarded; success or failure is then read through getError and
 * getErrorMessage. A NullPointerException from running the command is reported as the program not
 * being found, and the command is closed once run has been attempted.
 */
package com.melsato.assembly.service.command;

import com.melsato.ExternalCommand;
import com.melsato.assembly.service.ContigAlignFlowgram;
import com.melsato.assembly.service.FlowgramData;
import com.melsato.assembly.service.ProjectType;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GetFlowgram extends CommandAdapter {

	private final Log log = LogFactory.getLog(getClass());

	private static final String GETFLOWGRAM_EXEC = ContigAlignFlowgram.GETPROJALIGNDATA_EXEC;

	private final ProjectType projectType;
	private final String contigName;
	private final String readAccesionNum;
	private FlowgramData flowgram;

	public GetFlowgram(ProjectType projectType, File projectLocation, String contigName, String readAccesionNum) {
		super(projectLocation);
		log.info("getFlowgram:constructor.");

		this.projectType = projectType;
		this.contigName = contigName;
		this.readAccesionNum = readAccesionNum;

		execute();
	}

	public boolean execute() {


		if (!(projectType == ProjectType.Mapper) && !(projectType == ProjectType.Assembler)) {

			setErrorMessage("GetFlowgram: " + projectType
					+ " is an unknown project type.");
			log.error(getErrorMessage());
			setError(CommandError.Invalid);
			return false;
		}

		// A null project location throws NullPointerException here, outside the try, so it is not
		// turned into the not-found error.
		final ExternalCommand getFlowgramCmd = new ExternalCommand(
				new String[]{GETFLOWGRAM_EXEC, getProjectLocation().getPath()});
		try {

			getFlowgramCmd.run();

			getFlowgramCmd.getCmdStdout();
			getFlowgramCmd.getCmdStderr();
			getFlowgramCmd.getCmdStdin();

		} catch (NullPointerException e) {
			// a missing executable shows up as a null command path
			log.error(e.getMessage(), e);
			setError(CommandError.Failure);
			setErrorMessage("getFlowgram command not found");
			return false;

		} finally {

			log.debug("closing getProjAlignData.");
			getFlowgramCmd.close();
		}

		return true;
	}

	public FlowgramData getFlowgram() {
		return flowgram;
	}
}
