/*
 * Runs real processes through sh and cat, so it needs a Unix-like system. It checks that the
 * stream readers collect stdout and stderr, that the raw streams can talk to a running program,
 * and that a missing bundled tool resolves to null.
 */
package com.melsato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedWriter;
import java.io.IOException;

import org.junit.Test;

public class ExternalCommandTest
{
    @Test
    public void readersCollectBothStreams() {
        ExternalCommand cmd = new ExternalCommand(new String[] { "sh", "-c",
            "echo first; echo second; echo 'Warn: w' >&2; echo 'Error: bad' >&2; exit 3" });
        ExternalCommand.DefaultConsumingStreamReader stdout = new ExternalCommand.DefaultConsumingStreamReader(true);
        ExternalCommand.DefaultMultiLineStreamReader stderr = new ExternalCommand.DefaultMultiLineStreamReader();
        cmd.setStdoutReader(stdout);
        cmd.setStderrReader(stderr);
        try {
            cmd.run();
            assertEquals(3, cmd.getExitValue());
            // The readers are awaited before their collected text is checked below.
            cmd.waitOnReaders();
        }
        finally {
            cmd.close();
        }
        assertTrue(stdout.sawData());
        assertEquals("first", stdout.getFirstLine());
        assertEquals("Warn: w\nError: bad", stderr.getLines());
        assertTrue(stderr.hasProblem());
        // Only the line starting with "Error:" counts as a problem; the "Warn:" line does not.
        assertEquals("Error: bad", stderr.getProblems());
        assertFalse(stderr.hasException());
        assertFalse(cmd.isRunning());
        // A second close must not throw.
        cmd.close();
    }

    @Test
    public void rawStreamsTalkToAnInteractiveProgram() throws IOException {
        ExternalCommand cmd = new ExternalCommand(new String[] { "cat" });
        try {
            cmd.run();
            BufferedWriter stdin = cmd.getCmdStdin();
            stdin.write("stop");
            stdin.newLine();
            // Without the flush, cat would not get the line and readLine would block.
            stdin.flush();
            assertEquals("stop", cmd.getCmdStdout().readLine());
            // cat keeps running because its stdin is still open.
            assertTrue(cmd.isRunning());
        }
        finally {
            cmd.close();
        }
        assertFalse(cmd.isRunning());
    }

    @Test
    public void missingProgramIsNullAndFailsWithNullPointerException() {
        String path = ExternalCommand.resourceNameToFilePath("/noSuchTool");
        assertNull(path);
        // The null path goes into the argument array, so run is expected to fail with a
        // NullPointerException; close is still called.
        ExternalCommand cmd = new ExternalCommand(new String[] { path, "/tmp" });
        try {
            cmd.run();
            throw new AssertionError("run() should fail");
        }
        catch (NullPointerException expected) {
            cmd.close();
        }
    }
}
