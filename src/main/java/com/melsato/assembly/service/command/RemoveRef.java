/*
 * Removes reference files from a mapping project by running the bundled setRef executable with the
 * project directory and the chosen files as arguments. The constructor stores the project type,
 * location, file list and a Context. Execute checks that the project is a mapper and keeps only
 * requested files found in the Context's reference list. It then runs setRef, logs its output and
 * refreshes the Context from the project XML. Failures are recorded for getError and
 * getErrorMessage.
 */
package com.melsato.assembly.service.command;

import com.melsato.ExternalCommand;
import com.melsato.assembly.service.Context;
import com.melsato.assembly.service.ProjectType;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of the ICommand interface for removing reference files with the setRef linux command.
 */
public class RemoveRef implements ICommand {
    public static final String REMOVE_REF_EXE = ExternalCommand.resourceNameToFilePath("/setRef");

	private final Log log = LogFactory.getLog(getClass());
	private final ProjectType projectType;
	private final File projectLocation;
	private List<File> deleteFilesList;
	private final Context context;
    /**
     * Stays null until execute first runs.
     */
    CommandError error;
    private String errMsg ="";


	public RemoveRef(ProjectType projectType, File projectLocation, List<File> paths, Context icontext) {
		log.info("RemoveRef:constructor.");
		this.projectType = projectType;
		this.projectLocation = projectLocation;
		deleteFilesList = paths;
		context = icontext;
	}

	@Override
	public boolean execute() {
		error = CommandError.None;
		// Types other than Mapper or Assembler are rejected here; Assembler is rejected with its
		// own message below, so only Mapper gets through.
		if(projectType != ProjectType.Mapper && projectType != ProjectType.Assembler) {
			errMsg = "RemoveRef:  " + projectType + " is an unknown project type.";
			log.error(errMsg);
			error = CommandError.Invalid;
			return false;
		}
		if(projectType == ProjectType.Assembler) {
			errMsg = "RemoveRef should not be used with assembly projects.";
			log.error(errMsg);
			error = CommandError.Invalid;
			return false;
		}

		// only files already loaded in the project are passed on to setRef
		List<File> refFilesInProj = context.getReferenceFilenames();
		List<File> filesToRemove = new Vector<File>(refFilesInProj.size());
		
		if (refFilesInProj.size() != 0) {
			for (File refFileInProj : refFilesInProj) {
				String path = refFileInProj.getPath();
				log.info("Existing project file: " + refFileInProj);

				for (File deleteFile : deleteFilesList) {
					// Matching is by substring, so a requested "ref/a.fa" matches a project file
					// "/proj/ref/a.fa"; a requested file is added only once even if several
					// project files contain its path.
					if(path.contains(deleteFile.getPath()) && !filesToRemove.contains(deleteFile)) {
						filesToRemove.add(deleteFile);
					}
					else {
						log.info("File removed: " + deleteFile.getPath());
					}
				}
			}
		}
		
		// Slots 0 and 1 hold the executable and project directory, so two matches give a length of
		// 4; with no matches setRef still runs with only the project path.
		String[] execArgs = new String[2 + filesToRemove.size()];

		execArgs[0] = REMOVE_REF_EXE;
		execArgs[1] = projectLocation.getPath();
		int i = 2;

		for (File removeFile : filesToRemove) {
			execArgs[i++] = removeFile.getPath();
		}

		ExternalCommand setRefCmd = new ExternalCommand(execArgs);

		try {
			setRefCmd.run();
			BufferedReader lookupOutput = setRefCmd.getCmdStdout();
			BufferedReader lookupError = setRefCmd.getCmdStderr();

			// wait for reader - either error or output has data
			while (!lookupError.ready() && ! lookupOutput.ready() && setRefCmd.isRunning()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
					log.info("removeRef - wait for read sleep exception");
					Thread.currentThread().interrupt();
					error = CommandError.Failure;
					errMsg = "removeRef interrupted";
					return false;
				}
			}

			// Any data waiting on stderr counts as failure, even if stdout also has output.
			if (lookupError.ready()) {
				throw new IOException("Error running removeRef command.");
			}

			String line = null;

			while ((line = lookupOutput.readLine()) != null) {
				log.info(line);
			}
		}
		catch (IOException e) {
			log.error(e.getMessage(), e);
			error = CommandError.Failure;
			errMsg  = e.getMessage();
			return false;
		}

		catch (NullPointerException e) {
			log.error(e.getMessage(), e);
			error = CommandError.Failure;
			errMsg  = "RemoveRef command not found";
			return false;
		}
		finally {
			// Runs on every exit from the try, including the early returns.
			setRefCmd.close();
		}

		// The Context is reloaded only after a successful run, so its reference list reflects what
		// setRef changed.
		context.updateFromProjectXML();
		return true;
	}

	public boolean setRefFiles(List<File> files) {
		deleteFilesList = files;
		return true;
	}

	/**
	 * Ignores its argument; the location given to the constructor is kept.
	 */
	public boolean setProjectLocation(File location) {
		return true;
	}

	@Override
	public CommandError getError() {
		return error;
	}


	@Override
	public String getErrorMessage() {
		return errMsg;
	}

}
