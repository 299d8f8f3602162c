/*
 * Creates one assembler project for the whole class under a temp home folder and drives
 * ServiceAssemblyAdapter against it. One test adds read files that fail, first unreadable content
 * and then an unknown MID. It checks that each failure is recorded on the ReadDataToService passed
 * in, then adds a good file twice and checks it is listed once. The other test sets the minimum
 * read length back and forth and checks that the project XML comes out identical and without blank
 * lines.
 */
package com.melsato.assembly.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melsato.assembly.AppConfiguration;
import com.melsato.assembly.model.ReadType;
import com.melsato.assembly.view.projectdata.MIDOption;
import com.melsato.observer.EventHubAdapter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * What addRun reports back for read files it cannot take, and the project XML the program writes
 * itself (stand-in tools from stubs/).
 */
public class ReadFilesTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static String savedHome;
    private static ServiceAssemblyAdapter adapter;
    private static File project;

    @BeforeClass
    public static void setUp() throws Exception {
        savedHome = System.getProperty("user.home");
        // Home is redirected before validate runs and restored in tearDown.
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        AppConfiguration.validate();
        project = new File(tmp.getRoot(), "P");
        adapter = new ServiceAssemblyAdapter(new EventHubAdapter());
        assertTrue(adapter.createProject(project, ProjectType.Assembler, false, false));
        assertTrue(adapter.openProject(project));
    }

    @AfterClass
    public static void tearDown() {
        adapter.close();
        System.setProperty("user.home", savedHome);
    }

    @Test
    public void addRunFailuresMarkTheReadAndWarningsCountAsAdded() throws Exception {
        // Content that is not SFF under an .sff name.
        File bad = write("bad.sff", "not a read file\n");
        File good = write("good.fna", ">r1\nACGTACGTACGTTTGACCA\n>r2\nGGCATTACGATCCAGT\n");
        ReadDataToService badRead = read(bad, Collections.<MIDOption>emptyList());
        // The failure marks the read object itself: isError is set and the description names the
        // file.
        assertFalse(adapter.addReadData(Collections.singletonList(badRead)));
        assertTrue(badRead.isError());
        assertTrue(badRead.getErrorDescription(), badRead.getErrorDescription().contains("bad.sff"));

        // a MID name that is not in the named group of the MID configuration
        adapter.setMidConfigFile(new File(getClass().getResource(
                "/com/melsato/assembly/view/projectdata/MIDConfig.parse").toURI()).getPath());
        // MID99 is requested from group GSMIDs of the test resource; the add fails and the error
        // names the MID.
        ReadDataToService unknownMid = read(good,
                Collections.singletonList(new MIDOption(true, "GSMIDs", "MID99", "ACGT", "", 1)));
        assertFalse(adapter.addReadData(Collections.singletonList(unknownMid)));
        assertTrue(unknownMid.getErrorDescription(), unknownMid.getErrorDescription().contains("MID99"));
        // Reset so that later adds use no MID configuration.
        adapter.setMidConfigFile(null);

        // The first add of good.fna succeeds.
        assertTrue(adapter.addReadData(Collections.singletonList(read(good, Collections.<MIDOption>emptyList()))));
        // the same file again is only a warning
        ReadDataToService again = read(good, Collections.<MIDOption>emptyList());
        assertTrue(adapter.addReadData(Collections.singletonList(again)));
        assertFalse(again.isError());
        List<String> paths = new ArrayList<>();
        // good.fna is listed once: neither the failed adds nor the repeated path added an entry.
        for (Iterator<ReadDataFromService> it = adapter.getReadFiles(); it.hasNext(); ) {
            paths.add(it.next().getPath().getPath());
        }
        assertEquals(Collections.singletonList(good.getPath()), paths);
    }

    @Test
    public void settingsAreWrittenWithoutAddingBlankLines() throws Exception {
        File xml = new File(project, "assembly/454AssemblyProject.xml");
        // The first call may itself rewrite the file, so the reference text is taken after it.
        adapter.setMinReadLength(30);
        String first = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        adapter.setMinReadLength(31);
        // Changing the value and changing it back must give back exactly the same text.
        adapter.setMinReadLength(30);
        String again = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        assertEquals(first, again);
        // The regex also catches lines that hold only whitespace between two newlines, not just
        // empty lines.
        assertFalse(first, first.contains("\n\n") || first.matches("(?s).*\\n\\s+\\n.*"));
        assertTrue(first, first.contains("<minimumReadLength>30</minimumReadLength>"));
    }

    private static ReadDataToService read(File file, List<MIDOption> mids) {
        // Every read is typed FASTA here, even bad.sff. The MID list is copied into a new list and
        // the read is marked as not paired-end.
        ReadDataToService read = new ReadDataToService(file, ReadType.FASTA, "", new ArrayList<>(mids));
        read.setPairedEndStatus(com.melsato.assembly.model.PairedEndStatus.NonPairedEnd);
        return read;
    }

    private static File write(String name, String text) throws Exception {
        // The file is written under the temp root; US-ASCII covers the plain texts used.
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.US_ASCII));
        return file;
    }
}
