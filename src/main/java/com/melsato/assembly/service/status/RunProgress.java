/*
 * Watches a run's progress file to tell whether a computation finished, failed, was stopped or is
 * still going, and passes new lines to listeners as ProjectCommandStatus events through EventHub.
 * waitTillNotRunning can first wait for the file to change from a known starting size. It then
 * reads the tail after the last computation-start line and polls a LogFileTailer running on its
 * own thread until a terminal line appears, setStop is called, or the thread is interrupted.
 * Static helpers classify a file from its tail without starting a tailer. Every line is classified
 * by determineStateFromLastLine, which looks for completion, error and stop markers.
 */
package com.melsato.assembly.service.status;

import com.melsato.FileTail;
import com.melsato.LogFileTailer;
import com.melsato.NoneImpl;
import com.melsato.Optional;
import com.melsato.Pair;
import com.melsato.PairImpl;
import com.melsato.Predicate;
import com.melsato.ProcessTailCallback;
import com.melsato.SomeImpl;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.service.event.ProjectEventProperty;
import com.melsato.assembly.service.event.ProjectStatusEvent;
import com.melsato.collections.ListUtils;
import com.melsato.collections.ListUtilsImpl;
import com.melsato.observer.EventHub;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RunProgress
{
    private static final Log LOG = LogFactory.getLog(RunProgress.class);
    private final Resources resources = ResourceFactory.get(getClass());

    /**
     * A start line must contain this phrase plus either the Mapping or the Assembly word (see
     * LookAfterPredicate); both checks are case-sensitive.
     */
    public static final String PROGRESS_FILE_COMPUTE_START_KEYWORD = "computation starting at";
    public static final String PROGRESS_FILE_COMPUTE_START_ASSEMBLER_KEYWORD = "Assembly";
    public static final String PROGRESS_FILE_COMPUTE_START_MAPPER_KEYWORD = "Mapping";
    /**
     * Compared against the lower-cased line, so it matches in any letter case; the stop and error
     * keywords below are matched case-sensitively.
     */
    public static final String PROGRESS_FILE_END_KEYWORD = "computation succeeded";
    public static final String PROGRESS_FILE_STOPPED_KEYWORD = "stopRun called";
    public static final String PROGRESS_FILE_ERROR_KEYWORD = "Error:";

    private final File progressFile;
    private final EventHub eventHub;
    private final Object source;
    private final ProjectType projectType;

    /**
     * Volatile so that a setStop call from another thread is seen by the polling loop, which also
     * sets the flag itself once a terminal state is found.
     */
    private volatile boolean stop;

    /**
     * File length supplied by the caller; waitForFileChange treats any other length as proof that
     * the run wrote to the file.
     */
    private final long progressFileStartingSize;

    /**
     * Minutes without new lines before a no-response warning is sent; with 100 ms polls this is
     * 180*60*1000/100 = 108000 empty polls.
     */
    private static final long STALL_MINUTES = 180L;
    /**
     * An existing progress file left unmodified for longer than this is reported as old on the
     * first poll, but only when no initial change was awaited.
     */
    private static final int OLD_PROGRESS_FILE_TIME_MAX_MINUTES = 360; // 6 hours

    /**
     * Total time waitForFileChange polls; at 1000 ms per poll this gives 10 checks.
     */
    private static final int INITIAL_FILE_CHANGE_TIME_MS = 10000;

    /**
     * Prefix put in front of each line of the stall message.
     */
    public static final String NO_RESPONSE_MSG = "No response:";

    /**
     * Outcome read from the progress file; Unknown means no terminal line was found, and
     * checkIfRunning treats that as still running.
     */
    public enum ProgressState
    {
        Completed, Error, Stopped, Unknown
    }

    public RunProgress(final File progressFile,
            final long progressFileStartingSize, final EventHub eventHub,
            final Object source, final ProjectType projectType)
    {
        this.progressFile = progressFile;
        this.progressFileStartingSize = progressFileStartingSize;
        this.eventHub = eventHub;
        this.source = source;
        this.projectType = projectType;
    }

    public void setStop()
    {
        LOG.info("set stop flag");
        stop = true;
    }

    /**
     * Polls once a second for up to ten seconds and returns true as soon as the length differs
     * from the starting size or the modification time differs from its value at entry; returns
     * false on timeout or on any Throwable, including an interrupted sleep.
     */
    private boolean waitForFileChange(final File file)
    {

        final int sleepTimeMs = 1000;
        final int loop = INITIAL_FILE_CHANGE_TIME_MS / sleepTimeMs;

        final long startSize = progressFileStartingSize;

        LOG.debug(file.getAbsolutePath() + " startSize:" + startSize);

        // The timestamp baseline is taken now, while the size baseline comes from the caller and
        // may be older.
        final long itime = file.lastModified();
        for (int i = 0; i < loop; i++)
        {
            try
            {

                LOG.debug("stop flag:" + stop);

                long currentSize = file.length();

                LOG.debug(file.getAbsolutePath() + " currentSize:"
                        + currentSize);

                // The size check runs first, e.g. startSize 0 and currentSize 120 returns true
                // without looking at the timestamp.
                if (currentSize != startSize)
                {
                    LOG.info("wait - file changed initial:" + startSize
                            + " current:" + currentSize);
                    return true;
                }
                else
                {
                    // Equal sizes can still mean a rewrite, so a changed modification time also
                    // counts as a change.
                    long ftime = file.lastModified();
                    if (itime == ftime)
                    {
                        Thread.sleep(sleepTimeMs);

                    }
                    else
                    {
                        LOG.debug("file modified time changed");
                        return true;
                    }

                }

            }
            catch (Throwable t)
            {
                LOG.error(t);
                return false;
            }
        }
        return false;
    }

    /**
     * Tails the progress file until the run is no longer running, firing the
     * new lines as status events.
     */
    public ProgressState waitTillNotRunning(final boolean waitForInitialChange)
    {
        LOG.info("waitTillNotRunning ---- waitForInitialChange:" + waitForInitialChange);
        // Stays Unknown unless a terminal line is seen or the initial wait fails; a missing file
        // also returns Unknown.
        ProgressState state = ProgressState.Unknown;
        if (waitForInitialChange)
        {
            // If the run did not touch the file within ten seconds, one error event with a
            // localized message is fired and Error is returned without tailing.
            boolean changed = waitForFileChange(progressFile);
            if (!changed)
            {
                LOG.error("wait - progress file change timeout");
                state = ProgressState.Error;
                List<String> newLines = Arrays.asList(new String[] { resources.getString("run.message.newbler.did.not.start") });
                ProjectStatusEvent pse = new ProjectStatusEvent("progress", newLines, state == ProgressState.Error);
                eventHub.fireChange(eventHub.createChange(source, ProjectEventProperty.ProjectCommandStatus, null, pse));
                return state;
            }
        }
        // With no file there is nothing to tail, so Unknown is returned and no event is fired.
        if (!progressFile.exists())
        {
            LOG.error("waitTillNotRunning - no progress file:" + progressFile);
            return state;
        }
        LOG.debug("waitTillNotRunning  progress file:" + progressFile);

        // The callback decides which tail lines seed the loop, e.g. only the last line in its
        // hitStart case.
        StateAndLinesProcessTailCallback scb = new StateAndLinesProcessTailCallback();
        List<String> lastLines = new ArrayList<String>();
        LogFileTailer tailer = new LogFileTailer(progressFile, 1000L);
        try
        {
            Pair<ProgressState, List<String>> stateAndLines = tailer.processTail(new LookAfterPredicate(), scb);
            // Only the lines are used; the state in the pair is dropped and worked out again by
            // evaluateMulti on the loop's first pass.
            lastLines = stateAndLines.getSecond();
        }
        catch (IOException e)
        {
            // On a read failure lastLines stays the empty list, so the loop starts by counting a
            // stall poll.
            LOG.error("waitTill", e);
        }
        // Starts the tailer as a Runnable on its own thread; the loop then fetches new lines with
        // getLines after each 100 ms sleep.
        new Thread(tailer, "LogFileTailer").start();

        LOG.info("waitTillDone - stall time set to:" + STALL_MINUTES + " minutes");
        final long stallTime = STALL_MINUTES * 60L * 1000L;
        final long sleepTime = 100L;
        // 10800000 ms / 100 ms = 108000 polls make up the 180-minute stall window.
        final long stallMax = stallTime / sleepTime;

        List<String> newLines = lastLines;
        int stallCount = 0;
        boolean first = true;
        // The loop ends only when stop becomes true or the thread is interrupted, because the
        // stall counter is reset after each warning instead of ending the wait.
        while (!stop && stallCount < stallMax)
        {
            if (newLines.isEmpty())
            {
                stallCount++;
                // After a full stall window with no lines, the localized stall message is split on
                // newlines and each part is fired as a non-error event, then counting restarts.
                if (stallCount >= stallMax)
                {
                    LOG.error("stop waiting - stalled");
                    boolean error = false;
                    String part1;
                    if (projectType == ProjectType.Assembler)
                    {
                        part1 = resources.getString("run.message.newbler.stalled.assembler");
                    }
                    else
                    {
                        part1 = resources.getString("run.message.newbler.stalled.mapper");
                    }
                    LOG.info("stalled msg:" + part1);
                    String[] parts = part1.split("\n");
                    for (String p : parts)
                    {
                        ProjectStatusEvent pse = new ProjectStatusEvent("progress", NO_RESPONSE_MSG + p, error);
                        eventHub.fireChange(eventHub.createChange(source, ProjectEventProperty.ProjectCommandStatus,
                                null, pse));
                    }
                    stallCount = 0;
                }
            }
            else
            {
                stallCount = 0;
                // Keeps the last terminal marker in the batch, e.g. the lines "Error: x" then
                // "stopRun called" give Stopped.
                Pair<ProgressState, List<String>> sal = StateAndLinesProcessTailCallback.evaluateMulti(newLines);
                ProgressState state2 = sal.getFirst();
                // A batch without a marker does not reset a state found earlier.
                if (state2 != ProgressState.Unknown)
                {
                    state = state2;
                }
                // Once any terminal state is known the loop is told to end, but the current batch
                // is still fired below.
                if (state != ProgressState.Unknown)
                {
                    stop = true;
                    LOG.info("wait  not running state:" + state);
                }
                // The whole batch goes out as one event, flagged as an error only when the state
                // is Error.
                ProjectStatusEvent pse = new ProjectStatusEvent("progress", newLines, state == ProgressState.Error);
                eventHub.fireChange(eventHub.createChange(source, ProjectEventProperty.ProjectCommandStatus, null, pse));
            }

            // on the first pass, warn if an existing progress file has not been updated for a long time
            if (!waitForInitialChange && first)
            {
                first = false;
                long dt = getTimeSinceLastUpdate(progressFile);
                // Integer division, e.g. 21650000 ms since the last write gives 360 minutes, which
                // is not over the limit, while 361 minutes would be.
                long minutes = dt / 60000L;
                if (minutes > OLD_PROGRESS_FILE_TIME_MAX_MINUTES)
                {
                    LOG.error("wait - progress file is old - minutes:" + minutes);
                    String part1 = resources.getString("run.message.newbler.oldfile.part1");
                    String part2 = resources.getString("run.message.newbler.oldfile.part2");
                    // Sent as an error event, but the loop keeps waiting.
                    ProjectStatusEvent pse = new ProjectStatusEvent("progress", part1 + minutes + " " + part2, true);
                    eventHub.fireChange(eventHub.createChange(source, ProjectEventProperty.ProjectCommandStatus, null,
                            pse));
                }
            }
            try
            {
                Thread.sleep(sleepTime);
            }
            catch (InterruptedException e)
            {
                // The interrupt is logged, the flag is restored and waiting ends.
                LOG.error(e.getMessage(), e);
                Thread.currentThread().interrupt();
                break;
            }
            // Fetched after the sleep, so this batch is evaluated at the top of the next pass.
            newLines = tailer.getLines();
        }
        // Reached by every path that started the tailer, so its thread is told to stop however the
        // loop ended.
        tailer.stopTailing();
        LOG.info("exit waitTill state:" + state + " waitForInitialChange:" + waitForInitialChange);
        return state;
    }

    /**
     * Tail callback that pairs a progress state with the lines to report, used for the initial
     * read in waitTillNotRunning.
     */
    private static class StateAndLinesProcessTailCallback implements
            ProcessTailCallback<Pair<ProgressState, List<String>>>
    {
        private final ListUtils listUtils;

        public StateAndLinesProcessTailCallback()
        {
            listUtils = new ListUtilsImpl();
        }

        public Optional<Pair<ProgressState, List<String>>> evaluate(
                List<String> lines)
        {
            // Expects a non-empty list, since only lines.get(0) is classified.
            String line = lines.get(0);
            final ProgressState state = RunProgress.determineStateFromLastLine(line);

            if (state == ProgressState.Unknown)
            {
                return new NoneImpl<Pair<ProgressState, List<String>>>();
            }
            else if (state == ProgressState.Completed)
            {
                // return a list with only the first line
                List<String> onlyFirst = new ArrayList<String>(1);
                onlyFirst.add(lines.get(0));
                return new SomeImpl<Pair<ProgressState, List<String>>>(
                        new PairImpl<ProgressState, List<String>>(state,
                                onlyFirst));
            }
            else
            {
                return new SomeImpl<Pair<ProgressState, List<String>>>(
                        new PairImpl<ProgressState, List<String>>(state, lines));
            }
        }

        /**
         * Scans every line and keeps the last non-Unknown classification; the lines come back
         * unchanged, so an empty list gives Unknown with that same empty list.
         */
        public static Pair<ProgressState, List<String>> evaluateMulti(
                List<String> lines)
        {

            ProgressState state = ProgressState.Unknown;

            for (final String l : lines)
            {
                final ProgressState stateTemp = RunProgress.determineStateFromLastLine(l);
                if (stateTemp != ProgressState.Unknown)
                {
                    LOG.info("found state change l:" + l);
                    state = stateTemp;
                   
                }
            }
            return new PairImpl<ProgressState, List<String>>(state, lines);
        }

        @Override
        public Pair<ProgressState, List<String>> hitBoundary(List<String> lines)
        {
            // At the boundary the state is Unknown and all lines it was given are passed back.
            return new PairImpl<ProgressState, List<String>>(
                    ProgressState.Unknown, lines);
        }

        @Override
        public Pair<ProgressState, List<String>> hitStart(List<String> lines)
        {
            // At the file start only the last of the given lines is kept, through
            // ListUtils.getLastElementList.
            return new PairImpl<ProgressState, List<String>>(
                    ProgressState.Unknown, listUtils.getLastElementList(lines));
        }

        @Override
        public Pair<ProgressState, List<String>> noLines()
        {
            // Collections.emptyList is immutable, so callers must not add to the returned lines.
            List<String> emptyList = Collections.emptyList();
            return new PairImpl<ProgressState, List<String>>(
                    ProgressState.Unknown, emptyList);
        }
    }

    /**
     * State-only variant used by determineState; every outcome other than a classified line yields
     * Unknown.
     */
    private static class ProgressStateProcessTailCallback implements
            ProcessTailCallback<ProgressState>
    {
        public Optional<ProgressState> evaluate(List<String> lines)
        {
            // Only look at the first element
            String line = lines.get(0);

            ProgressState state = RunProgress.determineStateFromLastLine(line);

            return state == ProgressState.Unknown ? new NoneImpl<ProgressState>()
                    : new SomeImpl<ProgressState>(state);
        }

        @Override
        public ProgressState hitBoundary(List<String> lines)
        {
            return ProgressState.Unknown;
        }

        @Override
        public ProgressState hitStart(List<String> lines)
        {
            return ProgressState.Unknown;
        }

        @Override
        public ProgressState noLines()
        {
            return ProgressState.Unknown;
        }
    }

    /**
     * Matches the line that starts a mapping or assembly computation.
     */
    private static class LookAfterPredicate implements Predicate<String>
    {
        @Override
        public boolean evaluate(String s)
        {
            // E.g. "Mapping computation starting at ..." matches, but a line with only
            // "computation starting at", or with a lower-case "mapping", does not.
            return (s.contains(PROGRESS_FILE_COMPUTE_START_MAPPER_KEYWORD) || s.contains(PROGRESS_FILE_COMPUTE_START_ASSEMBLER_KEYWORD))
                    && s.contains(PROGRESS_FILE_COMPUTE_START_KEYWORD);
        }
    }

    /**
     * Walks the file tail with the start-line predicate and the state-only callback; any
     * IOException is logged and gives Unknown, which checkIfRunning reads as still running.
     */
    public static ProgressState determineState(final File progressFile)
    {
        ProgressState state;
        try
        {
            // look after the last computation start line
            state = FileTail.processTail(progressFile, new LookAfterPredicate(), new ProgressStateProcessTailCallback());
        }
        catch (IOException e)
        {
            LOG.error("Couldn't determine State");
            state = ProgressState.Unknown;
        }
        return state;
    }

    /**
     * Checks run in a fixed order, so a line with both "computation succeeded" and "Error:" counts
     * as Completed; the first two checks ignore case, the last two do not.
     */
    private static ProgressState determineStateFromLastLine(final String lastLine)
    {
        ProgressState state = ProgressState.Unknown;
        if (lastLine.toLowerCase().contains(PROGRESS_FILE_END_KEYWORD))
        {
            state = ProgressState.Completed;
        }
        else if (lastLine.toLowerCase().contains("all samples completed"))
        {
            state = ProgressState.Completed;
            LOG.info("determineState - all samples - completed:" + lastLine);
        }
        else if (lastLine.contains(PROGRESS_FILE_ERROR_KEYWORD))
        {
            state = ProgressState.Error;
        }
        else if (lastLine.contains(PROGRESS_FILE_STOPPED_KEYWORD))
        {
            state = ProgressState.Stopped;
        }
        return state;
    }

    public static long getTimeSinceLastUpdate(File progressFile)
    {
        // File.lastModified returns 0 for a missing file, so the result is then the whole current
        // epoch time in ms.
        long mt = progressFile.lastModified();
        long ct = System.currentTimeMillis(); // milliseconds
        return ct - mt;
    }

    /**
     * Check if the progressfile provided shows the run as still running.
     * 
     * @param progressFile
     *            the path for a newbler run to keep providing progress
     *            information.
     * @return true if no completed, error or stopped state was found, false
     *         otherwise or if the file does not exist.
     */
    public static boolean checkIfRunning(String progressFile)
    {
        File file = new File(progressFile);
        return checkIfRunning(file);
    }

    /**
     * A null or missing file counts as not running; otherwise only Unknown counts as running, and
     * that includes a failed read inside determineState.
     */
    public static boolean checkIfRunning(File progressFile)
    {
        boolean running;
        if (progressFile == null)
        {
            LOG.error("progressfile null");
            running = false;
        }
        else if (!progressFile.exists())
        {

            LOG.info(progressFile + " does not exist");
            running = false;
        }
        else
        {
            ProgressState pState = RunProgress.determineState(progressFile);
            LOG.info("checkIfRunning - determine state:" + pState);
            running = pState == ProgressState.Unknown;
        }
        return running;
    }

}
