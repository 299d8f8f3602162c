package com.melsato.assembly.service.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melsato.assembly.service.status.RunProgress.ProgressState;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The outcome of a run as read from the progress file: the last marker after the last start
 * line decides.
 */
public class RunProgressTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String START = "Mapping computation starting at: 2024/01/02 03:04:05";

    @Test
    public void theLastRunsMarkerDecidesTheOutcome() throws Exception {
        assertEquals(ProgressState.Completed, state(START, "Indexing reads...",
                "Mapping computation succeeded at: 2024/01/02 03:04:09"));
        assertEquals(ProgressState.Completed, state(START, "All samples completed"));
        assertEquals(ProgressState.Error, state(START, "Indexing reads...", "Error: the project has no read files."));
        assertEquals(ProgressState.Stopped, state(START, "stopRun called: the computation stopped"));
        // a run still going: the success of an earlier run does not count
        assertEquals(ProgressState.Unknown, state(START, "Mapping computation succeeded at: x",
                "Assembly computation starting at: 2024/01/02 04:00:00", "Indexing reads...", "  -> 1 of 2"));
        // a later marker wins over an earlier one of the same run
        assertEquals(ProgressState.Completed, state(START, "Error: a recoverable problem",
                "Mapping computation succeeded at: x"));
    }

    @Test
    public void onlyAFileWithoutOutcomeCountsAsRunning() throws Exception {
        assertFalse(RunProgress.checkIfRunning(new File(tmp.getRoot(), "missing.txt")));
        assertTrue(RunProgress.checkIfRunning(file(START, "Indexing reads...")));
        assertFalse(RunProgress.checkIfRunning(file(START, "Error: failed")));
    }

    private ProgressState state(String... lines) throws Exception {
        return RunProgress.determineState(file(lines));
    }

    private File file(String... lines) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
