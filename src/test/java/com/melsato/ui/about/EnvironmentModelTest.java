/*
 * Checks that checkForVersionRequest prints the title followed by the version from this class's
 * bundle, and returns true, when any argument is --version or -version. Given -v, it prints
 * nothing and returns false. System.out is redirected into a buffer so that the output can be
 * compared.
 */
package com.melsato.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The version comes from the caller's bundle, here EnvironmentModelTest.properties.
 */
public class EnvironmentModelTest
{
    @Test
    public void versionRequestPrintsTitleAndVersion() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush makes every println reach the buffer before the buffer is read.
        System.setOut(new PrintStream(buffer, true));
        try {
            assertFalse(EnvironmentModel.checkForVersionRequest(new String[] { "-v", "x" }, "Tool"));
            assertEquals("", buffer.toString());
            assertTrue(EnvironmentModel.checkForVersionRequest(new String[] { "a", "--version" }, "Tool"));
            assertTrue(EnvironmentModel.checkForVersionRequest(new String[] { "-version" }, "Tool"));
        }
        finally {
            // Restoring the real stream in finally keeps later output on the console even after a
            // failed assertion.
            System.setOut(out);
        }
        String nl = System.lineSeparator();
        // Two matching calls print two lines, each ended by the platform separator that println
        // writes.
        assertEquals("Tool 1.2.3" + nl + "Tool 1.2.3" + nl, buffer.toString());
    }
}
