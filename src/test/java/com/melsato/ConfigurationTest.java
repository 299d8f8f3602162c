/*
 * Runs Configuration against a temporary folder used as the user's home, so each test starts with
 * no stored settings. It checks the defaults, where the settings file is put, that stored values
 * win over defaults, and that lists survive a reload.
 */
package com.melsato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationTest
{
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /**
     * Restored after each test so that later tests see the real home directory again.
     */
    private String savedHome;

    /**
     * Sets one default of its own, as the application's settings do.
     */
    private static class TestConfiguration extends Configuration
    {
        TestConfiguration() throws BaseException {
            // Under this name the settings go to .test/test.properties in the home folder, as the
            // first test asserts.
            super("test");
        }

        @Override
        protected void applyDefaults() {
            // The base defaults are applied first; the assertions on app.x and
            // app.resultsDividerLocation depend on them.
            super.applyDefaults();
            getProperties().setProperty("app.last", "default");
        }
    }

    @Before
    public void pointHomeToTemp() {
        savedHome = System.getProperty("user.home");
        // Must run before any TestConfiguration is built, because the file location follows
        // user.home.
        System.setProperty("user.home", home.getRoot().getPath());
    }

    @After
    public void restoreHome() {
        System.setProperty("user.home", savedHome);
    }

    @Test
    public void storedValuesOverrideDefaults() throws BaseException {
        TestConfiguration first = new TestConfiguration();
        assertEquals("default", first.getProperties().getProperty("app.last"));
        assertEquals(String.valueOf(Integer.MIN_VALUE), first.getProperties().getProperty("app.x"));
        assertEquals(-1, Integer.parseInt(first.getProperties().getProperty("app.resultsDividerLocation")));
        assertEquals(true, new File(home.getRoot(), ".test/test.properties").isFile());

        first.saveItem("app.last", "/data");
        // A fresh instance reads the file again, so the saved value must have reached disk and
        // replaced the default.
        assertEquals("/data", new TestConfiguration().getProperties().getProperty("app.last"));
    }

    @Test
    public void listsRoundTripAndShrink() throws BaseException {
        TestConfiguration config = new TestConfiguration();
        // A list that was never written reads as an empty array, not as null.
        assertArrayEquals(new String[0], config.readList("app.recent"));

        // The comma inside the first entry checks that entries holding commas come back whole.
        config.writeList("app.recent", Arrays.asList("/a,b/p1", "/c/p2", "/d/p3"));
        config.writeList("app.recent", Arrays.asList("/c/p2", "/a,b/p1"));

        TestConfiguration reloaded = new TestConfiguration();
        assertArrayEquals(new String[] { "/c/p2", "/a,b/p1" }, reloaded.readList("app.recent"));
        // Writing a shorter list must remove the keys left over from the longer one.
        assertEquals(null, reloaded.getProperties().getProperty("app.recent.2"));
    }
}
