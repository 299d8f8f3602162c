/*
 * Builds a command line for the external addRun program from the first read data file and the
 * project location, choosing flags from the file's paired-end status and MID options. It runs the
 * program with one reader on stderr that turns any output into the command's error state, and one
 * on stdout that forwards each non-empty line as a progress event through the event hub. Only when
 * no error was recorded does it reload the context from the project XML and fire a completion
 * event. An optional MID config file set beforehand is inserted right after the executable.
 */
package com.melsato.assembly.service.command;

import com.melsato.ExternalCommand;
import com.melsato.assembly.model.PairedEndStatus;
import com.melsato.assembly.service.Context;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.service.ReadDataToService;
import com.melsato.assembly.service.event.ProjectEventProperty;
import com.melsato.assembly.service.event.ProjectStatusEvent;
import com.melsato.assembly.view.projectdata.MIDOption;
import com.melsato.observer.EventHub;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AddRun extends CommandAdapter {
    /**
     * Resolved once from a bundled resource; execute checks it for null before building any
     * arguments.
     */
    public static final String ADDRUN_EXE = ExternalCommand.resourceNameToFilePath("/addRun");

    private final Log log = LogFactory.getLog(this.getClass());
    private final EventHub eventHub;
    private final Context context;

    private final ProjectType projectType;
    private final List<ReadDataToService> readDataFiles;
    /**
     * Empty by default, which leaves out the -mcf option; setMidConfigFile must be called before
     * execute to take effect.
     */
    private String midConfigFile = "";

    public AddRun(ProjectType projectType,
                  File projectLocation,
                  List<ReadDataToService> readDataFiles,
                  Context context,
                  EventHub eventHub) {
        super(projectLocation);
        log.info("AddRun:constructor.");
        this.projectType = projectType;
        this.readDataFiles = readDataFiles;
        this.context = context;
        this.eventHub = eventHub;
    }

    /**
     * Wraps the single file in a new list through the main constructor, then adds it, so
     * readDataFiles holds exactly one entry.
     */
    public AddRun(ProjectType projectType,
                  File projectLocation,
                  ReadDataToService readDataFile,
                  Context context,
                  EventHub hub) {
        this(projectType, projectLocation, new ArrayList<ReadDataToService>(), context, hub);
        log.info("AddRun:constructor-single file");
        readDataFiles.add(readDataFile);

    }

    @Override
    public boolean execute() {

        if (ADDRUN_EXE == null) {
            setError(CommandError.Failure);
            setErrorMessage("addRun command not found");
            log.error(getErrorMessage());
            return false;
        }


        // Only Mapper and Assembler projects are accepted; anything else is rejected as Invalid
        // before touching the file list.
        if ((projectType != ProjectType.Mapper)
                && (projectType != ProjectType.Assembler)) {
            setErrorMessage("AddRun:  " + projectType
                    + " is an unknown project type.");
            log.error(getErrorMessage());
            setError(CommandError.Invalid);
            return false;
        }
        log.info("AddRun execute read files:"+readDataFiles.size());
        if (readDataFiles.isEmpty() ) {
            log.error("AddRun - no files");
            setError(CommandError.Invalid);
            return false;
        }
        // Extra files are only logged; everything below uses index 0 alone, so later files are not
        // added by this run.
        if (readDataFiles.size()>1 ) {
            log.error("AddRun - too many files:"+readDataFiles.size());
        }
        String[] execArgs = null;
        ReadDataToService theFile = readDataFiles.get(0);
        List<MIDOption> midOptionsList = theFile.getMIDOptionsList();
        PairedEndStatus pairedEndStatus = theFile.getPairedEndStatus();
        log.info("pairedEndStatus:"+pairedEndStatus);

        // perOption is false only for Auto; for any other paired-end status an explicit -np or -p
        // flag is passed.
        boolean perOption = true;

        if (pairedEndStatus == PairedEndStatus.Auto)
            perOption = false;

        boolean mid = false;
        boolean customMid = false;

        // Only the first MID option is checked: any option at all sets mid, and customMid is set
        // only when that first one is custom.
        if (!midOptionsList.isEmpty())  {
            mid = true;
            MIDOption midOption = midOptionsList.get(0);
            if (midOption.isCustom())
                customMid=true;
        }

        // Six branches cover every combination of perOption, mid and customMid; the non-custom MID
        // branches build the same arguments as their no-MID counterparts, since MID details ride
        // inside the file name string.
        if ( !perOption && !mid) {
            execArgs = new String[] { ADDRUN_EXE ,
                    "-noglob",
                    getProjectLocation().getPath(),
                    theFile.getFileNameWithRegions()};
        } else if ( !perOption && mid && !customMid) {
            execArgs = new String[] {ADDRUN_EXE,
                    "-noglob",
                    getProjectLocation().getPath(),
                    readDataFiles.get(0).getFileNameWithRegions()  };
        } else  if ( !perOption && mid && customMid) {
            // The file-name string must contain a space: the part before it follows -custom and
            // the rest follows the project path. For "abc def.sff", spacePos is 3, giving "abc"
            // and "def.sff". With no space, indexOf gives -1 and substring(0, -1) throws. This
            // branch passes the absolute project path.
            String customStr = readDataFiles.get(0).getFileNameWithRegions();
            int spacePos = customStr.indexOf(' ');
            execArgs = new String[] {ADDRUN_EXE,
                    "-noglob",
                    "-custom",
                    customStr.substring(0,spacePos++),
                    getProjectLocation().getAbsolutePath(),
                    customStr.substring(spacePos) };


        } else if ( perOption && !mid) {
            execArgs = new String[] { ADDRUN_EXE ,
                    "-noglob",
                    pairedEndStatus == PairedEndStatus.NonPairedEnd?"-np":"-p",
                    getProjectLocation().getPath(),
                    theFile.getFileNameWithRegions()};
        } else if ( perOption && mid && !customMid) {
            execArgs = new String[] {ADDRUN_EXE,
                    "-noglob",
                    pairedEndStatus == PairedEndStatus.NonPairedEnd?"-np":"-p",
                    getProjectLocation().getPath(),
                    readDataFiles.get(0).getFileNameWithRegions()  };
        } else  if ( perOption && mid && customMid) {
            String customStr = readDataFiles.get(0).getFileNameWithRegions();
            int spacePos = customStr.indexOf(' ');
            execArgs = new String[] {ADDRUN_EXE,
                    "-noglob",
                    pairedEndStatus == PairedEndStatus.NonPairedEnd?"-np":"-p",
                    "-custom",
                    customStr.substring(0,spacePos++),
                    getProjectLocation().getAbsolutePath(),
                    customStr.substring(spacePos) };


        }  else {
            log.error("very confused - exit");
            return false;
        }

        // Supply custom MID info from an external file,
        // passed right after the executable
        log.info("execute mcf:"+midConfigFile);
        // Inserts two slots after the executable. For [exe, -noglob, path, file] the new array is
        // [exe, -mcf, cfg, -noglob, path, file]: arraycopy moves the three elements from index 1
        // to index 3.
        if ( (midConfigFile != null) && !midConfigFile.isEmpty() )  {
            String[] newargs = new String[execArgs.length+2];
            newargs[0] = execArgs[0];

            newargs[1] = "-mcf";
            newargs[2] = midConfigFile;
            System.arraycopy(execArgs, 1, newargs, 3, execArgs.length - 1);
            execArgs = newargs;
        }
        if ( log.isDebugEnabled()) {
            for (int i = 0; i < execArgs.length; i++) {
                log.debug("execArg i:" + i + ":" + execArgs[i]);
            }
        }


        // Reads all of stderr into one string. A line containing "error" marks an error and one
        // containing "warn" marks a warning, both case-insensitive. Any output at all becomes the
        // error message; output matching neither is treated as an error. An error sets Failure and
        // a warning alone sets Invalid, and either makes execute return false.
        ExternalCommand.StreamReader stderrReader = new ExternalCommand.StreamReader() {
            private boolean errorLine;
            private boolean warningLine;

            @Override
            public void processStream(BufferedReader lookupError) {
                StringBuilder sb = new StringBuilder();
                try {
                    String line;
                    while ((line = lookupError.readLine()) != null) {
                        if (sb.length() > 0)
                            sb.append('\n');
                        sb.append(line);
                        if (line.toLowerCase().contains("error"))
                            errorLine = true;
                        if (line.toLowerCase().contains("warn"))
                            warningLine = true;

                    }
                } catch (IOException e) {
                    AddRun.this.log.error("addRun stderr IOException " + e, e);
                    AddRun.this.setError(CommandError.Failure);
                    AddRun.this.setErrorMessage("I/O Error in addRun " + e.getMessage());
                }
                if (sb.length() > 0) {
                    AddRun.this.setErrorMessage(sb.toString());
                    if (!errorLine && !warningLine) {
                        AddRun.this.log.error("Uncategorized error message from addRun");
                        AddRun.this.log.error(AddRun.this.getErrorMessage());
                        errorLine = true;
                    }
                    AddRun.this.log.error("addRun message " + (errorLine ? "error"
                            : "warning"));
                    AddRun.this.log.error(AddRun.this.getErrorMessage());
                    if (errorLine) {
                        AddRun.this.setError(CommandError.Failure);
                    } else if (warningLine) {
                        AddRun.this.setError(CommandError.Invalid);
                    }
                }
            }
            @Override
            public void stopProcessing() {
            }
        };

        // Each non-empty stdout line is logged and fired as a ProjectStatusEvent on the
        // ProjectCommandStatus property, so listeners see addRun progress as it happens.
        ExternalCommand.StreamReader stdoutReader = new ExternalCommand.StreamReader() {
            @Override
            public void processStream(BufferedReader lookupOutput) {
                try {
                    String line;
                    while ((line = lookupOutput.readLine()) != null) {
                        if (!line.isEmpty()){
                            AddRun.this.log.info("-------ADDRUN stdout:"+line+"<");
                            ProjectStatusEvent pev = new ProjectStatusEvent("addRun progress", line, false);
                            AddRun.this.eventHub.fireChange(AddRun.this.eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, pev));
                        }

                    }
                } catch (IOException e) {
                    AddRun.this.log.error("addRun stdout IOException "+e,e);
                    AddRun.this.setError(CommandError.Failure);
                    AddRun.this.setErrorMessage("I/O Error in addRun "+e.getMessage());
                }
            }
            @Override
            public void stopProcessing() {

            }
        };
        ExternalCommand addRunCmd = new ExternalCommand(execArgs);
        addRunCmd.setStderrReader(stderrReader);
        addRunCmd.setStdoutReader(stdoutReader);
        // waitOnReaders comes before reading the exit value so both readers have finished setting
        // error state; close runs in the finally block even if run throws. The exit value is only
        // logged, and success is decided by getError.
        try {
            addRunCmd.run();
            addRunCmd.waitOnReaders();
            int exitValue = addRunCmd.getExitValue();
            log.debug("addRun exitValue=" + exitValue);
            log.debug("errMsg=" + getErrorMessage());
        } finally {
            addRunCmd.close();
        }
        if (getError() != CommandError.None) {
            log.error("AddRun warning-error:" + getErrorMessage());
            return false;
        }

        // The project XML has just been changed by addRun, so the context is reloaded before
        // listeners are told the run files were added.
        context.updateFromProjectXML();
        ProjectStatusEvent pev = new ProjectStatusEvent(
                "run files added status event", "run file(s) added to project",
                false);
        eventHub.fireChange(eventHub.createChange(this,
                ProjectEventProperty.ProjectCommandStatus, null, pev));


        return true;
    }

    public void setMidConfigFile(String midConfigFile) {
        this.midConfigFile = midConfigFile;
    }
}
