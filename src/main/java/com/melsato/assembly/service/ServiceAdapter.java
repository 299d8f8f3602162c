/*
 * Adapts the analysis back end to the GUI. It keeps the project state, runs project commands such
 * as create, add, change or remove reads, run, edit and stop as command objects against a shared
 * Context, and publishes state, progress and message changes through the EventHub. Progress
 * arrives two ways: a background thread watches the progress file through RunProgress, and
 * command-status events come back through receiveChange, where their output lines are parsed into
 * phases, step counts and service messages. Result queries go to a long-lived reader process: each
 * query sends a command with sendCmd, reads the reply with getLines while holding
 * contigAlignFlowgramSync, and then parses the line-oriented reply into tables or alignment rows.
 */
package com.melsato.assembly.service;

import com.melsato.BeanPropertyChanger;
import com.melsato.FileUtilsImpl;
import com.melsato.MathUtilities;
import com.melsato.assembly.model.AceMode2;
import com.melsato.assembly.model.AceReadMode;
import com.melsato.assembly.model.MultiplexProjectModel;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.Sample;
import com.melsato.assembly.service.command.AddRun;
import com.melsato.assembly.service.command.AddSample;
import com.melsato.assembly.service.command.ChangeRun;
import com.melsato.assembly.service.command.CreateProject;
import com.melsato.assembly.service.command.GetFlowgram;
import com.melsato.assembly.service.command.ICommand;
import com.melsato.assembly.service.command.RemoveRun;
import com.melsato.assembly.service.command.RunProject;
import com.melsato.assembly.service.command.StopRun;
import com.melsato.assembly.service.event.ProjectEventProperty;
import com.melsato.assembly.service.event.ProjectStatusEvent;
import com.melsato.assembly.service.results.ContigMeta;
import com.melsato.assembly.service.results.ReferenceMeta;
import com.melsato.assembly.service.stateMachine.ProjectState;
import com.melsato.assembly.service.status.RunProgress;
import com.melsato.assembly.view.HCDiff;
import com.melsato.assembly.view.results.GeneStatsTableModel;
import com.melsato.assembly.view.results.HcRearrangementTableModel;
import com.melsato.assembly.view.results.HcStructVarsTableModel;
import com.melsato.assembly.view.results.MetadataTableModel;
import com.melsato.assembly.view.results.RefStatsTableModel;
import com.melsato.observer.AdditionEvent;
import com.melsato.observer.ChangeEvent;
import com.melsato.observer.EventHub;
import com.melsato.observer.ModelListener;
import com.melsato.observer.MoveEvent;
import com.melsato.observer.RemovalEvent;
import com.melsato.observer.ResetEvent;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sets listeners to the event hub and implements the ModelListener and IService interfaces.
 */
public abstract class ServiceAdapter implements IService, ModelListener {
    private final Log log = LogFactory.getLog(this.getClass());
    private final Resources resources = ResourceFactory.get(this.getClass());
    /**
     * Flow order given to FlowgramData when a getFlowgramLiteral reply ends right after its
     * indices line and so carries no flow order of its own.
     */
    private static final String DEFAULT_FLOW_ORDER = "TACG";
    /**
     * Divisor for detangle progress in processMsg. Each "Level" or "Phase" line adds one to
     * levelIndex, and ratio becomes levelIndex / 41 while levelIndex stays within 0..41. For
     * example, the 10th such line of a phase gives 10 / 41, about 0.24.
     */
    private static final float NUM_LEVELS = 41;

    /**
     * Static, so it is shared by every adapter instance. It only numbers the progress threads that
     * listenForProgressEvents names "ServiceAdapterProgress-0", "-1" and so on.
     */
    private static int serviceAdapterProgressId = 0;
    /**
     * Each query holds this lock across its sendCmd and getLines pair so that one caller cannot
     * read another's reply lines. The progress thread holds it while it replaces the reader
     * process.
     */
    private final Object contigAlignFlowgramSync = new Object();  // used to sync requests to get data
    private final EventHub eventHub;
    /**
     * Every message added since runProject last cleared the list. getMessages exposes it
     * read-only, and each addition is also fired on the hub as a Message addition.
     */
    private final List<ServiceMessage> messages = new ArrayList<ServiceMessage>(50);
    /**
     * Samples for the multiplex rerun-list mode, replaced as a whole by setMultiplexSampleList.
     * Its size also serves as the step total when multiplex output is parsed.
     */
    private final List<Sample> sampleList = new ArrayList<Sample>(50);
    /**
     * Progress position shown to listeners. Change it only through setAnalysisStep so that every
     * change fires an event; changeStep and the multiplex parser are its main writers.
     */
    private int analysisStep;
    private int analysisStepTotal;
    private boolean getProjAlignDataStatus;
    /**
     * Position of "->" in the line that processMsg is currently parsing. The value is only
     * meaningful during that call.
     */
    private int nIndex;
    /**
     * Number of detangle "Level" or "Phase" lines seen since the current phase line arrived. It is
     * reset to 0 on every phase line, including repeats.
     */
    private float levelIndex;
    /**
     * Steps already accounted for by earlier phases. changeStep adds the current phase's share of
     * its own duration to this base.
     */
    private int cumulativeStep;
    /**
     * Fraction of the current phase that is done, normally 0..1. processMsg sets it from each line
     * and changeStep reads it right after.
     */
    private float ratio;
    private String analysisStepLabel;
    /**
     * Current output phase. Idle means that no phase line has arrived yet or that a "computation
     * succeeded" line ended the phase; while Idle, processMsg only turns lines into messages.
     */
    private NewblerPhase newblerPhase;
    /**
     * Set once the back-end start failure has been posted, so the long fault message appears only
     * once. runProject and editProject clear it so the message can appear again.
     */
    private boolean isGetContigAlignDataErrorReported;
    /**
     * Handed to AddRun only when it is non-null and non-empty. The empty default means no MID
     * configuration is passed unless setMidConfigFile is called.
     */
    private String midConfigFile = "";

    // for multiplex
    private Context initContext;
    /**
     * Counts "Running sample" and "Finished sample" lines in multiplex output; runProject resets
     * both to 0. The first start sets the step total, and each finish becomes the current step.
     */
    private int started;
    private int succeeded;
    /**
     * The last read entry whose AddRun failed with an error other than Invalid. That same object
     * is also flagged with the error and its text.
     */
    private ReadDataToService errorRead;
    /**
     * Starts as INITIALIZED_STATE and afterwards changes only through setState, which fires each
     * transition.
     */
    private ProjectState projState;
    private Context context;
    /**
     * Progress-file watcher created on the progress thread by listenForProgressEvents. A new
     * watcher replaces the old one after stopping it, and failed runs, failed stops and close stop
     * it.
     */
    private RunProgress runProgress;
    /**
     * Handle on the reader process that answers query commands. startContigAlignFlowgramThread
     * creates or re-creates it, either directly or lazily from sendCmd when it is still null.
     */
    private ContigAlignFlowgram contigAlignFlowgram;
    /**
     * Set true by runProject and editProject. When the progress file reports completion, the
     * progress thread waits on isRunProjectRunning only while this flag is true, and otherwise
     * restarts the reader with more retries.
     */
    private boolean isProjectRunningFromGUI;
    private boolean isRunProjectRunning;  // true while the RunProject command is executing
    /**
     * Relays property changes as hub change events. Inside this anonymous subclass, this refers to
     * the changer itself, so its events carry the changer as their source, whereas the direct
     * setters below pass the adapter.
     */
    private final BeanPropertyChanger changer = new BeanPropertyChanger(this) {
        @Override
        protected void fire(final Enum propertyEnum, final String property, final Object oldValue, final Object newValue) {
            eventHub.fireChange(eventHub.createChange(this, propertyEnum, oldValue, newValue));
        }
    };

    /**
     * init runs inside the superclass constructor and calls getProjectType before any subclass
     * constructor body or field initializer has run, so that method must not depend on subclass
     * instance fields.
     */
    protected ServiceAdapter(EventHub eventHub) {
        this.eventHub = eventHub;
        init();
    }

    private void init() {
        // Assigned directly rather than through setState, so no change event fires for the initial
        // state.
        this.projState = ProjectState.INITIALIZED_STATE;
        // Registering here is what lets receiveChange see ProjectCommandStatus events, which are
        // the only entry into output parsing; close removes the registration again.
        this.eventHub.addListener(this);

        // Every option accessor and command below uses this context, so it must exist before
        // anything else runs.
        setContext(new Context(getProjectType(), eventHub));

        // Idle makes the first phase line of a run compute the work total in parseAssemblyMessage.
        setPhase(NewblerPhase.Idle); // reset
    }

    private void setPhase(NewblerPhase np) {
        log.info("setNewblerPhase:" + np);
        newblerPhase = np;
    }

    /**
     * Stops listening to the event hub and stops the progress tracking, if any.
     */
    public void close() {
        eventHub.removeListener(this);
        // Stopping the watcher lets a waiting progress thread finish. The reader process is not
        // shut down by close; closeProject does that.
        if (runProgress != null) {
            runProgress.setStop();
        }
    }

    /**
     * Returns -1 until listenForProgressEvents has created a watcher. After that it returns
     * whatever RunProgress computes for the context's progress file.
     */
    public long getTimeSinceLastUpdate() {
        if (runProgress == null) {
            return -1;
        }
        long timeSince = RunProgress.getTimeSinceLastUpdate(new File(context.getProgressFilename()));
        return timeSince;
    }

    /**
     * Returns true if the project location exists.
     */
    public boolean isProjectCreated(final File projectLocation, ProjectType projectType) {
        // Only existence is tested and projectType is never consulted, so any existing file or
        // directory at that path counts as created.
        boolean created = projectLocation.exists();
        log.info(projectLocation + " created:" + created);
        return created;
    }


    public boolean isGetProjAlignDataStatus() {
        log.debug("The getProjAlignData C++ executable is " +
                  (getProjAlignDataStatus ? "active" : "inactive"));
        return getProjAlignDataStatus;
    }

    /**
     * Fires a change of ServiceProperty GetProjAlignDataStatus.
     * @param getProjAlignDataStatus
     */
    public void setGetProjAlignDataStatus(boolean getProjAlignDataStatus) {
        log.debug("Setting getProjAlignData C++ executable status to " +
                  (getProjAlignDataStatus ? "active" : "inactive"));

        // The new value goes through the changer, so the resulting GetProjAlignDataStatus event
        // carries the changer as its source.
        this.changer.change(IService.ServiceProperty.GetProjAlignDataStatus, getProjAlignDataStatus);
    }

    @Override
    public List<ServiceMessage> getMessages() {
        // The view is read-only but live, so callers still see later additions and the clear that
        // runProject performs.
        return Collections.unmodifiableList(messages);
    }

    /**
     * Fires even when the value does not change, because changeStep calls this for every counted
     * output line and setAnalysisStep(0) resets it when a run starts.
     */
    public void setAnalysisStep(int newAnalysisStep) {
        int oldAnalysisStep = analysisStep;
        analysisStep = newAnalysisStep;
        eventHub.fireChange(this.eventHub.createChange(this, ServiceProperty.AnalysisStep, oldAnalysisStep, analysisStep));
    }

    /**
     * The event carries null as its old value, so listeners only learn the new total.
     */
    public void setAnalysisStepTotal(int newAnalysisStepTotal) {
        analysisStepTotal = newAnalysisStepTotal;
        eventHub.fireChange(this.eventHub.createChange(this, ServiceProperty.AnalysisStepTotal, null, analysisStepTotal));
    }

    public void setProgressLabel(String newAnalysisStepLabel) {
        String oldAnalysisStepLabel = analysisStepLabel;
        analysisStepLabel = newAnalysisStepLabel;

        eventHub.fireChange(this.eventHub.createChange(this, ServiceProperty.AnalysisStepLabel, oldAnalysisStepLabel, analysisStepLabel));
    }

    private void setAnalysisStepLabel(String newAnalysisStepLabel) {
        setProgressLabel(newAnalysisStepLabel);
    }

    @Override
    public ProjectState getState() {
        return projState;
    }

    /**
     * Every call is logged and fired, including a transition to the state the adapter is already
     * in, with the previous state as the old value.
     */
    public void setState(ProjectState newState) {
        log.info("setState:" + newState + " old:" + projState);
        ProjectState oldState = projState;
        projState = newState;
        eventHub.fireChange(this.eventHub.createChange(this, ServiceProperty.State, oldState, projState));
    }

    /**
     * Picks the resting state after a command: PROCESSING when the context reports a running
     * analysis, READY when the project can be run, and otherwise IDLE, with an error logged.
     */
    public void updateState() {
        if (isRunning()) {
            setState(ProjectState.PROCESSING_STATE);
        } else if (isRunnable()) {
            setState(ProjectState.READY_STATE);
        } else {
            log.error("updateState - not running or runnable? set to idle?");
            setState(ProjectState.IDLE_STATE);
        }
    }

    /**
     * Removes read data from the project with a {@link com.melsato.assembly.service.command.RemoveRun}
     * command. Updates the state on success; otherwise adds a fault message and sets
     * ProjectState.ERROR_RECOVERY_STATE.
     */
    public boolean removeReadData(final List<ReadDataFromService> removedReadData) {
        File projectLocation = getProjectLocation();

        String ksum = "removeRun";
        String kdetail = "removing read files from project: " + projectLocation;
        this.addMessage(ServiceMessage.Level.Info, ksum, kdetail);

        boolean runRemoved;
        // RemoveRun receives the whole list and runs as a single command, unlike changeReadData,
        // which runs one command per entry.
        final ICommand removeRunCommand = new RemoveRun(projectLocation, removedReadData, getContext());
        runRemoved = removeRunCommand.execute();
        if (runRemoved) {
            // On success the state is derived by updateState, so a project that is still running
            // stays PROCESSING.
            updateState();
        } else {
            final String sum = "removeRun error";
            final String detail = removeRunCommand.getErrorMessage();

            this.addMessage(ServiceMessage.Level.Fault, sum, detail);
            setState(ProjectState.ERROR_RECOVERY_STATE);
        }

        return runRemoved;
    }

    /**
     * Changes each read data entry with a {@link com.melsato.assembly.service.command.ChangeRun}
     * command. Updates the state after each success; on the first error adds a fault message,
     * sets the error recovery state and returns false.
     */
    public boolean changeReadData(final List<ReadDataFromService> changedReadData) {
        File projectLocation = getProjectLocation();

        String kSum = "changeRun";
        String kDetail = "changing read files in project: " + projectLocation;
        this.addMessage(ServiceMessage.Level.Info, kSum, kDetail);

        // An empty list only posts the info message and returns true. On the first failure the
        // method returns at once, leaves earlier entries changed and skips the remaining ones.
        for (ReadDataFromService readData : changedReadData) {
            final ICommand changeRunCommand = new ChangeRun(projectLocation, readData, getContext());
            boolean runChanged = changeRunCommand.execute();

            if (runChanged) {
                updateState();
            } else {
                final String sum = "changeRun error";
                log.error(sum);
                final String detail = changeRunCommand.getErrorMessage();

                this.addMessage(ServiceMessage.Level.Fault, sum, detail);
                setState(ProjectState.ERROR_RECOVERY_STATE);
                return false;
            }
        }

        return true;
    }

    /**
     * Opens the project at the given location if it contains the project subdirectory
     * with the project XML file. Updates the state on success, otherwise sets the
     * error recovery state.
     */
    public boolean openProject(final File projectLocation) {
        final ProjectType projectType = getProjectType();
        log.debug("trying to open project:" + projectLocation);

        // test for existence of the project subdir with the project xml
        boolean isProjectFolder = false;
        // listFiles returns null when the location is not a readable directory; the method then
        // returns false without changing the state.
        File[] directoryListing = projectLocation.listFiles();
        if (directoryListing == null) {
            return false;
        }

        for (File file : directoryListing) {
            // The test is a substring match on the whole absolute path combined with isDirectory,
            // and the inner test also uses contains, matching entries such as a backup of the XML
            // file as well.
            if (file.getAbsolutePath().contains(getProjectSubdir()) && file.isDirectory()) {
                // get the directories within
                File[] mapDirectoryListing = file.listFiles();
                for (File files : mapDirectoryListing) {
                    if (files.getAbsolutePath().contains(getProjectXMLFilename())) {
                        isProjectFolder = true;
                        break;
                    }
                }
                // The inner break only leaves the file loop, so this second break is needed to
                // stop scanning the other top-level entries.
                if (isProjectFolder) break;
            }
        }

        boolean ok = false;
        boolean newblerOnlyMode = false;
        boolean readProjectXMLfile = true;  // fill model from projXML
        if (isProjectFolder) {
            try {
                // Any exception is logged and leaves ok false, which leads to the error recovery
                // state below.
                ok = getContext().setProject(projectLocation, projectType, readProjectXMLfile, newblerOnlyMode);
            } catch (Exception e) {
                log.error(e, e);
            }

            if (ok) {
                log.info("opened project:" + projectLocation);
                updateState();  // transitions from IDLE state
                log.debug("opened project:" + projectLocation);

                // for multiplex mode
                if (context.isMultiplexMode()) {
                    // A second Context is loaded from the same XML and kept as the baseline;
                    // runProject compares the current settings against it to list multiplex
                    // changes.
                    log.info("save initial context for multiplex - XML");
                    initContext = new Context(getProjectType(), eventHub);
                    initContext.setProject(projectLocation, projectType, readProjectXMLfile, newblerOnlyMode);
                }
            } else {
                log.error("Did not open project:" + projectLocation);
                this.setState(ProjectState.ERROR_RECOVERY_STATE);
            }
            return ok;
        }
        // When the subdirectory or the XML file is missing, the method returns false and the state
        // is left untouched.
        return false;
    }

    @Override
    public boolean closeProject() {
        // Only the reader process is shut down. The context, the messages and the hub registration
        // stay in place, and the result is always true.
        stopContigAlignFlowgramThread();
        return true;
    }

    public Iterator<String> getResultFilenames() {
        List<String> resultFilenames = new ArrayList<String>(50);
        File directory = new File(getContext().getProjectLocation(), getProjectSubdir());

        // Keeps names with an extension, except XML files
        String dirText = directory.getPath();
        log.debug("results dir:" + dirText);
        if (directory.exists() && directory.isDirectory()) {
            String[] files = directory.list();
            for (String fileName : files) {
                // The dot must come after the first character, so names without a dot and names
                // that start with a dot are dropped. For example, "contigs.fna" is kept, while
                // ".EditMetadata" and "project.xml" are not.
                if (fileName.indexOf('.') > 0 && !fileName.endsWith("xml")) {
                    resultFilenames.add(dirText + File.separator + fileName);
                }
            }
        }
        return resultFilenames.iterator();
    }

    /**
     * Updates the read data from the project XML file.
     */
    @Override
    public void updateReadDataFromProjectXML() {
        // Failures are only logged, so callers get no signal that the read list was not refreshed.
        try {
            getContext().updateReadDataFromXML();
        } catch (ServiceException e) {
            log.error(e.getMessage(), e);
        }
    }

    public boolean isRunning() {
        boolean running = getContext().isRunning();
        log.info("isRunning:" + running);
        return running;
    }

    /**
     * Starts a progress thread and returns at once. The thread blocks until RunProgress reports
     * that the run has ended. On Completed it restarts the reader so that result queries see the
     * new output, then sets READY or ERROR_RECOVERY, fires a Results change, and in multiplex mode
     * refreshes the baseline context.
     */
    public void listenForProgressEvents(final boolean waitForInitialChange) {
        log.info("start listen for progress events ----- waitForInitialChange:" + waitForInitialChange);
        log.info(" current state:" + getState());

        // Leaving error recovery first lets the coming run report its own outcome instead of
        // inheriting the old failure.
        if (getState() == ProjectState.ERROR_RECOVERY_STATE) {
            setState(ProjectState.READY_STATE);
        }

        final File progressFile = new File(getContext().getProgressFilename());
        // Read on the caller's thread before the progress thread starts, so RunProgress gets the
        // file length as it was when listening was requested.
        final long progressFileStartingSize = progressFile.length();

        final ServiceAdapter thisServiceAdaptor = this;
        Thread t = new Thread(new Runnable() {
            public void run() {
                // Runs on the new thread: the shared watcher is stopped and then replaced, so only
                // the newest watcher keeps reporting.
                if (runProgress != null) {
                    runProgress.setStop();
                }
                runProgress = new RunProgress(progressFile, progressFileStartingSize, eventHub, thisServiceAdaptor, context.getProjectType());
                // Blocks this thread until RunProgress returns a final ProgressState;
                // waitForInitialChange is passed straight through.
                RunProgress.ProgressState pState = runProgress.waitTillNotRunning(waitForInitialChange);
                log.info(" done waiting state:" + pState);
                if (pState == RunProgress.ProgressState.Completed) {
                    // For runs started from the GUI, the progress file can report completion while
                    // RunProject is still returning. The loop polls the flag once per second, up
                    // to 300000 ms, before touching the reader.
                    if (isProjectRunningFromGUI()) {
                        log.info("listenForProgressEvents -- pre-wait");
                        // wait up to 5 minutes for the GUI-based analysis to really shutdown
                        long waitForShutdown = 300000; // msec
                        long startTime = System.currentTimeMillis();
                        long endTime = startTime + waitForShutdown;
                        long currentTime = System.currentTimeMillis();
                        while (isRunProjectRunning() && (currentTime < endTime)) {
                            log.info("Waiting for GUI-based analysis to really shutdown...");
                            try {
                                Thread.sleep(1000);
                            }
                            catch (InterruptedException ie) {
                                log.warn(ie.getMessage(), ie);
                            }
                            currentTime = System.currentTimeMillis();
                        }

                        if (isRunProjectRunning()) {
                            log.error("GUI-based analysis still not shutdown despite waiting " + (waitForShutdown / 1000) + " seconds");
                        }
                        else {
                            log.info("GUI-based analysis process took " + (currentTime - startTime) + " msec to shutdown after reported end of analysis");
                        }

                        // The lock keeps any query from using the reader while it is shut down and
                        // replaced; 5 attempts with 500 ms pauses take at most about 2 s.
                        synchronized (contigAlignFlowgramSync) {
                            restartContigAlignFlowgramThread(5); // try 5 times
                        }
                    } else {
                        log.error("GUI did not start but completed state:" + getState() + " pState:" + pState);
                        synchronized (contigAlignFlowgramSync) {
                            // Runs not started from this GUI get 50 attempts; 49 pauses of 500 ms
                            // allow about 24.5 s for the back end to release the project.
                            restartContigAlignFlowgramThread(50); // try 50 times
                        }
                    }
                }
                // Every outcome other than Error and Unknown gives READY; Error and Unknown give
                // ERROR_RECOVERY_STATE.
                setState((pState != RunProgress.ProgressState.Error && pState != RunProgress.ProgressState.Unknown) ? ProjectState.READY_STATE : ProjectState.ERROR_RECOVERY_STATE);

                // The constant string is the only payload of this Results change, which is sent
                // after the state has been set.
                eventHub.fireChange(eventHub.createChange(thisServiceAdaptor, ServiceProperty.Results, null, "getNewResults"));

                // initContext is built by openProject for multiplex projects or by createProject;
                // refreshing it makes the next runProject compare against the settings that were
                // just run.
                if (isMultiplexMode()) {
                    log.info("multiplexmode -  update context");
                    initContext.updateFromProjectXML();
                }
            }
        }, "ServiceAdapterProgress-" + serviceAdapterProgressId++);
        t.start();
    }

    public int getAnalysisStep() {
        return analysisStep;
    }

    public int getAnalysisStepTotal() {
        return analysisStepTotal;
    }

    public String getAnalysisStepLabel() {
        return analysisStepLabel;
    }

    /**
     * Two attempts are the default used when sendCmd finds that a send has failed.
     */
    private void restartContigAlignFlowgramThread() {
        restartContigAlignFlowgramThread(2);
    }

    private void restartContigAlignFlowgramThread(int numRetries) {
        // The project location is always taken from the context, so the reader is restarted on the
        // current project.
        startContigAlignFlowgramThread(getContext().getProjectLocation(), numRetries);
    }

    @Override
    public boolean createProject(final File location, ProjectType projectType) {
        final boolean cdna = false; // default - not cDNA
        final boolean multi = false; // default - not Multiplex
        return createProject(location, projectType, cdna, multi);
    }

    @Override
    public boolean createProject(final File location, ProjectType projectType, boolean cdna) {
        final boolean multi = false; // default - not Multiplex
        return createProject(location, projectType, cdna, multi);
    }

    @Override
    public boolean createProject(final File location, ProjectType projectType, boolean cdna, boolean multi) {
        // The cdna and multi flags go only to CreateProject; the shorter overloads fix both to
        // false or fix only multi to false.
        final ICommand command = new CreateProject(projectType, cdna, multi, location, getContext());

        boolean projectCreated = command.execute();
        if (projectCreated) {
            log.info("Create project completed:" + location);
            String message = "Project saved successfully.";
            this.addMessage(ServiceMessage.Level.Info, message, message);
            // Resets step and total so that no progress from a previous project remains shown.
            setAnalysisStep(0);
            setAnalysisStepTotal(0);
            log.debug("createProject - done - current state:" + getState());
            log.debug("save initial context - XML");
            // Unlike openProject, the baseline is built for every new project, with the XML not
            // read by setProject but filled afterwards by updateFromProjectXML.
            initContext = new Context(getProjectType(), eventHub);
            boolean readProjectXMLfile = false;
            boolean newblerOnlyMode = false;
            initContext.setProject(location, projectType, readProjectXMLfile, newblerOnlyMode);
            initContext.updateFromProjectXML();
        } else {
            log.error("Create project execute error:" + location);
            final String sum = "Create project error";
            final String detail = command.getErrorMessage();
            this.addMessage(ServiceMessage.Level.Fault, sum, detail);
            this.setState(ProjectState.ERROR_RECOVERY_STATE);
        }

        return projectCreated;
    }

    @Override
    public FlowgramData loadFlowgram(ProjectType projectType, final File projectPath, final String contigName, final String accno) {
        // A running project only adds a fault message and a log line; the GetFlowgram command
        // still runs afterwards.
        if (this.isRunning()) {
            final String sum = "GetFlowgram error";
            final String detail = "Cannot retrieve flowgram for " + accno + " while project is running";
            this.addMessage(ServiceMessage.Level.Fault, sum, detail);
            log.error(sum + ". " + detail + ": " + projectPath);
        }
        // Loaded through a GetFlowgram command with the given type and path rather than through
        // the reader process, so this does not take contigAlignFlowgramSync.
        final GetFlowgram command = new GetFlowgram(projectType, projectPath, contigName, accno);

        boolean flowgramLoaded = command.execute();
        if (flowgramLoaded) {
            log.info("Flowgram loaded:" + accno);
        } else {
            log.error("GetFlowgram execute error:" + projectPath);
            final String sum = "GetFlowgram error";
            final String detail = command.getErrorMessage();
            this.addMessage(ServiceMessage.Level.Fault, sum, detail);
        }

        // The command's flowgram is returned whether or not execute succeeded, so after a failure
        // callers get whatever the command holds.
        return command.getFlowgram();
    }

    /**
     * Gets the short project name of the current project.  For example, if the project
     * was located at <code>./TestData/projectDirectory/myProject</code>, this method
     * should return <code>myProject</code>.
     *
     * @return The short name of the current project.
     */
    public String getProjectName() {
        File projectLocation = getContext().getProjectLocation();
        return projectLocation.getName();
    }

    /**
     * Get the directory location of the current project.
     *
     * @return The {@link File} location of the currently loaded project.
     */
    public File getProjectLocation() {
        return getContext().getProjectLocation();
    }

    public boolean isRunnable() {
        return getContext().isRunnable();
    }

    public Iterator<ReadDataFromService> getReadFiles() {
        return getContext().getReadData().iterator();
    }

    /**
     * An empty list returns true without changing the state. Otherwise every entry is tried even
     * after a failure, and the result is false if any addRead failed.
     */
    public boolean addReadData(final List<ReadDataToService> readDataFiles) {
        log.debug("addReadData size:" + readDataFiles.size());
        if (readDataFiles.isEmpty()) {
            log.info("addReadData - no files?");
            return true;
        }
        // The state stays ADDRUN_PROCESSING unless some addRead succeeds and calls updateState;
        // skipped or failed entries leave it as is.
        this.setState(ProjectState.ADDRUN_PROCESSING_STATE);

        boolean rv = true;
        for (ReadDataToService readData : readDataFiles) {
            log.debug("addReadData pers:" + readData.getPairedEndStatus() + ":" + readData.getFile().getName());

            final String fname = readData.getFile().getName();
            if (fname.endsWith("wells")) {
                continue; // drop wells file from addReadData list
            }

            boolean add = addRead(readData);
            if (!add) {
                log.error("addRead error:" + readData.getFile().getName());
                rv = false;
            }
        }
        return rv;
    }

    // used internally
    private boolean addRead(final ReadDataToService rd) {
        final ProjectType projectType = getProjectType();
        File projectLocation = getProjectLocation();

        String ksum = "addRun";
        String kdetail = "adding read files to " + projectType + " project: " + projectLocation;
        this.addMessage(ServiceMessage.Level.Info, ksum, kdetail);

        boolean runAdded;
        final AddRun addRunCommand = new AddRun(projectType, projectLocation, rd, getContext(), eventHub);
        // An empty string and null both mean that no MID configuration is set on the command.
        if (midConfigFile != null && midConfigFile.isEmpty() == false) {
            addRunCommand.setMidConfigFile(midConfigFile);
        }
        runAdded = addRunCommand.execute();
        boolean rv = true;
        if (runAdded) {
            updateState();
        } else {
            ICommand.CommandError error = addRunCommand.getError();
            // Invalid input becomes a warning and counts as success, so the batch result stays
            // true, but updateState is not called for this entry.
            if (error == ICommand.CommandError.Invalid)
            {
                final String sum = "addRun warning";
                final String detail = addRunCommand.getErrorMessage();

                this.addMessage(ServiceMessage.Level.Warning, sum, detail);
                return true;
            } else {
                final String sum = "addRun error";
                final String detail = addRunCommand.getErrorMessage();

                this.addMessage(ServiceMessage.Level.Fault, sum, detail);
                log.error("addReadData error:" + detail);
                rv = false;

                // Only the most recent failing entry is kept. Marking the caller's own object lets
                // the GUI show the error text beside that read.
                errorRead = rd;
                errorRead.setError(true);
                errorRead.setErrorDescription(detail);
            }
        }

        return rv;
    }

    public void addMessage(final ServiceMessage.Level level, final String summary, final String detail) {
        final ServiceMessage message = new ServiceMessage(level, summary, detail);
        this.addMessage(message);
    }

    public void addMessage(final ServiceMessage message) {
        // Fired with index -1 rather than the message's position in the list.
        int index = -1;
        messages.add(message);
        eventHub.fireAddition(eventHub.createAddition(this, message, ServiceProperty.Message, index));
    }

    public boolean isProjectRunningFromGUI() {
        return isProjectRunningFromGUI;
    }

    public void setProjectRunningFromGUI(boolean isRunning) {
        log.info("setProjectRunningFromGUI --- running:" + isRunning);
        isProjectRunningFromGUI = isRunning;
    }

    /**
     * Set true only around RunProject in runProject and cleared in its finally block; the progress
     * thread polls it with isRunProjectRunning.
     */
    private void setRunProjectRunning(boolean isRunning) {
        log.info("setRunProjectRunning --- running:" + isRunning);
        isRunProjectRunning = isRunning;
    }

    private boolean isRunProjectRunning() {
        return isRunProjectRunning;
    }

    @Override
    public void saveProject() {
        log.info(" --------------- saveProject ----------------");

        if (isMultiplexMode()) {
            log.info("saveProject - addSample");
            File projectLocation = getProjectLocation();

            String tsvFile = "clear"; // clear the sample list first
            AddSample addSample = new AddSample(tsvFile, projectLocation);
            addSample.execute();

            // The clear must run first so that the sample list ends up holding only what the
            // hidden temp TSV in the project folder contains.
            tsvFile = projectLocation.getAbsolutePath() + File.separator + ".sampleTemp.tsv";
            addSample = new AddSample(tsvFile, projectLocation);
            addSample.execute();
        } else {
            log.debug("saveProject - not multiplex - do nothing");
        }
    }

    /**
     * Runs RunProject on the calling thread, configured from the context's options, and blocks
     * until it returns. On failure or on any Throwable it stops the progress watcher and fires a
     * ProjectCommandStatus error event; the result says whether execute succeeded.
     */
    public boolean runProject() {
        log.info(" --------------- runProject ----------------");
        messages.clear();

        // check for changes
        List<String> changes = null;
        if (isMultiplexMode()) {
            log.info("runProject - multiplexe");
            // The multiplex counters restart for each run, so "Running sample" number 1 sets the
            // step total again.
            started = 0;
            succeeded = 0;

            // The current context is reloaded from the XML first, so compareToInitial sees the
            // saved settings against the baseline kept by openProject or createProject.
            getContext().updateFromProjectXML();
            changes = MultiplexProjectModel.compareToInitial(initContext, getContext());
        }
        // Cleared a second time so the run starts with an empty list, whatever the multiplex
        // preparation added.
        messages.clear();

        isGetContigAlignDataErrorReported = false;
        setProjectRunningFromGUI(true); // the run was started from the GUI

        setRunProjectRunning(true);           // cleared when RunProject returns
        setAnalysisStep(0);
        // Back to Idle so that the first phase line of this run computes the work total afresh.
        setPhase(NewblerPhase.Idle);

        final ProjectType projectType = getProjectType();
        File projectLocation = getProjectLocation();

        boolean runSuccessful = false;
        RunProject runProjCommand = null;
        try {
            runProjCommand = new RunProject(projectType, projectLocation);

            if (isMultiplexMode()) {
                runProjCommand.setMultiplexMode(isMultiplexMode());
                // The explicit sample list is passed only for MreRunList; other rerun modes never
                // send sampleList.
                runProjCommand.setMultiplexReRunMode(getMultiplexReRunMode());
                if (getMultiplexReRunMode() == MultiplexReRunMode.MreRunList) {
                    runProjCommand.setMultiplexSampleList(sampleList);
                }
            } else {
                // Non-multiplex runs restart from scratch unless incremental analysis is on;
                // multiplex runs never set restart.
                runProjCommand.setRestart(!isIncrementalAnalysis());
            }

            runProjCommand.setQuickOutput(isQuickOutput());

            runProjCommand.setFullDiffs(isFullDiffs());
            runProjCommand.setUseDuplicateReads(isUseDuplicateReads());
            runProjCommand.setUseReadTips(isUseReadTips());
            runProjCommand.setOutputTrimmedReads(isOutputTrimmedReads());

            runProjCommand.setOutputScaffolds(isOutputScaffolds());

            runProjCommand.setBamMode(getBamMode());
            runProjCommand.setBamSub(isBamSub());
            if (isMultiplexMode()) {
                runProjCommand.setMultiplexBatchSize(getMultiplexBatchSize());

                if (changes != null) {
                    runProjCommand.setMultiChanges(changes);  // pass changes to RunProject command
                }
            }
            else {
                // use the finish option when graph view is enabled
                if (Project.isGraphViewEnabled()) {
                    log.info("graph view enabled - using finish option");
                    runProjCommand.setFinish(true);
                }
            }

            // PROCESSING is set right before execute, so listeners see the run as started; phase
            // lines can then move the state to more specific values.
            setState(ProjectState.PROCESSING_STATE);

            // execute blocks the calling thread until RunProject returns.
            runSuccessful = runProjCommand.execute();
            log.info(" returned from runProject with success =" + runSuccessful);
        } catch (Throwable t) {
            // Any Throwable, including one thrown while building or configuring the command, ends
            // with runSuccessful false.
            log.error("runProject: " + t.getMessage(), t);
        } finally {
            log.info("runProject - finally - runSuccess:" + runSuccessful);
            // Clearing the flag here lets a progress thread that is waiting for shutdown continue.
            setRunProjectRunning(false);  // returned from RunProject - turn flag off.
            if (runSuccessful == false) {
                if (runProgress != null) {
                    runProgress.setStop();
                }
                // Fire a status message so that the GUI may take appropriate action.
                ProjectStatusEvent pse = new ProjectStatusEvent("progress", runProjCommand.getErrorMessage(), true);
                // The event carries the command's error text with the error flag set. Because this
                // adapter is itself a hub listener, the event also reaches the
                // ProjectCommandStatus branch of receiveChange.
                eventHub.fireChange(eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, (Object) pse));
            }
        }

        return runSuccessful;
    }

    /**
     * Empty edits return false and write nothing. Otherwise the method writes an empty
     * ".EditMetadata" flag file and the "edits" file into the project subdirectory, then runs
     * RunProject in finish and edit mode on the calling thread.
     */
    public boolean editProject(String edits, boolean quickOutput) {
        log.info(" --------------- editProject:" + edits + ":---------------");

        if (edits.isEmpty()) {
            log.error("no edit text");
            return false;
        }

        boolean runSuccessful = false;
        RunProject runProjCommand = null;
        try {
            File projectLocation = getProjectLocation();
            String assDir = getProjectSubdir();
            String pDir = projectLocation.getAbsolutePath();
            String assDirStr = pDir + File.separator + assDir;
            String editFileStr = assDirStr + File.separator + "edits";
            log.info("editFile:" + editFileStr);

            // create empty edit metadata flag file
            String metaFilename = assDirStr + File.separator + ".EditMetadata";
            // Only the file's existence matters, so it is created or truncated and closed at once.
            FileWriter metafp = new FileWriter(metaFilename);
            metafp.close();

            // Ensures a trailing newline; for example, "a b" becomes "a b\n" and "a b\n" stays as
            // it is.
            if (!edits.isEmpty() && !edits.endsWith("\n")) {
                edits += "\n";
            }

            // FileWriter without the append flag replaces any earlier edits file.
            BufferedWriter fp = new BufferedWriter(new FileWriter(editFileStr));
            try {
                if (!edits.isEmpty()) {
                    fp.write(edits, 0, edits.length());
                }
            } finally {
                fp.close();
            }

            isGetContigAlignDataErrorReported = false;  // allow the alignment error to be reported again
            setProjectRunningFromGUI(true);
            setAnalysisStep(0);

            final ProjectType projectType = getProjectType();
            // Edit runs always use finish mode, whatever the graph-view setting, and take
            // quickOutput from the argument rather than from the context.
            runProjCommand = new RunProject(projectType, projectLocation);
            runProjCommand.setFinish(true);
            runProjCommand.setEdit(true, quickOutput);

            setState(ProjectState.PROCESSING_STATE);

            runSuccessful = runProjCommand.execute();
            log.info(" returned from runProject with success =" + runSuccessful);
        } catch (IOException ie) {
            // Only IOException is caught; any other exception from RunProject propagates after the
            // finally block has run.
            log.error(ie);
        } finally {
            // Unlike runProject, this clears the GUI-run flag on return, and the
            // RunProject-running flag is never set here.
            setProjectRunningFromGUI(false);

            if (runSuccessful == false) {
                if (runProgress != null) {
                    runProgress.setStop();
                }
                // Null when writing the files failed before the command was built; in that case no
                // status event is fired.
                if (runProjCommand != null) {
                    // Fire a status message so that the GUI may take appropriate action.
                    ProjectStatusEvent pse = new ProjectStatusEvent("progress", runProjCommand.getErrorMessage(), true);
                    eventHub.fireChange(eventHub.createChange(this, ProjectEventProperty.ProjectCommandStatus, null, (Object) pse));
                }
            }
        }

        return runSuccessful;
    }

    /**
     * Issues StopRun only when the context reports a running analysis and no stop is already under
     * way. The result tells whether StopRun accepted the stop, and is false in every other case.
     */
    public boolean stopRun() {
        log.info("stopRun ------ state:" + getState());
        boolean stopPermitted = false;
        if (isRunning() && getState() != ProjectState.STOPPING_STATE) {
            log.debug("stopRun --- isRunning");
            String sum = "calling " + "Stop run";
            String detail = resources.getString("run.message.newbler.stop.run.called");
            this.addMessage(ServiceMessage.Level.Info, sum, detail);

            final ProjectType projectType = getProjectType();
            File projectLocation = getProjectLocation();

            final ICommand stopRunCommand = new StopRun(projectType, projectLocation);
            // Stopping is set first: the run can end, and the progress thread set READY, before
            // stopRun returns.
            setState(ProjectState.STOPPING_STATE);
            // STOPPING is already set, so a progress thread that ends the run meanwhile can move
            // the state to READY before this returns.
            stopPermitted = stopRunCommand.execute();
            if (stopPermitted) {
                log.info("stopPermitted - returned from stopRun - in stopping state");
            } else {
                log.error(" stopRun command error");
                final String sum2 = "Stop run error";
                final String detail2 = stopRunCommand.getErrorMessage();
                this.addMessage(ServiceMessage.Level.Fault, sum2, detail2);
                // On a refused stop the watcher is stopped, so no progress thread later overwrites
                // ERROR_RECOVERY.
                if (runProgress != null) {
                    runProgress.setStop(); // disable the progress thread
                }

                // On success the state stays STOPPING until the progress thread sees the run end
                // and sets READY or ERROR_RECOVERY.
                setState(ProjectState.ERROR_RECOVERY_STATE);
            }
        } else if (getState() == ProjectState.STOPPING_STATE) {
            log.info("stopRun called - already stopping");
        } else {
            log.info("stopRun called - not running");
        }
        return stopPermitted;
    }

    /**
     * The option accessors from here on forward straight to the shared context with no checks or
     * events of their own; runProject reads several of them back when it configures RunProject.
     */
    public void setOverlapSeedStep(int overlapSeedStep) {
        context.setOverlapSeedStep(overlapSeedStep);
    }

    public int getOverlapSeedStep() {
        return context.getOverlapSeedStep();
    }

    public void setOverlapSeedLength(int overlapSeedLength) {
        context.setOverlapSeedLength(overlapSeedLength);
    }

    public int getOverlapSeedLength() {
        return context.getOverlapSeedLength();
    }

    public void setOverlapMinSeedCount(int overlapSeedCount) {
        context.setOverlapMinSeedCount(overlapSeedCount);
    }

    public int getOverlapMinSeedCount() {
        return context.getOverlapMinSeedCount();
    }

    public void setOverlapSearchStep(int overlapSearchStep) {
        context.setOverlapSearchStep(overlapSearchStep);
    }

    public int getOverlapSearchStep() {
        return context.getOverlapSearchStep();
    }

    public void setOverlapMinMatchLength(String pVal) {
        context.setOverlapMinMatchLength(pVal);
    }

    public String getOverlapMinMatchLength() {
        return context.getOverlapMinMatchLength();
    }

    public void setOverlapMinMatchIdentity(int minMatchIdentity) {
        context.setOverlapMinMatchIdentity(minMatchIdentity);
    }

    public int getOverlapMinMatchIdentity() {
        return context.getOverlapMinMatchIdentity();
    }

    public void setOverlapMatchIdentScore(int identScore) {
        context.setOverlapMatchIdentScore(identScore);
    }

    public int getOverlapMatchIdentScore() {
        return context.getOverlapMatchIdentScore();
    }

    public void setOverlapMatchDiffScore(int overlapMatchDiffScore) {
        context.setOverlapMatchDiffScore(overlapMatchDiffScore);
    }

    public int getOverlapMatchDiffScore() {
        return context.getOverlapMatchDiffScore();
    }

    public void setExpectedDepth(int expectedDepth) {
        context.setExpectedDepth(expectedDepth);
    }

    public int getExpectedDepth() {
        return context.getExpectedDepth();
    }


    public void setAssemblerBatchSize(final int assemblerBatchSize) {
        context.setAssemblerBatchSize(assemblerBatchSize);
    }

    public int getAssemblerBatchSize() {
        return context.getAssemblerBatchSize();
    }

    public void setAceMode(AceMode2 aceMode) {
        context.setAceMode(aceMode);
    }

    public AceMode2 getAceMode() {
        return context.getAceMode();
    }

    public void setAceReadMode(AceReadMode aceReadMode) {
        context.setAceReadMode(aceReadMode);
    }

    public AceReadMode getAceReadMode() {
        return context.getAceReadMode();
    }

    public void setPairAlignMode(PairAlignMode pairAlignMode) {
        context.setPairAlignMode(pairAlignMode);
    }

    public void setLargeContigThresh(int largeContigThresh) {
        context.setLargeContigThresh(largeContigThresh);
    }

    public int getLargeContigThresh() {
        return context.getLargeContigThreshold();
    }

    public void setAllContigThresh(int allContigThresh) {
        context.setAllContigThresh(allContigThresh);
    }

    public int getAllContigThresh() {
        return context.getAllContigThresh();
    }

    public void setShowSingleReadVariations(boolean showSingleReadVariations) {
        context.setShowSingleReadVariations(showSingleReadVariations);
    }

    public boolean isSingleReadVariations() {
        return context.isShowSingleReadVariations();
    }

    public void setLargeGenome(boolean largeGenome) {
        context.setLargeGenome(largeGenome);
    }

    public boolean isLargeGenome() {
        return context.isLargeGenome();
    }

    public void setNimblegenMappingMode(boolean nimblegenMappingMode) {
        context.setShowNimblegenSequenceCapture(nimblegenMappingMode);
    }

    public boolean isNimblegenMappingMode() {
        return context.isNimblegenMappingMode();
    }

    public void setAutoTrimming(boolean autoTrimming) {
        context.setAutoTrimming(autoTrimming);
    }

    public boolean isAutoTrimming() {
        return context.isAutoTrimming();
    }

    /**
     * Writes the same context value as setPairAlignMode, so either setter changes what
     * getOutputPairAlignMode returns.
     */
    public void setOutputPairAlignMode(PairAlignMode outputPairAlignMode) {
        context.setPairAlignMode(outputPairAlignMode);
    }

    public PairAlignMode getOutputPairAlignMode() {
        return context.getPairAlignMode();
    }

    /**
     * runProject reads this flag: when it is false, non-multiplex runs are started with restart
     * set.
     */
    public void setIncrementalAnalysis(boolean incrementalAnalysis) {
        context.setIncrementalAnalysis(incrementalAnalysis);
    }

    public boolean isIncrementalAnalysis() {
        return context.isIncrementalAnalysis();
    }

    public void setCdnaAnalysis(boolean cdnaAnalysis) {
        context.setCdnaMode(cdnaAnalysis);
    }

    public boolean isCdnaAnalysis() {
        return context.isCdnaMode();
    }

    public void setMultiplexMode(boolean mm) {
        context.setMultiplexMode(mm);
    }

    public boolean isMultiplexMode() {
        return context.isMultiplexMode();
    }

    public int getMultiplexBatchSize() {
        return context.getMultiplexBatchSize();
    }

    public void setMultiplexBatchSize(int bs) {
        context.setMultiplexBatchSize(bs);
    }

    public MultiplexReRunMode getMultiplexReRunMode() {
        return context.getMultiplexReRunMode();
    }

    public void setMultiplexReRunMode(MultiplexReRunMode rrm) {
        context.setMultiplexReRunMode(rrm);
    }

    // for rerunMode == list
    public void setMultiplexSampleList(List<Sample> sList) {
        // Copies the given samples, so later changes to the caller's list do not reach runProject;
        // an empty list clears the selection.
        sampleList.clear();
        sampleList.addAll(sList);
    }

    public void setQuickOutput(boolean quickOutput) {
        context.setQuickOutput(quickOutput);
    }

    public boolean isQuickOutput() {
        return context.isQuickOutput();
    }

    public void setOutputScaffolds(boolean os) {
        context.setOutputScaffolds(os);
    }

    public boolean isOutputScaffolds() {
        return context.isOutputScaffolds();
    }

    public void setBamMode(BamMode bm) {
        context.setBamMode(bm);
    }

    public BamMode getBamMode() {
        return context.getBamMode();
    }

    public void setBamSub(boolean bs) {
        context.setBamSub(bs);
    }

    public boolean isBamSub() {
        return context.isBamSub();
    }

    public void setNucleotideFreqTable(boolean pu) {
        context.setNucleotideFreqTable(pu);
    }

    public boolean isNucleotideFreqTable() {
        return context.isNucleotideFreqTable();
    }

    public void setIsotigDepthSplit(boolean isplit) {
        context.setIsotigDepthSplit(isplit);
    }

    public boolean isIsotigDepthSplit() {
        return context.isIsotigDepthSplit();
    }

    public int getMinSampleVariantFreqPct() {
        return context.getMinSampleVariantFreqPct();
    }

    public void setMinSampleVariantFreqPct(int mgtp) {
        context.setMinSampleVariantFreqPct(mgtp);
    }

    public int getMaxSampleVariantFreqPct() {
        return context.getMaxSampleVariantFreqPct();
    }

    public void setMaxSampleVariantFreqPct(int mgtp) {
        context.setMaxSampleVariantFreqPct(mgtp);
    }

    public int getScaffoldLengthThreshold() {
        return context.getScaffoldLengthThreshold();
    }

    public void setScaffoldLengthThreshold(int minLen) {
        context.setScaffoldLengthThreshold(minLen);
    }

    public void setFullDiffs(boolean fd) {
        context.setFullDiffs(fd);
    }

    public boolean isFullDiffs() {
        return context.isFullDiffs();
    }

    public void setUseDuplicateReads(boolean udr) {
        context.setUseDuplicateReads(udr);
    }

    public boolean isUseDuplicateReads() {
        return context.isUseDuplicateReads();
    }

    public void setUseReadTips(boolean urt) {
        context.setUseReadTips(urt);
    }

    public boolean isUseReadTips() {
        return context.isUseReadTips();
    }

    public void setOutputTrimmedReads(boolean otr) {
        context.setOutputTrimmedReads(otr);
    }

    public boolean isOutputTrimmedReads() {
        return context.isOutputTrimmedReads();
    }

    public String getExcludeFilterFile() {
        return context.getExcludeFilterFile();
    }

    public void setExcludeFilterFile(String f) {
        context.setExcludeFilterFile(f);
    }

    public String getIncludeFilterFile() {
        return context.getIncludeFilterFile();
    }

    public void setIncludeFilterFile(String f) {
        context.setIncludeFilterFile(f);
    }

    public int getNumCpu() {
        return context.getNumCPU();
    }

    public void setNumCpu(int numCPU) {
        context.setNumCPU(numCPU);
    }


    public int getMinReadLength() {
        return context.getMinReadLength();
    }

    public void setMinReadLength(int minReadLength) {
        context.setMinReadLength(minReadLength);
    }


    public AlignmentInfoMode getOutputAlignmentInfo() {
        return context.getAlignInfoMode();
    }

    public void setOutputAlignmentInfo(AlignmentInfoMode oai) {
        context.setAlignInfoMode(oai);
    }

    // MID config file name passed to AddRun
    public void setMidConfigFile(String mcf) {
        midConfigFile = mcf;
    }

    public void setUseSerialIO(boolean use) {
        context.setUseSerialIO(use);
    }

    public boolean getUseSerialIO() {
        return context.getUseSerialIO();
    }

    public void setSerialIOMinDisk(boolean use) {
        context.setSerialIOMinDisk(use);
    }

    public boolean getSerialIOMinDisk() {
        return context.getSerialIOMinDisk();
    }

    public void setSerialIOMemLimit(int limit) {
        context.setSerialIOMemLimit(limit);
    }

    public int getSerialIOMemLimit() {
        return context.getSerialIOMemLimit();
    }

    public void setTrimmingDatabaseFile(String file) {
        context.setVectorDatabase(file);
    }

    public String getTrimmingDatabaseFile() {
        return context.getVectorDatabase();
    }

    public void setKnownSNPdatabaseFile(String file) {
        context.setKnownSNPFile(file);
    }

    public String getKnownSNPDatabaseFile() {
        return context.getKnownSNPFile();
    }

    public void setGenomeAnnotationDatabaseFile(String file) {
        context.setAnnotationFile(file);
    }

    public String getGenomeAnnotationDatabaseFile() {
        return context.getAnnotationFile();
    }

    public void setTargetedRegionsDatabaseFile(String file) {
        context.setTargetedRegionsFile(file);
    }

    public String getTargetedRegionsDatabaseFile() {
        return context.getTargetedRegionsFile();
    }

    public void setScreeningDatabaseFile(String file) {
        context.setScreeningDatabase(file);
    }

    public String getScreeningDatabaseFile() {
        return context.getScreeningDatabase();
    }


    public void setUseMID_MultiplexFiltering(boolean useMID_MultiplexFiltering) {
        this.context.setUseMIDMultiplexFiltering(useMID_MultiplexFiltering);
    }

    public boolean isUseMID_MultiplexFiltering() {
        return this.context.isUseMIDMultiplexFiltering();
    }

    /**
     * Stored inverted as the context's no-output flag, so true here means that noOutput is false.
     */
    public boolean isOutputConsensus() {
        return !context.getNoOutput();
    }

    public void setOutputConsensus(boolean outputConsensus) {
        this.context.setNoOutput(!outputConsensus);
    }

    public void receiveAddition(AdditionEvent additionEvent) {
        // NO-OP
    }

    public void receiveMoving(MoveEvent moveEvent) {
        // NO-OP
    }

    public void receiveRemoval(RemovalEvent removalEvent) {
        // NO-OP
    }

    /**
     * Only ProjectEventProperty changes are handled. Service property changes, including the ones
     * this adapter fires, are ignored if they come back here.
     */
    public void receiveChange(ChangeEvent changeEvent) {
        if (changeEvent.getProperty() instanceof ProjectEventProperty) {
            receiveProjectPropertyChange(changeEvent);
        }
    }

    private void receiveProjectPropertyChange(ChangeEvent changeEvent) {
        ProjectEventProperty property = (ProjectEventProperty) changeEvent.getProperty();
        switch (property) {
            case ProjectStateChange:
                // Only logged; project state events do not change this adapter's own state.
                ProjectState ps = (ProjectState) changeEvent.getNewValue();
                String stateString = ps.toString();
                log.info(">>>>>>>>>>>>ChangeEvent state string = " + stateString);
                break;
            case ProjectCommandStatus:
                ProjectStatusEvent status = (ProjectStatusEvent) changeEvent.getNewValue();
                String statusMsg = status.getMessage();
                log.debug("ChangeEvent - project command status - message = " + statusMsg);
                // This is the only call into output parsing, so every progress and phase update
                // depends on command-status events reaching this listener.
                parseMessage(status.getMessages(), status.isError());
                break;
            case ProjectCommandReturnValue:
                log.info("ChangeEvent command return value");
                status = (ProjectStatusEvent) changeEvent.getNewValue();
                String statusString = status.getName();
                log.debug("ChangeEvent command return - string = " + statusString);
                statusMsg = status.getMessage();
                if (statusMsg != null) {
                    log.debug("ChangeEvent command return - message = " + statusMsg);
                }
                break;

            default:
                log.info("Unknown ChangeEvent: " + property);
                break;
        }
    }


    public void receiveReset(ResetEvent resetEvent) {
        // NO-OP
    }

    public void batchingStarted() {
        // NO-OP
    }

    public void batchingStopped() {
        // NO-OP
    }

    // called for each batch of command output lines
    private void parseMessage(final List<String> statusMessages, final boolean isError) {

        // Null or empty batches are ignored, so an event that carries only a summary message adds
        // nothing.
        if (statusMessages == null || statusMessages.isEmpty()) {
            return;
        }
        // Both branches end up calling parseAssemblyMessage on each line, which checks the
        // assembler flag again to choose phase durations.
        if (this.getContext().isAssembler()) {
            parseAssemblyMessage(statusMessages, isError);
        } else {
            parseMappingMessage(statusMessages, isError);
        }
    }

    private void parseAssemblyMessage(Iterable<String> statusMessages, boolean isError) {
        for (String line : statusMessages) {
            parseAssemblyMessage(line, isError);
        }
    }

    /**
     * The first match wins, and only Indexing must appear at the start of the line; the others may
     * appear anywhere. If a line held the text of two phases, the one tested earlier would be
     * chosen. Lines that match no phase return null.
     */
    private static NewblerPhase checkPhaseChange(final String msg) {
        NewblerPhase next = null;
        if (msg.startsWith(NewblerPhase.Indexing.getPhaseMessage())) {
            next = NewblerPhase.Indexing;
        } else if (msg.contains(NewblerPhase.SetupLongOverlapDetection.getPhaseMessage())) {
            next = NewblerPhase.SetupLongOverlapDetection;
        } else if (msg.contains(NewblerPhase.ComputeLongOverlapAlignment.getPhaseMessage())) {
            next = NewblerPhase.ComputeLongOverlapAlignment;
        } else if (msg.contains(NewblerPhase.SetupOverlapDetection.getPhaseMessage())) {
            next = NewblerPhase.SetupOverlapDetection;
        } else if (msg.contains(NewblerPhase.ComputeAlignment.getPhaseMessage())) {
            next = NewblerPhase.ComputeAlignment;
        } else if (msg.contains(NewblerPhase.Detangling.getPhaseMessage())) {
            next = NewblerPhase.Detangling;
        } else if (msg.contains(NewblerPhase.SettingUpShortReadAlignmentDetection.getPhaseMessage())) {
            next = NewblerPhase.SettingUpShortReadAlignmentDetection;
        } else if (msg.contains(NewblerPhase.MappingShortReadsToConsensi.getPhaseMessage())) {
            next = NewblerPhase.MappingShortReadsToConsensi;
        } else if (msg.contains(NewblerPhase.AddingMappedShortReads.getPhaseMessage())) {
            next = NewblerPhase.AddingMappedShortReads;
        } else if (msg.contains(NewblerPhase.ComputeSignals.getPhaseMessage())) {
            next = NewblerPhase.ComputeSignals;
        } else if (msg.contains(NewblerPhase.GenerateOutput.getPhaseMessage())) {
            next = NewblerPhase.GenerateOutput;
        } else if (msg.contains(NewblerPhase.MappingReads.getPhaseMessage())) {
            next = NewblerPhase.MappingReads;
        }

        return next;
    }

    // returns true if the analysis step should be updated
    private boolean processMsg(String statusMsgHead, final boolean isError) {
        log.debug("processMsg phase:" + newblerPhase + " smh:" + statusMsgHead);

        final String summary = "command status";
        final ServiceMessage.Level messageLevel = isError ? ServiceMessage.Level.Fault : ServiceMessage.Level.Info;
        boolean changeStep = true;

        if (newblerPhase == NewblerPhase.Idle) {
            // While Idle, an empty line is dropped without a message; outside Idle the final else
            // branch also ignores it.
            if (statusMsgHead.isEmpty()) {
                return false;
            }

            if (isError) {
                log.error(" idle - error - addMessage:" + statusMsgHead);
                this.addMessage(messageLevel, summary, statusMsgHead);
            }
            // While Idle, lines with "The value of" or " of " are dropped, but an error line
            // reaching this point has already been posted in full above.
            if (statusMsgHead.contains("The value of"))
            {
                log.debug("processMsg - idle drop - np:" + newblerPhase + " smh:" + statusMsgHead);
                return false;
            } else if (statusMsgHead.contains(" of ")) {
                log.debug("processMsg - idle drop - np:" + newblerPhase + " smh:" + statusMsgHead);
                return false;
            }

            // aindex > 0 means that "Assembly" follows some leading text, and only the text from
            // "Assembly" on is posted; for example, "xyAssembly computation starting" becomes
            // "Assembly computation starting". A line that starts with it falls through below.
            int aindex = statusMsgHead.indexOf("Assembly");
            if (aindex > 0) {
                log.info("idle - messed up start msg:" + statusMsgHead);
                this.addMessage(messageLevel, summary, statusMsgHead.substring(aindex));
                return false;
            }

            // As with Assembly, but the line must also contain "computation starting at" before
            // its leading text is cut off.
            int mindex = statusMsgHead.indexOf("Mapping");
            if (mindex > 0 && statusMsgHead.contains("computation starting at")) {
                log.info("idle - messed up start msg:" + statusMsgHead);
                this.addMessage(messageLevel, summary, statusMsgHead.substring(mindex));
                return false;
            }

            // Error lines were posted above, so only non-error lines are added here, which keeps
            // Idle errors from appearing twice.
            if (!isError) {
                log.debug("idle - addMessage");
                this.addMessage(messageLevel, summary, statusMsgHead);
            }
            return false;
        }


        // Reset for every line, so a line that returns true without setting ratio moves the step
        // to cumulativeStep, or to 1 during Indexing.
        ratio = 0;

        // The prefix is cut off by length; for example, "No response: x" posts " x". The method
        // then returns true with ratio 0.
        if ((statusMsgHead.startsWith("No response:"))) {
            log.info("no response msg:" + statusMsgHead);
            // strip the prefix
            String msg = statusMsgHead.substring("No response:".length());
            this.addMessage(messageLevel, summary, msg);
        } else if (statusMsgHead.contains("Error")) {
            // The line is posted at the level chosen from isError, and true is returned with ratio
            // 0, which sets the step to the phase's starting step.
            log.error("Not idle error message:" + statusMsgHead);
            this.addMessage(messageLevel, summary, statusMsgHead);
        } else if (statusMsgHead.contains("Level") || statusMsgHead.contains("Phase")) {
            // Detangle level/phase progress
            log.debug("Detangle message:" + statusMsgHead);
            // levelIndex was reset to 0 by the phase line, so the first detangle line gives 1 and
            // a ratio of 1/41.
            levelIndex++;
            // The 41st line gives ratio 1; from the 42nd line on, ratio stays at its reset value
            // 0.
            if (levelIndex >= 0 && levelIndex <= NUM_LEVELS) {
                ratio = levelIndex / NUM_LEVELS;
            }
        } else if (statusMsgHead.contains(" of ")) {
            log.debug("of message:" + statusMsgHead);

            // regular progress: "-> n of m"
            String sMsg = statusMsgHead;
            // Expects "-> n of m" text.
            nIndex = sMsg.indexOf("->");
            // indexOf("of") finds the first "of" even inside a word, so it must come after "->"
            // for the line to be parsed as a count.
            int ofIndex = sMsg.indexOf("of");

            if (nIndex >= 0 && ofIndex > nIndex) {
                // Text from "..." or from the first comma onward is cut off; for example, "-> 120
                // of 500, 3 done" becomes "-> 120 of 500".
                int dotIndex = sMsg.indexOf("...");
                if (dotIndex > 0) {
                    sMsg = sMsg.substring(0, dotIndex); // substring to last n of m
                } else if (sMsg.indexOf(',') > 0) {
                    int commaIndex = sMsg.indexOf(',');
                    sMsg = sMsg.substring(0, commaIndex); // substring to last n of m
                }

                // check count past of
                String tmStr = sMsg.substring(ofIndex + 2).trim();
                // When a space follows the total, everything after it is cut off. For example, "->
                // 5 of 20 reads" gives ofIndex 5 and ws 2, so the substring ends at 10 and leaves
                // "-> 5 of 20".
                int ws = tmStr.indexOf(' ');
                if (ws > 0) {
                    sMsg = sMsg.substring(0, (ofIndex + 2 + ws + 1));
                    log.debug("clipped sMsg:" + sMsg + ":");
                }
                // Any 'M' after the first character drops the line with no message; for example,
                // "-> 3 of 12M" returns false.
                if (sMsg.indexOf('M') > 0) {
                    // drop message
                    log.debug("not idle - drop:" + sMsg + ":");
                    return false;
                }

                try {
                    // n is the text between "->" and "of", and m is the text after "of". For
                    // example, in "-> 120 of 500" n is 120 and m is 500.
                    String nStr = sMsg.substring(nIndex + 2, ofIndex).trim();
                    float nVal = Float.parseFloat(nStr);

                    String mStr = sMsg.substring(ofIndex + 2).trim();
                    float mVal = Float.parseFloat(mStr);

                    // A zero total counts as finished (ratio 1) and posts an Info message, and n
                    // equal to m also posts Info; anything else posts an Increment message. For
                    // example, 120 of 500 gives ratio 0.24 and an Increment.
                    ratio = MathUtilities.equivalent(mVal, 0.0f) ? 1 : nVal / mVal;
                    if (MathUtilities.equivalent(mVal, 0)) {
                        this.addMessage(ServiceMessage.Level.Info, summary, statusMsgHead);
                    } else if (MathUtilities.equivalent(nVal, mVal)) {
                        // received last line of phase
                        this.addMessage(ServiceMessage.Level.Info, summary, statusMsgHead);
                    } else {
                        this.addMessage(ServiceMessage.Level.Increment, summary, statusMsgHead);
                    }
                } catch (NumberFormatException ex) {
                    // Counts that cannot be parsed post the line at the normal level and still
                    // return true, with ratio 0.
                    log.error("processMsg:" + sMsg + " ex:" + ex.getMessage(), ex);
                    this.addMessage(messageLevel, summary, statusMsgHead);
                }
            } else if (!statusMsgHead.contains("The value of")) {
                log.error("processMsg - not really a -> x of y:" + statusMsgHead);
            }
        } else if (statusMsgHead.contains("computation succeeded")) {
            // Success ends the phase. Idle makes later lines plain messages and lets the next
            // phase line start a new total; ratio 1 is set, but changeStep does not run for this
            // line.
            setPhase(NewblerPhase.Idle);
            changeStep = false;
            ratio = 1;
            this.addMessage(messageLevel, summary, statusMsgHead);
        } else if (statusMsgHead.trim().matches("\\-\\>\\s+\\d+$")) {
            // "-> n" without "of"
            log.debug("not idle matches ->:" + statusMsgHead);
            // Matches a line that holds only "->" and a number, such as "-> 42". It is posted as
            // an Increment message, and ratio 0 moves the step to the phase start.
            this.addMessage(ServiceMessage.Level.Increment, summary, statusMsgHead);
        } else {
            // Lines that reach this branch never move the step; at most they become messages.
            changeStep = false;
            if (statusMsgHead.contains("The value"))
            {
                log.info("not idle else drop :" + statusMsgHead);
                return false;
            } else if (statusMsgHead.trim().length() > 1) {
                // Lines of one character or less after trimming are ignored silently, and a bare
                // "->" is dropped below.
                log.info("processMsg - not idle addMsg:" + statusMsgHead + ":");
                if (statusMsgHead.trim().equals("->")) {
                    log.info("not idle - drop - no infomation:" + statusMsgHead + ":");
                    return false;
                }

                // A line that starts with a space gets the bare summary; otherwise the line is
                // appended after two spaces, so it shows in both summary and detail.
                String text = statusMsgHead.charAt(0) == ' ' ? summary : (summary + "  " + statusMsgHead);
                this.addMessage(messageLevel, text, statusMsgHead);
            }
        }


        return changeStep;
    }

    /**
     * Turns ratio into a step. Indexing uses ratio times duration from 0 with a minimum of 1; for
     * example, duration 20 and ratio 0.5 give 10. The other phases add to cumulativeStep; for
     * example, base 30, duration 40 and ratio 0.25 give 40. Idle and other unlisted phases log an
     * error and set step 0.
     */
    private void changeStep(final NewblerPhaseType npType) {
        int step = 0;
        final int duration = newblerPhase.getDuration(npType);

        // newblerPhase is read here, not passed in, so this must follow the phase update made by
        // parseAssemblyMessage.
        switch (newblerPhase) {
            case Indexing:
                step = (int) (ratio * duration);
                if (step == 0) {
                    step = 1; // at least one
                }
                break;

            case SetupLongOverlapDetection:
            case ComputeLongOverlapAlignment:
            case SetupOverlapDetection:
            case ComputeAlignment:
            case Detangling:
            case SettingUpShortReadAlignmentDetection:
            case AddingMappedShortReads:
            case MappingShortReadsToConsensi:
            case ComputeSignals:
            case GenerateOutput:
            case MappingReads:
                step = cumulativeStep + (int) (ratio * duration);
                break;
            default:
                log.error("error: unknown newbler phase:" + newblerPhase);
        }

        log.debug("step:" + step + " cumStep:" + cumulativeStep + " ratio:" + ratio);
        setAnalysisStep(step);
    }

    /**
     * Maps each phase to its display state. ComputeSignals, Idle and any other unlisted phase keep
     * the current state.
     */
    private ProjectState getStateForPhase(final NewblerPhase np) {
        final ProjectState state = getState(); // default to current

        if (np == NewblerPhase.Indexing) {
            return ProjectState.INDEXING_READS_STATE;
        }
        if (np == NewblerPhase.SetupLongOverlapDetection) {
            return ProjectState.SETTING_UP_LONG_OVERLAP_DETECTION_STATE;
        }
        if (np == NewblerPhase.ComputeLongOverlapAlignment) {
            return ProjectState.COMPUTING_LONG_OVERLAP_ALIGNMENTS_STATE;
        }
        if (np == NewblerPhase.SetupOverlapDetection) {
            return ProjectState.SETTING_UP_OVERLAP_DETECTION_STATE;
        }
        if (np == NewblerPhase.ComputeAlignment) {
            return ProjectState.COMPUTING_ALIGNMENTS_STATE;
        }
        if (np == NewblerPhase.Detangling) {
            return ProjectState.DETANGLING_ALIGNMENTS_STATE;
        }

        if (np == NewblerPhase.AddingMappedShortReads) {
            return ProjectState.ADDING_MAPPED_SHORT_READS_TO_ALIGNMENT_STATE;
        }
        if (np == NewblerPhase.GenerateOutput) {
            return ProjectState.GENERATING_OUTPUT_STATE;
        }

        if (np == NewblerPhase.MappingReads) {
            return ProjectState.MAPPING_READS_STATE;
        }
        if (np == NewblerPhase.MappingShortReadsToConsensi) {
            return ProjectState.MAPPING_SHORT_READS_TO_CONSENSI_STATE;
        }
        if (np == NewblerPhase.SettingUpShortReadAlignmentDetection) {
            return ProjectState.SETTING_UP_SHORT_READ_ALIGNMENT_DETECTION_STATE;
        }

        return state;
    }

    /**
     * Tests run in order: "Created", "Running sample", "starting", "Finished sample" and "Error".
     * A line matching none of them becomes the label and a message, unless it contains "The value
     * of" or "Non-zero" or is empty.
     */
    private void parseMultiplexMessage(final String msg, final boolean isError) {
        log.debug("parseMM msg:" + msg);

        final String summary = "multiplex status";
        final ServiceMessage.Level messageLevel = isError ? ServiceMessage.Level.Fault : ServiceMessage.Level.Info;

        // "Created" lines are only posted; they touch neither step nor label.
        if (msg.contains("Created")) {
            log.info("parseMM msg:" + msg);
            this.addMessage(messageLevel, summary, msg);
        } else if (msg.contains("Running sample")) {
            started++;

            // The total is the size of sampleList as last set by setMultiplexSampleList, whatever
            // the rerun mode, and is 0 when no list was set.
            if (started == 1) {
                int total = sampleList.size(); // for use by max step
                setAnalysisStepTotal(total);
            }

            log.info("parseMM msg:" + msg);
            this.addMessage(messageLevel, summary, msg);
            setAnalysisStepLabel(msg);
        } else if (msg.contains("starting")) {
            // Sets step 1 so that progress shows movement before any sample has finished.
            int total = sampleList.size(); // for use by max step
            setAnalysisStepTotal(total);
            setAnalysisStep(1); // show progress has started

            this.addMessage(messageLevel, summary, msg);
            setAnalysisStepLabel(msg);
        } else if (msg.contains("Finished sample")) {
            log.info("parseMM msg:" + msg);
            this.addMessage(messageLevel, summary, msg);
            setAnalysisStepLabel(msg);

            // The count of finished samples becomes the step; for example, the 3rd finish with 10
            // samples gives step 3 of 10. Reaching the total is only logged.
            succeeded++;
            setAnalysisStep(succeeded);
            if (succeeded >= sampleList.size()) {
                log.info("parseMM - all samples done");
            }
        }
        else if (msg.contains("Error")) {
            // pass thru multi errors to user
            log.error("parseMM error msg:" + msg);
            this.addMessage(messageLevel, summary, msg);
        } else if (!msg.contains("The value of")) {
            // "Non-zero" lines are only logged and never shown to the user.
            if (msg.contains("Non-zero")) {
                log.error("parseMM:" + msg);
            } else if (!msg.isEmpty()) {
                log.info("parseMM msg:" + msg);

                setAnalysisStepLabel(msg);

                this.addMessage(messageLevel, summary, msg);
            }
        }
    }

    /**
     * In multiplex mode every line goes to the multiplex parser and phases are not tracked.
     * Otherwise a phase line starts or switches the phase and sets the label, state and step base,
     * while any other line goes to processMsg and may move the step.
     */
    private void parseAssemblyMessage(final String msg, boolean isError)
    {
        if (isMultiplexMode()) {
            parseMultiplexMessage(msg, isError);
            return;
        }

        // Phase durations and validity depend on whether the context is an assembler; the mapping
        // type is the default.
        NewblerPhaseType npType = NewblerPhaseType.MappingOnly;
        if (this.getContext().isAssembler()) {
            npType = NewblerPhaseType.AssemblyOnly;
        }
        NewblerPhase np = checkPhaseChange(msg);

        if (np != null) {
            log.info(" new phase:" + np.getPhaseMessage());

            final String summary = "command status";
            // A phase that is not valid for this project type is posted with a "***" prefix and
            // changes nothing else.
            if (!np.isValid(npType)) {
                // log - but add to message list
                log.error("*** error phase for wrong type:" + np.getPhaseMessage());
                final ServiceMessage.Level messageLevel = isError ? ServiceMessage.Level.Fault : ServiceMessage.Level.Info;
                this.addMessage(messageLevel, summary, "***" + msg);
                return;
            }

            // At the first phase of a run the total is the work from this phase to the end, and
            // the step is 1. For example, with durations 10, 20 and 30 and a start at the second
            // phase, the total is 50.
            if (newblerPhase == NewblerPhase.Idle) {
                // starting
                int work = calcWorkToBeDone(np, npType);

                cumulativeStep = 1;
                setAnalysisStep(cumulativeStep);
                setAnalysisStepTotal(work);
            } else {
                // A repeated phase line keeps the base. A new phase sets the base to the total
                // minus the remaining work; for example, total 60 and remaining 30 give 30, and
                // ratio 0.5 over a duration of 30 then gives step 45.
                if (newblerPhase == np) {
                    log.debug("repeat phase:" + np.getPhaseMessage());
                } else {
                    int work = calcWorkToBeDone(np, npType);
                    cumulativeStep = getAnalysisStepTotal() - work;
                }
            }

            log.info("cumulativeStep:" + cumulativeStep + " total:" + analysisStepTotal);
            // ratio and levelIndex restart on every phase line, including repeats of the current
            // phase.
            ratio = 0;
            levelIndex = 0;
            setPhase(np);

            setAnalysisStepLabel(np.getPhaseMessage());
            ProjectState state = getStateForPhase(np);
            log.debug("state from phase:" + newblerPhase + " state:" + state);
            // A phase that has no state of its own leaves the current state, but setState still
            // fires.
            setState(state);


            final ServiceMessage.Level messageLevel = isError ? ServiceMessage.Level.Fault : ServiceMessage.Level.Info;
            this.addMessage(messageLevel, summary, msg);
            return;
        }

        if (processMsg(msg, isError)) {
            changeStep(npType);
        }
    }

    // sum of phase durations from the starting phase on
    private int calcWorkToBeDone(final NewblerPhase np0, final NewblerPhaseType npType) {
        // First sums every duration for the type, then subtracts each earlier phase's duration
        // while scanning for np0. For example, durations 10, 20 and 30 with np0 third give 60 - 10
        // - 20 = 30. When np0 is not in the list, the result is the last phase's duration.
        NewblerPhase[] np = NewblerPhase.getPhases(npType);
        int work = 0;

        for (int i = 0; i < np.length; i++) {
            log.info(new StringBuilder(100).append(i).append(" phase duration:").
                    append(np[i].getDuration(npType)).
                    append(':').append(np[i].getPhaseMessage()).toString());
            work += np[i].getDuration(npType);
        }
        log.info(np0 + " total duration:" + work);

        for (int i = 0; i < np.length; i++) // subtract the durations of the preceding phases
        {
            if (i > 0) {
                work -= np[i - 1].getDuration(npType);
            }

            if (np0 == np[i]) {
                log.info("duration from starting phase:" + work);
                return work;
            }
        }

        log.error("phase not found total duration:" + work);
        return work;
    }

    /**
     * Same loop as for assembly output; the mapping or assembly choice is made again for each
     * line.
     */
    private void parseMappingMessage(Iterable<String> statusMessages, boolean isError) {
        for (String line : statusMessages) {
            parseAssemblyMessage(line, isError);
        }
    }

    /**
     * The reply is pairs of lines, a name and then a base count, joined as "name ,count"; for
     * example, "contig1" and "3756" give "contig1 ,3756". An odd trailing line is ignored, and
     * allContigs is not used.
     */
    public List<String> getContigNames(boolean allContigs) {
        synchronized (contigAlignFlowgramSync) {
            List<String> contigNames = new ArrayList<String>();

            String command = "getContigNames;";
            if (!sendCmd(command)) {
                return null;
            }

            /*
            contig1
            3756
            contig2
            1818
            */

            int numLines = 10;
            // numLines is only the initial capacity; getLines reads until the reply ends.
            List<String> lines = getLines(numLines);

            if (lines.isEmpty()) {
                log.error("ServiceAdapter:getContigNames - no lines");
                return null;
            }

            int lineNum = 0;
            int numContigs = lines.size() / 2;
            for (int i = 0; i < numContigs; i++) {
                String nameLine = lines.get(lineNum++);
                String numBasesLine = lines.get(lineNum++);

                String contigName = nameLine + " ," + numBasesLine;
                contigNames.add(contigName);
            }
            return contigNames;
        }
    }

    /**
     * Parses the high confidence differences into {@link HCDiff} objects. The header row
     * decides whether the optional "Near SNP Info" column is present.
     *
     * @return a list of {@link HCDiff}, or null if no data is available
     */
    @Override
    public List<HCDiff> getHCDiffs() {
        // The first row is the header and is used only to detect the optional "Near SNP Info"
        // column. Data rows are read by position, and rows that fail to parse are skipped, so the
        // list can be shorter than the reply.
        List<String> hcDiffs = getHcDiffsStats();

        if (hcDiffs == null) {
            return null;
        }

        int numRows = hcDiffs.size();
        List<HCDiff> hcDiffsList = new ArrayList<HCDiff>(numRows);

        // Read the headers from these records, which vary depending on optional
        // output files
        String header = hcDiffs.get(0);
        // Removing the header modifies the list returned by getHcDiffsStats, which is built fresh
        // for each call.
        hcDiffs.remove(0);

        String[] htokens = MetadataTableModel.SPLIT_TAB_PATTERN.split(header, 0);
        log.info("hcd header len:" + htokens.length);

        // Only the presence of the column is recorded; its position is assumed to be right after
        // known-SNP info.
        boolean hasNearSNP = false;

        for (int i = 0; i < htokens.length; i++) {
            String key = htokens[i];
            log.debug(i + " hcd key:" + key + ":");
            if (key.startsWith("Near SNP Info")) {
                log.info("*** hcd - new column key:" + key);
                hasNearSNP = true;
            }
        }

        for (String row : hcDiffs) {
            HCDiff hcdiff = new HCDiff();

            // String.split with no limit drops trailing empty fields, so a row that ends in empty
            // columns yields fewer tokens.
            String[] result = row.split("\t");

            try {
                int index = 0;
                // Fixed order: accession, start, stop, reference bases, variation bases, reference
                // and variation amino acids, strand, depth, region name, known-SNP info.
                hcdiff.setReferenceAccessionNum(result[index++]);
                hcdiff.setStartPositionInReference(Long.parseLong(result[index++]));
                hcdiff.setStopPositionInReference(Long.parseLong(result[index++]));
                hcdiff.setReferenceBases(result[index++]);
                hcdiff.setVariationBases(result[index++]);
                hcdiff.setReferenceAminoAcids(result[index++]);
                hcdiff.setVariationAminoAcids(result[index++]);
                hcdiff.setStrandOfProtein(result[index++]);
                hcdiff.setTotalDepth(Integer.parseInt(result[index++]));
                hcdiff.setRegionName(result[index++]);
                hcdiff.setKnownSNPinfo(result[index++]);

                // Near SNP info is optional
                hcdiff.setNearSNPinfo(hasNearSNP ? result[index++] : "NA");

                hcdiff.setNumForwardReadsWithVariation(Integer.parseInt(result[index++]));
                hcdiff.setNumReverseReadsWithVariation(Integer.parseInt(result[index++]));
                hcdiff.setNumTotalForwardReads(Integer.parseInt(result[index++]));
                hcdiff.setNumTotalReverseReads(Integer.parseInt(result[index++]));

                // optional "true" read count columns; otherwise the defaults stay
                if ((result.length - index) > 2) {
                    // The four true-count columns are read only when more than two tokens remain,
                    // since the two hidden columns are always read next. For example, 17 tokens
                    // with index at 15 leave 2, so these four are skipped.
                    hcdiff.setNumTrueForwardReadsWithVariation(Integer.parseInt(result[index++]));
                    hcdiff.setNumTrueReverseReadsWithVariation(Integer.parseInt(result[index++]));
                    hcdiff.setNumTrueTotalForwardReads(Integer.parseInt(result[index++]));
                    hcdiff.setNumTrueTotalReverseReads(Integer.parseInt(result[index++]));
                }

                hcdiff.setHiddenAccessionNum(result[index++]);
                hcdiff.setHiddenPosition(Integer.parseInt(result[index++]));

                // One column beyond the hidden pair becomes region info; anything after that is
                // ignored.
                if (result.length > index) {
                    log.error("*** HCDiff has last col:" + result[index]);
                    hcdiff.setRegionInfo(result[index++]);
                }

                hcDiffsList.add(hcdiff);
            } catch (Throwable t) {
                // Catching Throwable also covers rows too short for the fixed columns; such a row
                // is logged and the remaining rows still load.
                log.error("Encountered problem parsing HCDiff data " + t, t);
            }
        }

        return hcDiffsList;
    }

    /**
     * Returns the raw reply rows with the header first, or null on a send failure, an empty reply,
     * or the single "No HCDiffs metadata available." line.
     */
    public List<String> getHcDiffsStats() {
        List<String> highConfidenceDiffRows;
        synchronized (contigAlignFlowgramSync) {
            String command = "getHcDiffsStats;";
            if (!sendCmd(command)) {
                return null;
            }

            if (contigAlignFlowgram == null) {
                log.error(
                        "ServiceAdapter: cannot use contigAlignFlowgram before it is initialized");
                return null;
            }

            int numLines = 1000;
            // The reply is read while the lock is still held, so another query cannot take these
            // lines.
            highConfidenceDiffRows = getLines(numLines);
        }
        if (highConfidenceDiffRows.isEmpty()) {
            log.error("ServiceAdapter:getAlignmentStats - no rows of TdrHCDiff data.");
            return null;
        }

        // A reply holding only the no-metadata line is reported as null, like an empty reply.
        if (highConfidenceDiffRows.size() == 1 && highConfidenceDiffRows.get(0).startsWith("No HCDiffs metadata available.")) {
            return null;
        }

        return highConfidenceDiffRows;
    }


    /**
     * Rows are matched to the GeneStatsTableModel keys by header position, so the column order in
     * the reply does not matter. Keys missing from the header, or beyond a short row, are left out
     * of that row's map.
     */
    public List<Map<String, String>> getGeneStats() {
        List<String> geneRows;

        synchronized (contigAlignFlowgramSync) {
            String command = "getGeneStatus;";
            if (sendCmd(command) == false) {
                return null;
            }
            if (contigAlignFlowgram == null) {
                log.error(
                        "ServiceAdapter: cannot use contigAlignFlowgram before it is initialized");
                return null;
            }

            int numLines = 1000;
            geneRows = getLines(numLines);
        }
        if (geneRows.isEmpty()) {
            log.info("getGeneStats - no rows of data.");
            return null;
        }
        // A lone line is only logged; it is then treated as the header, which gives an empty list.
        if (geneRows.size() == 1) {
            log.error("one gene stat line:" + geneRows.get(0));
        }

        String header = geneRows.get(0);
        geneRows.remove(0);

        String[] hTokens = MetadataTableModel.SPLIT_TAB_PATTERN.split(header, 0);
        log.info("gene header  len:" + hTokens.length);
        Map<String, Integer> keyIndexMap = new HashMap<String, Integer>();
        for (int i = 0; i < hTokens.length; i++) {
            String key = hTokens[i];
            log.info(i + " gene key:" + key + ":");
            keyIndexMap.put(key, i);
        }

        List<Map<String, String>> geneStatusList = new ArrayList<Map<String, String>>(geneRows.size());
        for (String row : geneRows) {
            String[] tokens = MetadataTableModel.SPLIT_TAB_PATTERN.split(row, 0);
            log.info("gs-row:" + row + " len:" + tokens.length);


            // match the table column keys to the header columns
            Map<String, String> keyValueMap = new HashMap<String, String>(GeneStatsTableModel.Column.values().length);
            // Only table keys are looked up, so header columns without a table key are ignored.
            for (String key : GeneStatsTableModel.Column.getKeys()) {
                Integer col = keyIndexMap.get(key);
                if (col != null) {
                    if (col < tokens.length) {
                        String value = tokens[col];
                        keyValueMap.put(key, value);
                    } else {
                        log.info("gs no value for key:" + key + " ci:" + col);
                    }
                } else {
                    log.info("gs col not found for key:" + key + " ci:" + col);
                }
            }
            geneStatusList.add(keyValueMap);
        }

        return geneStatusList;
    }


    /**
     * Matches rows by header name as getGeneStats does, but skips rows of three or fewer tokens
     * and stops at the first row containing "******".
     */
    public List<Map<String, String>> getHcStructVarsStats() {
        List<String> hRows;
        synchronized (contigAlignFlowgramSync) {
            String command = "getHcStructVarsStats;";
            if (!sendCmd(command)) {
                return null;
            }
            if (contigAlignFlowgram == null) {
                log.error(
                        "ServiceAdapter: cannot use contigAlignFlowgram before it is initialized");
                return null;
            }
            int numLines = 1000;
            hRows = getLines(numLines);
        }
        if (hRows.isEmpty()) {
            log.error("ServiceAdapter:getHcStructVarsStats - no rows of data.");
            return null;
        }

        String header = hRows.get(0);
        hRows.remove(0);

        String[] htokens = MetadataTableModel.SPLIT_TAB_PATTERN.split(header, 0);
        log.info("sv header  len:" + htokens.length);
        Map<String, Integer> keyIndexMap = new HashMap<String, Integer>(htokens.length);
        for (int i = 0; i < htokens.length; i++) {
            log.debug(i + ":" + htokens[i]);
            keyIndexMap.put(htokens[i], i);
        }

        // Debug only: logs header names paired with the first data row's values, up to the shorter
        // of the two lengths.
        if (log.isDebugEnabled()) {
            String fr = hRows.get(0);
            String[] frTokens = fr.split("\t");
            log.debug("tokens h:" + htokens.length + " frt:" + frTokens.length);

            int lesser = frTokens.length;
            if (htokens.length < lesser) {
                lesser = htokens.length;
            }
            for (int i = 0; i < lesser; i++) {
                log.debug(i + ":" + htokens[i] + ":" + frTokens[i]);
            }
        }

        List<Map<String, String>> svList = new ArrayList<Map<String, String>>(hRows.size());

        int rowPos = 0;
        for (String row : hRows) {
            rowPos++;
            String[] tokens = MetadataTableModel.SPLIT_TAB_PATTERN.split(row, 0);
            log.debug("sv-row len:" + tokens.length);
            log.debug("col keys:" + Arrays.toString(HcStructVarsTableModel.Column.getKeys()));
            log.debug("sc-row last:" + tokens[tokens.length - 1]);

            // The footer row and every row after it are left out, while the rows before it are
            // kept.
            if (row.contains("******")) {
                // break at footer
                log.error("break rowPos:" + rowPos + " row:" + row);
                break;
            }

            // Rows with three or fewer tokens are logged and skipped rather than added as empty
            // maps.
            if (tokens.length > 3) {
                Map<String, String> keyValueMap = new HashMap<String, String>(HcStructVarsTableModel.Column.getKeys().length);
                for (String key : HcStructVarsTableModel.Column.getKeys()) {
                    Integer col = keyIndexMap.get(key);
                    if (col != null) {
                        if (col < tokens.length) {
                            String value = tokens[col];
                            keyValueMap.put(key, value);
                        } else {
                            log.debug("sv no value for key:" + key + " ci:" + col);
                        }
                    }
                }
                svList.add(keyValueMap);
            } else {
                log.error("getHcStructVars not enough tokens:" + tokens.length);
            }
        }

        return svList;
    }

    /**
     * Same header-key matching as the structural-variant query, using HcRearrangementTableModel
     * keys and without the footer check.
     */
    public List<Map<String, String>> getHcRearrangementStats() {
        log.info("getHcRearrangementStats ----- ");

        List<String> rrRows;
        synchronized (contigAlignFlowgramSync) {
            String command = "getHcStructRearrangementsStats;";
            if (sendCmd(command) == false) {
                return null;
            }
            if (contigAlignFlowgram == null) {
                log.error(
                        "ServiceAdapter: cannot use contigAlignFlowgram before it is initialized");
                return null;
            }
            int numLines = 1000;
            rrRows = getLines(numLines);
        }
        if (rrRows.isEmpty()) {
            log.error("ServiceAdapter:getHcStructRearrangementStats - no rows of data.");
            return null;
        }

        String header = rrRows.get(0);
        rrRows.remove(0);
        String[] hTokens = MetadataTableModel.SPLIT_TAB_PATTERN.split(header, 0);
        log.info("rr header  len:" + hTokens.length);
        Map<String, Integer> keyIndexMap = new HashMap<String, Integer>();
        for (int i = 0; i < hTokens.length; i++) {
            log.debug(i + ":" + hTokens[i]);
            keyIndexMap.put(hTokens[i], i);
        }

        if (log.isDebugEnabled()) {
            String fr = rrRows.get(0);
            String[] frTokens = fr.split("\t");
            log.debug("tokens h:" + hTokens.length + " frt:" + frTokens.length);

            int lesser = frTokens.length;
            if (hTokens.length < lesser) {
                lesser = hTokens.length;
            }
            for (int i = 0; i < lesser; i++) {
                log.debug(i + ":" + hTokens[i] + ":" + frTokens[i]);
            }
        }

        List<Map<String, String>> rrList = new ArrayList<Map<String, String>>(rrRows.size());


        for (String row : rrRows) {
            String[] tokens = MetadataTableModel.SPLIT_TAB_PATTERN.split(row, 0);
            log.debug("rr-row len:" + tokens.length);
            log.debug("col keys:" + HcRearrangementTableModel.Column.values().length);
            log.debug("sc-row last:" + tokens[tokens.length - 1]);

            // Rows of three or fewer tokens are skipped, so short summary lines in the reply do
            // not become rows.
            if (tokens.length > 3) {
                Map<String, String> keyValueMap = new HashMap<String, String>();
                for (String key : HcRearrangementTableModel.Column.getKeys()) {
                    Integer col = keyIndexMap.get(key);
                    if (col != null) {
                        if (col < tokens.length) {
                            String value = tokens[col];
                            keyValueMap.put(key, value);
                        } else {
                            log.debug("rr no value for key:" + key + " ci:" + col);

                        }
                    }
                }
                log.debug("getRR add row");
                rrList.add(keyValueMap);
            } else {
                log.error("getHcRearrangements not enough tokens:" + tokens.length);
            }
        }

        return rrList;
    }

    /**
     * Like getGeneStats, but a reply with only a header returns null instead of an empty list.
     */
    public List<Map<String, String>> getRefStats() {
        List<String> refRows;

        synchronized (contigAlignFlowgramSync) {
            String command = "getRefStatus;";
            if (sendCmd(command) == false) {
                return null;
            }
            if (contigAlignFlowgram == null) {
                log.error(
                        "ServiceAdapter: cannot use contigAlignFlowgram before it is initialized");
                return null;
            }

            int numLines = 1000;
            refRows = getLines(numLines);
        }
        if (refRows.isEmpty()) {
            log.info("getRefStats - no rows of data.");
            return null;
        }
        // One line can only be a header, so it returns null rather than an empty table.
        if (refRows.size() == 1) {
            log.info("getRefStats - one line:" + refRows.get(0));
            return null;
        }

        String header = refRows.get(0);
        refRows.remove(0);

        String[] htokens = MetadataTableModel.SPLIT_TAB_PATTERN.split(header, 0);
        log.info("ref header  len:" + htokens.length);
        Map<String, Integer> keyIndexMap = new HashMap<String, Integer>();
        for (int i = 0; i < htokens.length; i++) {
            String key = htokens[i];
            keyIndexMap.put(key, i);
            log.info(i + " ref key:" + key + ":");
        }

        List<Map<String, String>> refStatusList = new ArrayList<Map<String, String>>(refRows.size());
        for (String row : refRows) {
            String[] tokens = MetadataTableModel.SPLIT_TAB_PATTERN.split(row, 0);
            log.info("rs-row:" + row + " len:" + tokens.length);

            Map<String, String> keyValueMap = new HashMap<String, String>();
            for (String key : RefStatsTableModel.Column.getKeys()) {
                Integer col = keyIndexMap.get(key);
                if (col != null) {
                    if (col < tokens.length) {
                        String value = tokens[col];
                        keyValueMap.put(key, value);
                    } else {
                        log.info("rs no value for key:" + key + " ci:" + col);
                    }
                } else {
                    log.info("rs col not found for key:" + key + " ci:" + col);
                }
            }
            refStatusList.add(keyValueMap);
        }

        return refStatusList;
    }

    /**
     * The reply is a count line, then four lines per contig: index, name, base count and column
     * count. allContigs is not used.
     */
    public List<ContigMeta> getContigsMetadata(boolean allContigs) {
        List<ContigMeta> contigMetaList = new ArrayList<ContigMeta>(50);

        List<String> lines;

        synchronized (contigAlignFlowgramSync) {
            String command = "getContigsMeta;";
            if (sendCmd(command) == false) {
                log.error("ServiceAdapter:getContigsMetadata - sendCmd error:" + command);
                return null;
            }
            // count line, then per contig: index, name, bases, columns
            int numLines = 10; // initial capacity
            lines = getLines(numLines);
        }

        if (lines.isEmpty()) {
            log.error("ServiceAdapter:getContigsMetadata - no lines");
            return null;
        }

        int lineNum = 0;
        // A non-numeric first line throws NumberFormatException to the caller.
        int numContigs = Integer.parseInt(lines.get(lineNum++));
        log.info("numContigs:" + numContigs);

        int numLines2 = lines.size();
        // The count derived from the line total wins; for example, 13 lines give (13 - 1) / 4 = 3
        // contigs, whatever the first line says.
        int numContigs2 = (numLines2 - 1) / 4;
        log.info("numContigs from lines:" + numContigs2);
        if (numContigs2 != numContigs) {
            log.error("use numContigs from lines:" + numContigs2 + " passed:" + numContigs);
            numContigs = numContigs2;
        }

        for (int ci = 0; ci < numContigs; ci++) {
            String contigIndexStr = lines.get(lineNum++);
            int contigIndex = Integer.parseInt(contigIndexStr.trim());
            String contigName = lines.get(lineNum++);

            String numBasesLine = lines.get(lineNum++);
            int numBases = Integer.parseInt(numBasesLine);

            String numColumnsLine = lines.get(lineNum++);
            int numColumns = Integer.parseInt(numColumnsLine);
            log.debug("config index:" + contigIndex + " name:" + contigName + " bases:" + numBases);

            ContigMeta ctm = new ContigMeta(contigName, contigIndex, numBases, numColumns);
            contigMetaList.add(ctm);
        }
        return contigMetaList;
    }

    /**
     * The reply is the reference accession and length, then four lines per contig: accession,
     * seqID, start and end. At most max contigs are returned; when there are more, a final marker
     * entry with MAXED_SEQID and both positions at the reference length reports the full count.
     */
    public List<Object> getReferenceContigsInfo(int seqID, int max) {
        log.info("getRefContigInfo seqID:" + seqID);

        List<Object> contigList = new ArrayList<Object>(50);
        String command = "getReferenceContigsInfo;";
        command = command + " seqID=" + seqID;

        List<String> lines;
        synchronized (contigAlignFlowgramSync) {
            if (sendCmd(command) == false) {
                log.error("ServiceAdapter:getReferenceContigsInfo - sendCmd error:" + command);
                return null;
            }

            int numLines = 10;
            lines = getLines(numLines);
        }

        // Fewer than two lines means there is no reference header, so the result is null.
        if (lines.size() < 2) {
            log.error("ServiceAdapter:getReferenceContigsInfo - no data seqID:" + seqID);
            return null;
        }

        int lineNum = 0;
        String refAccnoLine = lines.get(lineNum++);
        String refLengthLine = lines.get(lineNum++);
        // Exactly two lines means the reference has no contigs, which is also reported as null.
        if (lines.size() == 2) {
            log.info("getReferenceContigsInfo - no contigs");
            return null;
        }
        long refLen = Long.parseLong(refLengthLine.trim());
        log.info("getRCI ref:" + refAccnoLine + " len:" + refLen);

        // Integer division ignores leftover lines; for example, 12 lines give (12 - 2) / 4 = 2
        // contigs.
        int numContigs = (lines.size() - 2) / 4;
        log.info("getRCI num contigs:" + numContigs);

        boolean maxed = false;
        int returnNumContigs = numContigs;
        // For example, 250 contigs with max 100 return 100 entries plus the marker "too many (250)
        // - goto end", 101 entries in all.
        if (numContigs > max) {
            returnNumContigs = max;
            maxed = true;
        }

        for (int ci = 0; ci < returnNumContigs; ci++) {
            String contigAccnoLine = lines.get(lineNum++);
            String seqIDLine = lines.get(lineNum++);
            String startLine = lines.get(lineNum++);
            String endLine = lines.get(lineNum++);

            int sid = Integer.parseInt(seqIDLine.trim());
            long sp = Long.parseLong(startLine.trim());
            long ep = Long.parseLong(endLine.trim());
            contigList.add(new RefContigInfo(contigAccnoLine, sid, sp, ep));
        }

        // The marker uses the reference length as both start and end.
        if (maxed) {
            contigList.add(new RefContigInfo("too many (" + numContigs + ") - goto end", RefContigInfo.MAXED_SEQID, refLen, refLen));
        }

        return contigList;
    }

    /**
     * The reply lines are returned as they are; an empty reply gives an empty list, not null.
     */
    public List<String> getReferenceNames() {
        synchronized (contigAlignFlowgramSync) {
            String command = "getRefSeqList;";
            if (sendCmd(command) == false) {
                return null;
            }
            int numLines = 10;
            List<String> referenceNames = getLines(numLines);
            return referenceNames;
        }
    }

    /*
     * Returns the metadata for all references in the data set: seqId, name, number of bases,
     * number of columns, number of contigs referring to the reference, and the number of gaps
     * (created from inserts in other contigs that are not in the reference itself).
     */
    public List<ReferenceMeta> getReferencesMetadata() {
        // Each reference takes six lines (seqId, name, bases, columns, contigs, gaps), or five
        // when the executable sends no seqId; the list index is passed as the reference index.
        List<ReferenceMeta> referenceMetaList = new ArrayList<ReferenceMeta>(10);

        List<String> lines;
        synchronized (contigAlignFlowgramSync) {
            String command = "getReferencesMeta;";
            if (sendCmd(command) == false) {
                return null;
            }

            int numLines = 20;
            lines = getLines(numLines);
        }

        if (lines.isEmpty()) {
            log.error("ServiceAdapter:getReferencesMetadata - no lines");
            return null;
        } else if (lines.size() == 1) {
            // A single line holds only the count, so there is no reference data to parse.
            log.error("ServiceAdapter:getReferencesMetadata - no data");
            return null;
        }


        int lineNum = 0;
        // The first line is the reference count, and the loop trusts it without checking the
        // number of lines.
        int numRefs = Integer.parseInt(lines.get(lineNum++));

        boolean isOldInterfaceWithoutSeqId = false;

        for (int contigIndex = 0; contigIndex < numRefs; contigIndex++) {
            // Handles both old and new versions of getProjAlignData
            int seqId;
            // Once one seqId fails to parse, every later reference skips the seqId line and gets
            // -1.
            if (isOldInterfaceWithoutSeqId) {
                seqId = -1;
            } else {
                // If the seqId can't be parsed, assume an old version of the C++ executable
                // that doesn't return seqIds for references.
                try {
                    seqId = Integer.parseInt(lines.get(lineNum++));
                } catch (NumberFormatException mfe) {
                    // Stepping back one line lets the line that failed to parse be read again as
                    // the reference name.
                    lineNum--;
                    seqId = -1;
                    isOldInterfaceWithoutSeqId = true;
                    log.debug("Apparently running old version of getProjAlignData that doesn't supply seqId for Refs");
                }
            }

            String referenceName = lines.get(lineNum++);

            String numBasesLine = lines.get(lineNum++);
            int numBases = Integer.parseInt(numBasesLine);

            String numColumnsLine = lines.get(lineNum++);
            int numColumns = Integer.parseInt(numColumnsLine);

            String numContigsLine = lines.get(lineNum++);
            int numContigs = Integer.parseInt(numContigsLine);

            String numGapsLine = lines.get(lineNum++);
            int numGaps = Integer.parseInt(numGapsLine);

            ReferenceMeta ctm = new ReferenceMeta(referenceName, contigIndex,
                                                  numBases, numColumns, numContigs, numGaps, seqId);
            referenceMetaList.add(ctm);
        }
        return referenceMetaList;
    }

    /**
     * Always 0; nothing is queried.
     */
    public int getNumReadsAllContigs() {
        return 0;
    }

    /**
     * Always true; the contig name is not used.
     */
    public boolean setCurrentContig(String contigName) {
        return true;
    }

    /**
     * Always 0; nothing is queried.
     */
    public int getCurrentContigWidth() {
        return 0;
    }

    /**
     * Builds an AlignSection for a base and row range from the getAlignSection reply. Contig rows
     * are added as reads except for gap contigs and in assembler projects. Read rows follow until
     * "endSeqs", and repeated seqIDs are marked as multi. The reference row comes from the first
     * read in mapper projects and from the trailing reference block otherwise.
     */
    public AlignSection getAlignSection(final String contigName, final int contigIndex, final int startBase, final int endBase, final int startRow, final int endRow) {
        log.info("getAS contigName:" + contigName + " contigIndex:" + contigIndex + " startb:" + startBase);
        final ProjectType projectType = this.getProjectType();

        String command = "getAlignSection "
                + "contigIndex=" + contigIndex + " "
                + "startBaseNum=" + startBase + " "
                + "endBaseNum=" + endBase + " "
                + "startRow=" + startRow + " "
                + "endRow=" + endRow + ";";

        log.info("getAS cmd:" + command);

        List<String> lines;
        synchronized (contigAlignFlowgramSync) {
            if (sendCmd(command) == false) {
                log.error("send cmd error:" + command);
                return null;
            }

            int numLines = 16; // initial capacity
            lines = getLines(numLines);
        }
        if (lines.isEmpty()) {
            log.error("no lines cmd:" + command);
            return null;
        }

        // An "Unable to" first line means the back end could not load the data, so the result is
        // null.
        if (lines.get(0).startsWith("Unable to")) {
            log.error("Error loading data: " + lines.get(0));
            return null;
        }


        AlignSection alignSection = new AlignSection();
        alignSection.setAlignSectionName(contigName);
        alignSection.setContigIndex(contigIndex);

        alignSection.setStartBase(startBase);
        alignSection.setStopBase(endBase);

        /*
         * Response layout: numRows, section start column (0-based), numContigs;
         * per contig: name, gap marker, length, consensus name, consensus seqID,
         * consensus column offset in section, last base alignment column, strand, alignment;
         * per read until "endSeqs": name, seqID, isSFF, hasQS, start base, start column offset,
         * end base, exclusive end column offset, strand, alignment;
         * then the reference: lowest base position, sequence, end column, strand.
         */

        int lineNum = 0;
        String numRowsStr = lines.get(lineNum++);
        int numRows = Integer.parseInt(numRowsStr);
        alignSection.setNumRows(numRows);
        String startColumnZeroBasedStr = lines.get(lineNum++);
        // The reply gives a 0-based column, and adding 1 gives the 1-based base for all row
        // offsets. For example, 99 becomes column 100, and an offset of 5 puts a row at column
        // 105.
        int sectionAlignmentColumnStart = Integer.parseInt(startColumnZeroBasedStr) + 1;

        String numContigsStr = lines.get(lineNum++);
        int numContigs = Integer.parseInt(numContigsStr);
        int lastContigLastBaseAlignmentColumn = 0;
        for (int i = 0; i < numContigs; i++) {
            AlignRow contigRow = new AlignRow(AlignRow.RowType.Contig);

            String contName = lines.get(lineNum++);

            contigRow.setName(contName);

            String gapStr = lines.get(lineNum++);
            // Any gap text starting with "gap" marks the contig as a gap; it is parsed but not
            // added as a row.
            boolean isGapContig = gapStr.startsWith("gap");
            Integer.parseInt(lines.get(lineNum++)); // contig length, unused

            String consensusStr = lines.get(lineNum++);
            String consensusSeqID = lines.get(lineNum++);
            contigRow.setSeqID(0); // to distinguish btwn read and contig seqIDs

            int consensusColumnOffsetInSection = Integer.parseInt(lines.get(lineNum++));
            // The variable outlives the loop, so afterwards it holds the last contig's value,
            // which the mapper reference row uses as its end column.
            lastContigLastBaseAlignmentColumn = Integer.parseInt(lines.get(lineNum++));
            String contigComp = lines.get(lineNum++);
            // Strand text starting with "U" counts as forward; anything else counts as reverse.
            contigRow.setForward(contigComp.startsWith("U"));

            String contigAlignment = lines.get(lineNum++);
            contigRow.setAlignment(contigAlignment);
            log.debug("getAS - contig alignment " + contigName + " len:" + contigAlignment.length());
            contigRow.setGlobalStartColumn(consensusColumnOffsetInSection + sectionAlignmentColumnStart);
            contigRow.setGlobalEndColumn(lastContigLastBaseAlignmentColumn);

            // Assembler projects and gap contigs get no contig row in the section.
            if (!isGapContig && projectType != ProjectType.Assembler)
            {
                alignSection.addRead(contigRow);
            }
        }

        // Filled only for mapper projects, from the first read; for other types it stays unused.
        AlignRow referenceRow = new AlignRow(AlignRow.RowType.Reference); // mapper only
        Map<Integer, AlignRow> seqAlignRowMap = new HashMap<Integer, AlignRow>();
        Map<Integer, Integer> seqCountMap = new HashMap<Integer, Integer>();
        int numSeqsInSection = 0;
        int numMC = 0; // multi-count
        String readName = lines.get(lineNum++);
        // Each read takes nine lines after its name, and the next name or the "endSeqs" line
        // follows, so the reply must end its reads with that marker.
        while (!readName.startsWith("endSeqs")) {
            numSeqsInSection++;
            AlignRow alignRow = new AlignRow(AlignRow.RowType.Read);
            alignRow.setName(readName);
            // Section indices start at 1 because the counter is increased before it is used.
            alignRow.setSectionIndex(numSeqsInSection);

            int seqID = Integer.parseInt(lines.get(lineNum++));
            alignRow.setSeqID(seqID);

            // No canonical id comes in the reply, so every read gets -1.
            int canonicalSeqId = -1;
            alignRow.setCanonicalSeqId(canonicalSeqId);

            int isSFF = Integer.parseInt(lines.get(lineNum++));
            alignRow.setIsSFFread(isSFF != 0);
            int hasQS = Integer.parseInt(lines.get(lineNum++));
            alignRow.setHasQualityScores(hasQS != 0);

            int readStartBaseNum = Integer.parseInt(lines.get(lineNum++));
            int readColumnOffsetInSection = Integer.parseInt(lines.get(lineNum++));
            int readGlobalStartColumnInView = readColumnOffsetInSection + sectionAlignmentColumnStart;

            alignRow.setGlobalStartColumn(readGlobalStartColumnInView);

            int readEndBaseNum = Integer.parseInt(lines.get(lineNum++));
            int readExclusiveEndColumnOffsetInSection = Integer.parseInt(lines.get(lineNum++));
            // The end offset is exclusive, so 1 is subtracted; for example, section start 100 and
            // end offset 50 give inclusive column 149.
            int readGlobalEndColumnInView = readExclusiveEndColumnOffsetInSection - 1 + sectionAlignmentColumnStart; // inclusive
            alignRow.setGlobalEndColumn(readGlobalEndColumnInView);
            alignRow.setReadStartBase(readStartBaseNum);
            alignRow.setReadEndBase(readEndBaseNum);
            String compStr = lines.get(lineNum++);

            alignRow.setForward((compStr.startsWith("U")));


            String seqAsAligned = lines.get(lineNum++);
            alignRow.setAlignment(seqAsAligned);

            // for mapping directly to reference - the first row is the reference
            if (projectType == ProjectType.Mapper && numSeqsInSection == 1) {
                // In mapper projects the first read is the reference: it becomes referenceRow
                // instead of being added, although it still enters the duplicate map below.
                alignRow.setGlobalEndColumn(lastContigLastBaseAlignmentColumn);

                referenceRow.setIsSFFread(false);
                referenceRow.setSeqID(seqID);
                referenceRow.setName(readName);
                referenceRow.setGlobalStartColumn(readGlobalStartColumnInView);
                referenceRow.setGlobalEndColumn(readGlobalEndColumnInView);

                referenceRow.setReadStartBase(readStartBaseNum);
                referenceRow.setReadEndBase(readEndBaseNum);

                referenceRow.setForward((compStr.startsWith("U")));
                log.info("ref row setA len:" + seqAsAligned.length());
                referenceRow.setAlignment(seqAsAligned);
            } else {
                log.debug("getAS addRead-row");
                alignSection.addRead(alignRow);
            }

            // mark reads that appear more than once in the section
            AlignRow first = seqAlignRowMap.get(seqID);
            // The first row for a seqID is remembered. The second gets count 2 and marks the first
            // as count 1, and a third gets 3. numMC counts seqIDs with repeats, not repeated rows.
            if (first != null) {
                log.debug(">> dup seqID:" + seqID + ":" + alignRow.getName());

                Integer mCount = seqCountMap.get(seqID);
                if (mCount == null) {
                    log.debug("multi-read second one");
                    numMC++;
                    mCount = 2;

                    first.setMulti(true);
                    first.setMultiCount(1);
                } else {
                    mCount++;
                    log.info("multi read - more than 2 mc:" + mCount);
                }
                seqCountMap.put(seqID, mCount);

                log.debug("alignrow set mc:" + mCount);
                alignRow.setMulti(true);
                alignRow.setMultiCount(mCount);
            } else {
                seqAlignRowMap.put(seqID, alignRow);
            }

            readName = lines.get(lineNum++);
        }
        if (numMC > 0) {
            log.info("numMC:" + numMC + " of numSeqsInSection:" + numSeqsInSection);
        }

        // Built from the trailing block: lowest base position, sequence, end column and strand.
        AlignRow reference = new AlignRow(AlignRow.RowType.Reference);

        reference.setName(contigName);


        int lowestBasePos = Integer.parseInt(lines.get(lineNum++));
        // This start is overwritten below by the section start column, so only the line's position
        // in the reply matters.
        reference.setGlobalStartColumn(lowestBasePos);
        String seq = lines.get(lineNum++);
        reference.setAlignment(seq);
        log.info("reference:" + contigName + " seqlen:" + seq.length());
        reference.setReadStartBase(startBase);
        reference.setReadEndBase(endBase);


        int refStartColumnNum = sectionAlignmentColumnStart;
        // The end column comes from the reply, while the start is the 1-based section start
        // computed above.
        int refEndColumnNum = Integer.parseInt(lines.get(lineNum++));

        reference.setGlobalStartColumn(refStartColumnNum);
        reference.setGlobalEndColumn(refEndColumnNum);

        reference.setIsSFFread(false); // sff not relevant for contig row when used as reference in read mapping
        String comp = lines.get(lineNum++);
        reference.setForward(comp.startsWith("U"));


        // for mapping directly to reference
        if (projectType == ProjectType.Mapper) {
            // For mapper projects the trailing reference block is still read but only referenceRow
            // is used.
            alignSection.setReference(referenceRow);
        } else {
            reference.setRowType(AlignRow.RowType.Reference);
            alignSection.setReference(reference);
        }
        return alignSection;
    }

    /**
     * Always true; nothing is stored.
     */
    public boolean setCurrentAlignSection(final String contigName, final int startColumn, final int endColumn, final int startRow, final int endRow) {
        return true;
    }

    /**
     * Always a new, empty section; nothing is queried.
     */
    public AlignSection getCurrentAlignSection() {
        return new AlignSection();
    }

    /**
     * Returns the raw reply lines for the seqID; an empty reply or a send failure gives null.
     */
    public List<String> getQualityScores(int seqID) {
        String command = "getQualityScores seqID=" + seqID;
        List<String> lines;
        synchronized (contigAlignFlowgramSync) {
            if (sendCmd(command) == false) {
                log.error("getQualityScores sendCmd error - cmd:" + command);
                return null;
            }
            lines = getLines(10);
        }
        if (lines.isEmpty()) {
            log.error("Didn't get any data back for the getQualityScores cmd");
            return null;
        }

        return lines;
    }

    /**
     * The data must begin with an "OK" line, followed by the sequence, the left-read flag, the
     * left and right clips, the space-separated flowgram values and the space-separated indices,
     * and optionally the flow order and the raw sequence. Flowgram values are divided by 100; for
     * example, "105" becomes 1.05.
     */
    public FlowgramData getFlowgram(int seqID, boolean raw) {
        String command = "getFlowgramLiteral seqID=" + seqID;
        if (raw) {
            command += " raw=true";
        }

        log.info("getFlowgram cmd:" + command);

        List<String> lines;
        synchronized (contigAlignFlowgramSync) {
            if (sendCmd(command) == false) {
                return null;
            }

            int numLines = 16;
            lines = getLines(numLines);
        }
        if (lines.isEmpty()) {
            log.error("Didn't get any data back for the getFlowgram cmd");
            return null;
        }

        FlowgramData flowgramData = null;

        int outputLine = 0;
        String firstLine = lines.get(outputLine++);
        boolean error = false;
        // sendCmd has already consumed the acknowledgement, so this second "OK" line starts the
        // data; any other first line gives null.
        if ((firstLine.startsWith("OK"))) {
            for (String l : lines) {
                log.info("getFlowgram line >>:" + l);
            }
            String sequenceInputToAligner = lines.get(outputLine++);
            String isLeftStr = lines.get(outputLine++);
            String leftClipStr = lines.get(outputLine++);
            String rightClipStr = lines.get(outputLine++);
            String flowgramStr = lines.get(outputLine++);
            String indicesStr = lines.get(outputLine++);
            String flowOrder = DEFAULT_FLOW_ORDER;
            String rawSeq = null;
            // A raw sequence is read only when a flow order line is present, since both are
            // optional and come in that order.
            if (lines.size() > outputLine) {
                flowOrder = lines.get(outputLine++);

                // optional raw sequence bases
                if (lines.size() > outputLine) {
                    rawSeq = lines.get(outputLine++);
                }
                log.info("input flowOrder:" + flowOrder);
            } else {
                log.info("use default flowOrder:" + flowOrder);
            }

            // Only a leading "1" marks a left read; "0" or any other text means it is not.
            boolean isLeftRead = isLeftStr.startsWith("1");
            int leftClip = Integer.parseInt(leftClipStr);
            int rightClip = Integer.parseInt(rightClipStr);

            char[] sequence = sequenceInputToAligner.toCharArray();


            int start = 0;
            int end = 0;
            int slen = flowgramStr.length();
            List<String> fgList = new ArrayList<String>();
            List<String> indList = new ArrayList<String>();

            final String space = " ";
            // Each value, including the last, must be followed by a space; for example, "105 98 "
            // gives "105" and "98".
            do {
                end = flowgramStr.indexOf(space, start);
                String s = flowgramStr.substring(start, end);
                fgList.add(s);
                start = end + 1;
            } while (start < slen);
            int numFlows = fgList.size();
            float[] flowgram = new float[numFlows];
            for (int i = 0; i < numFlows; i++) {
                String s = fgList.get(i);
                float val = Float.parseFloat(s);
                // Dividing by 100 turns the integer values in the reply into fractional flow
                // signals.
                flowgram[i] = val / 100;
            }

            start = 0;
            slen = indicesStr.length();
            do {
                end = indicesStr.indexOf(space, start);
                String s = indicesStr.substring(start, end);
                indList.add(s);
                start = end + 1;
            } while (start < slen);

            int numIndices = indList.size();
            int[] indices = new int[numIndices];
            for (int i = 0; i < numIndices; i++) {
                String s = indList.get(i);
                indices[i] = Integer.parseInt(s);
            }

            flowgramData = new FlowgramData(sequence, isLeftRead, leftClip, rightClip, flowgram, indices);
            flowgramData.setFlowOrder(flowOrder);
            flowgramData.setRawSequence(rawSeq);
        } else {
            error = true;
        }

        // Null is returned only when the data does not start with "OK"; parse errors throw
        // instead.
        return (error) ? null : flowgramData;
    }

    /**
     * Sends one command and consumes its reply up to and including "OK", so getLines afterwards
     * sees only data. A missing reader is started first. A failed send restarts the reader once
     * and resends. The final status is published through setGetProjAlignDataStatus, except on the
     * early failures below, which return without publishing.
     */
    private boolean sendCmd(final String command) {
        if (contigAlignFlowgram == null) {
            log.info("Can't send command " + command + " because contigAlignFlowgram is null");
            // Start the contigAlignFlowgramThread if it isn't running
            if (context != null && context.getProjectLocation() != null) {
                // Starting needs a context with a project location. Starting also sends the
                // contig-filter command through sendCmd again, with the new reader already set.
                startContigAlignFlowgramThread(context.getProjectType(),
                                               context.getProjectLocation());
            }
            // Check whether starting the contigAlignFlowgramThread worked. If not, return false.
            if (contigAlignFlowgram == null) {
                logFailureToStartContigAlignFlowgram(command);
                return false;
            }
        }

        log.info("sendCommand:" + command);
        boolean status = contigAlignFlowgram.sendCommand(command);
        if (status) {
            // Lines before "OK" are discarded. A null line or one starting with "unrecog" fails
            // the command and returns without publishing the status.
            for (; ; ) {
                String line = contigAlignFlowgram.getLine();
                if (line == null) {
                    log.error("no cmd lines cmd:" + command);
                    status = false;
                    return status;
                }

                if (line.startsWith("unrecog")) {
                    log.error("cmd line fix - cmd:" + command + ":" + line);
                    status = false;
                    return status;
                }

                if ((line.startsWith("OK"))) {
                    break; // got cmd ack
                }
            }
        } else {
            // The restart uses two attempts. The retry accepts the first "OK" and does not check
            // for "unrecog"; a null line leaves the status false.
            restartContigAlignFlowgramThread();
            status = contigAlignFlowgram.sendCommand(command);
            if (status) {
                for (; ; ) {
                    String line = contigAlignFlowgram.getLine();
                    if (line == null) {
                        log.error("no cmd lines cmd:" + command);
                        status = false;
                        log.info("An attempt to restart the getProjAlignData C++ executable failed.");
                        log.info("No alignment data can be displayed.");
                        break;
                    }

                    if ((line.startsWith("OK"))) {
                        status = true;
                        break; // got cmd ack
                    }
                }
            }
        }
        setGetProjAlignDataStatus(status);
        return status;
    }

    // Reads the response lines of the last command
    private List<String> getLines(int numLines) {
        List<String> lines = new ArrayList<String>(numLines);

        String line;
        while ((line = contigAlignFlowgram.getLine()) != null) {
            lines.add(line);
        }
        return lines;
    }

    /**
     * Reads a file from the "mapping" folder under the project location; a missing file gives an
     * empty list rather than an exception.
     */
    private List<String> getFileLines(final String fileName) throws IOException {
        List<String> lines = new ArrayList<String>();

        BufferedReader in = null;
        try {
            String pp = getProjectLocation().getAbsolutePath();
            log.debug("getFileLines pp:" + pp);
            File f = new File(new File(pp, "mapping"), fileName);
            // A missing file returns the empty list; the finally block still runs with in still
            // null.
            if (!f.exists()) {
                return lines;
            }
            in = new BufferedReader(new FileReader(f));
            String line;
            while ((line = in.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            // Close any resources
            new FileUtilsImpl().close(new Closeable[]{in});
        }
        return lines;
    }

    private List<Map<String, String>> getFileData(final String fileName, int headerLines) {
        String containsStr = null;
        return getFileData(fileName, containsStr, headerLines);
    }

    /**
     * Turns a tab-separated file into one map per data row, keyed by header. With headerLines
     * above 1, each extra header line is joined to the first with "_"; for example, "Depth" and
     * "Fwd" give "Depth_Fwd". When containsStr is given, only rows containing it are kept.
     */
    private List<Map<String, String>> getFileData(final String fileName, final String containsStr, int headerLines) {
        log.debug("getFileData:" + fileName + " headerLines:" + headerLines);

        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        List<String> rows = Collections.emptyList();

        try {
            rows = getFileLines(fileName);
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }

        // A file with only a header, or with no lines, gives an empty list.
        if (rows.size() <= 1) {
            log.error("getFileData - no header:" + fileName);
            return data;
        }
        String header = rows.get(0);

        String[] htokens = MetadataTableModel.SPLIT_TAB_PATTERN.split(header, 0);
        log.info(fileName + " header  len:" + htokens.length);
        rows.remove(0);

        // merge additional header lines into the column keys
        for (int i = 1; i < headerLines; i++) {
            String h2 = rows.get(0);
            rows.remove(0);
            String[] ht2 = MetadataTableModel.SPLIT_TAB_PATTERN.split(h2, 0);
            for (int hi = 0; hi < htokens.length; hi++) {
                // Each extra header line needs at least as many fields as the first, since every
                // first-line key takes the field at the same index.
                htokens[hi] = htokens[hi].trim() + "_" + ht2[hi].trim();
            }
        }
        log.info("getFileData headers:" + htokens.length);

        if (log.isDebugEnabled()) {
            for (String htoken : htokens) {
                log.debug("file HEADER:" + htoken);
            }
        }

        for (String row : rows) {
            if (containsStr != null) {
                if (!row.contains(containsStr)) {
                    continue;
                }
            }
            log.info("getFileData ----------------------");

            // keep empty fields between consecutive tabs
            String rrow = row.replaceAll("\t\t", "\t \t");
            // Consecutive tabs were given a space between them first, so the split keeps the empty
            // field; for example, "a\t\tb" yields "a", " " and "b".
            String[] tokens = MetadataTableModel.SPLIT_TAB_PATTERN.split(rrow, 0);

            if (htokens.length > tokens.length) {
                log.info(fileName + " getFileData - not enough data - row len:" + tokens.length);
            } else if (htokens.length < tokens.length) {
                log.info(fileName + " getFileData - too much data - row len:" + tokens.length);
            }

            log.debug("getFileData row len:" + tokens.length);

            if (tokens.length > 0) {
                Map<String, String> keyValueMap = new HashMap<String, String>();
                for (int i = 0; i < htokens.length; i++) {
                    String key = htokens[i];
                    if (i < tokens.length) {
                        String value = tokens[i];
                        keyValueMap.put(key, value);
                    } else {
                        // Missing trailing columns map to an empty string, so every row map holds
                        // every header key; extra columns are dropped.
                        keyValueMap.put(key, "");

                    }
                }

                data.add(keyValueMap);
            } else {
                log.error("not enough tokens:" + tokens.length);
            }
        }

        log.debug("getFileData rows:" + data.size());
        return data;
    }


    /**
     * projectType is not used; two attempts are made on the given location.
     */
    public void startContigAlignFlowgramThread(ProjectType projectType, File projectLocation)
    {
        int numTries = 2;
        startContigAlignFlowgramThread(projectLocation, numTries);
    }

    /**
     * Try to start the contigAlignFlowgramThread, numTries times.  The status of each attempt
     * is reported through setGetProjAlignDataStatus.
     */
    private void startContigAlignFlowgramThread(File projectLocation, int numTries) {
        // Each attempt shuts down any existing reader and then creates, configures and starts a
        // new one. The first attempt that reports the executable running ends the loop, with 500
        // ms pauses between failed attempts; for example, 5 tries wait at most 2 s.
        for (int tryNum = 1; tryNum <= numTries; tryNum++) {
            if (contigAlignFlowgram != null) {
                contigAlignFlowgram.shutdown();
            }
            contigAlignFlowgram = new ContigAlignFlowgram(projectLocation);
            contigAlignFlowgram.setExecutable(ContigAlignFlowgram.GETPROJALIGNDATA_EXEC);
            contigAlignFlowgram.start();
            if (contigAlignFlowgram.isGetProjAlignDataRunning()) {
                setGetProjAlignDataStatus(true);
                log.info("Success starting contigAlignFlowgram on try " + tryNum);
                break;
            } else {
                setGetProjAlignDataStatus(false);
                log.info("Failed starting contigAlignFlowgram on try " + tryNum);
                if (tryNum < numTries) {
                    try {
                        Thread.sleep(500);
                    }
                    catch (InterruptedException ie) {
                        log.warn(ie.getMessage(), ie);
                    }
                }
            }
        }
        // Once started, the contig filter is set off with graph view and on without it; sendCmd
        // consumes the acknowledgement of that command.
        if (isGetProjAlignDataStatus()) {
            if (Project.isGraphViewEnabled()) {
                log.info("setConfigFilterOff");
                sendCmd("setContigFilterOff");
            } else {
                log.info("setConfigFilterOn");
                sendCmd("setContigFilterOn");
            }
        } else {
            logFailureToStartContigAlignFlowgram(ContigAlignFlowgram.GETPROJALIGNDATA_EXEC);
        }
    }


    /**
     * Reads only one line after the acknowledgement and answers true if it contains "yes"; any
     * further reply lines are not read here.
     */
    public boolean isMetadataPresent() {
        final String command = "isMetadataPresent";
        String response;
        synchronized (contigAlignFlowgramSync) {
            if (sendCmd(command) == false) {
                log.error("send cmd error:" + command);
                return false;
            }
            response = contigAlignFlowgram != null ? contigAlignFlowgram.getLine() : null;
        }

        log.info("isMetdataPresent - cmd:" + command + ":" + response);
        return response != null && response.contains("yes");
    }

    public void stopContigAlignFlowgramThread() {
        if (contigAlignFlowgram != null) {
            contigAlignFlowgram.shutdown();
        }
    }

    private void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * While a run is active the failure is only logged. Otherwise the fault message is posted
     * once, until runProject or editProject clears the flag.
     */
    private void logFailureToStartContigAlignFlowgram(String command) {
        final String error = "Can't send command " + command
                       + " because contigAlignFlowgram is null and can't be restarted";
        log.error(error);
        if (isRunning()) {
            log.debug("Couldn't start ContigAlignFlowgram, but another program was running");
        } else {
            // report the failure only once
            if (isGetContigAlignDataErrorReported == false) {
                final String sum = "Cannot read alignments or metadata";
                final String detail =
                        "Unable to launch back-end program to read alignment results.\n"
                       + "This normally occurs if the project is in use by another instance of the program,\n"
                       + "if a computation on the project is being run from the command line,\n"
                       + "or if one or more of the project's read files have been moved from their\n"
                       + "original locations.\n"
                       + "If that is not the case, then some data indices may be in an inconsistent state.\n"
                       + "Performing a full (non-incremental) analysis may remedy the situation.\n"
                       + "If not, please report this error to your customer support representative";
                this.addMessage(ServiceMessage.Level.Fault, sum, detail);
                isGetContigAlignDataErrorReported = true;
            }
        }
    }

    /**
     * The multiplex metadata getters read hidden files from the project's "mapping" folder with a
     * single header line, so no header lines are merged.
     */
    public List<Map<String, String>> getMultiHCGenotypesStats() {
        String fileName = ".multiplexHCSampleVariantFrequencyMetadata";
        return getFileData(fileName, 1);
    }

    public List<Map<String, String>> getMultiAllGenotypesStats() {
        String fileName = ".multiplexAllSampleVariantFrequencyMetadata";
        return getFileData(fileName, 1);
    }

    public List<Map<String, String>> getMultiHCReportStats() {
        String fileName = ".multiplexHCReportMetadata";
        return getFileData(fileName, 1);
    }

    public List<Map<String, String>> getMultiAllReportStats() {
        String fileName = ".multiplexAllReportMetadata";
        return getFileData(fileName, 1);
    }
}
