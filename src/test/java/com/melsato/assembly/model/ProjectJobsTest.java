/*
 * Exercises Project end to end from a temporary home folder: setUp builds a seeded random genome,
 * two reference files, two FASTA read files and a hand-built SFF file once, and each test creates
 * projects from them. Projects are saved and then reopened as fresh Project instances, so each
 * assertion checks what came back from disk rather than what is held in memory. The run test
 * starts an analysis, waits on the RunComplete property and the progress file, reads the
 * statistics tables back as TSV, then starts a background run and stops it. Every project made by
 * newProject or open goes into the shared opened list, which tearDown closes before restoring
 * user.home.
 */
package com.melsato.assembly.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.melsato.Utilities;
import com.melsato.analysis.FileFormat;
import com.melsato.assembly.AppConfiguration;
import com.melsato.assembly.service.FileToService;
import com.melsato.assembly.service.PairAlignMode;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.service.ReadDataFromService;
import com.melsato.assembly.service.ReadDataToService;
import com.melsato.assembly.service.status.RunProgress;
import com.melsato.assembly.view.projectdata.MIDOption;
import com.melsato.assembly.view.projectdata.ProjectDataTabPane;
import com.melsato.observer.EventHubAdapter;
import com.melsato.ui.action.ActionInfoMap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The project jobs through Project and the service adapters, driving the stand-in tools of
 * stubs/: saving a new project with its reads and references, changing them, the parameters,
 * a run with its read and reference statistics and the TSV output, and stopping a run.
 */
public class ProjectJobsTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The ten-base barcode put in front of the first six reads of mid.sff; the same string is
     * given as the MID sequence when that file is added.
     */
    private static final String MID1 = "ATGGACAACG";
    /**
     * The barcode put in front of the first eight reads of custom.fna; the last four of its twelve
     * reads carry no barcode.
     */
    private static final String CUSTOM = "ACGTACGTAC";
    private static String savedHome;
    private static File data;
    private static String genome;
    /**
     * Every Project built by newProject or open, kept so that tearDown can close all of them,
     * including those from a failed test.
     */
    private static final List<Project> opened = new ArrayList<>();

    @BeforeClass
    public static void setUp() throws Exception {
        // user.home is saved and then pointed at a temporary folder before
        // AppConfiguration.validate runs; tearDown puts the saved value back.
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        AppConfiguration.validate();
        data = tmp.newFolder("data");
        // The fixed seed makes the 3000-base genome the same on every run, so the read counts and
        // base totals asserted in the TSV stay stable.
        Random random = new Random(11);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 3000; i++) {
            sb.append("ACGT".charAt(random.nextInt(4)));
        }
        genome = sb.toString();
        write("ref.fna", ">chr1\n" + genome + "\n");
        // ref2.fna holds bases 1000 to 1999 of the genome as a second, shorter reference.
        write("ref2.fna", ">chr2\n" + genome.substring(1000, 2000) + "\n");
        StringBuilder fasta = new StringBuilder();
        StringBuilder more = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            // Read i is 150 genome bases; c0 to c7 get the CUSTOM prefix and c8 to c11 are bare,
            // while more.fna uses reads 20 to 31 with no prefix.
            fasta.append(">c").append(i).append('\n').append(i < 8 ? CUSTOM : "").append(read(i)).append('\n');
            more.append(">m").append(i).append('\n').append(read(i + 20)).append('\n');
        }
        write("custom.fna", fasta.toString());
        write("more.fna", more.toString());
        String[] sff = new String[10];
        for (int i = 0; i < sff.length; i++) {
            // The first six SFF reads carry the MID1 prefix and the last four do not; reads 40 to
            // 49 start at other genome offsets than the FASTA reads.
            sff[i] = (i < 6 ? MID1 : "") + read(i + 40);
        }
        Files.write(new File(data, "mid.sff").toPath(), sff(sff));
    }

    @AfterClass
    public static void tearDown() {
        for (Project p : opened) {
            p.close();
        }
        System.setProperty("user.home", savedHome);
    }

    @Test
    public void readsAreAddedChangedAndRemovedThroughSaveAndOpen() throws Exception {
        Project project = newProject(ProjectType.Assembler, "asm");
        ReadDataToService sff = new ReadDataToService(new File(data, "mid.sff"), ReadType.GS, "",
                Collections.singletonList(new MIDOption(true, "GSMIDs", "MID1", MID1, "", 2)));
        sff.setPairedEndStatus(PairedEndStatus.NonPairedEnd);
        ReadDataToService custom = new ReadDataToService(new File(data, "custom.fna"), ReadType.FASTA, "",
                new ArrayList<>(Collections.singletonList(new MIDOption(true, "Custom", "c1", CUSTOM, "", 1))));
        project.addToServiceReadData(Arrays.asList(sff, custom));
        project.setMidConfigFile(project.getDefaultMidConfigFile().getAbsolutePath());
        assertTrue(project.save());
        // save must have written the assembly project XML under the project folder for an
        // assembler project.
        assertTrue(new File(project.getProjectFullPath(), "assembly/454AssemblyProject.xml").isFile());

        // Reopening into a new Project instance makes the following checks read what save wrote to
        // disk.
        Project reopened = open(ProjectType.Assembler, project);
        ReadDataFromService sffIn = fromService(reopened, "mid.sff");
        assertEquals(ReadType.GS, sffIn.getReadType());
        assertFalse(sffIn.isPairedEnd());
        assertEquals("MID1", sffIn.getMIDOptionsList().get(0).getName());
        assertEquals(MID1, sffIn.getMIDOptionsList().get(0).getSequence());
        ReadDataFromService customIn = fromService(reopened, "custom.fna");
        assertEquals(ReadType.FASTA, customIn.getReadType());
        assertEquals(CUSTOM, customIn.getMIDOptionsList().get(0).getSequence());

        // A paired-end change, a removal and an addition go out in one save.
        facade(reopened, "mid.sff").setPairedEndReadStatus(PairedEndStatus.PairedEnd);
        reopened.removeReadData(Collections.singletonList(facade(reopened, "custom.fna")));
        reopened.addToServiceReadData(Collections.singletonList(
                new ReadDataToService(new File(data, "more.fna"), ReadType.FASTA, "", new ArrayList<MIDOption>())));
        assertTrue(reopened.save());
        Project third = open(ProjectType.Assembler, project);
        // The reopened third project still sees mid.sff as paired-end and lists only mid.sff and
        // more.fna; the names are sorted so the comparison does not depend on listing order.
        assertTrue(fromService(third, "mid.sff").isPairedEnd());
        List<String> names = new ArrayList<>();
        for (ReadDataFacade f : third.getReadDataLessRemovals()) {
            names.add(f.getName());
        }
        Collections.sort(names);
        assertEquals(Arrays.asList("mid.sff", "more.fna"), names);
    }

    @Test
    public void referencesAndParametersAreSavedAndReadBack() throws Exception {
        Project project = newProject(ProjectType.Mapper, "map");
        project.addReference(new ReferenceFacade(new FileToService(new File(data, "ref.fna"))));
        project.addReference(new ReferenceFacade(new FileToService(new File(data, "ref2.fna"))));
        project.setMinReadLength(25);
        project.setSeedStep(10);
        project.setMinOverlapLength("45%");
        project.setAce(AceMode2.Consed);
        project.setPairAlignment(PairAlignMode.Tab);
        project.setNimblegenMappingMode(true);
        project.setSingleReadVariant(true);
        project.setLargeContigThreshold(600);
        project.setTrimmingDatabaseFile(new File(data, "ref.fna").getPath());
        project.setGenomeAnnotationFile(new File(data, "more.fna").getPath());
        project.setIncludeFilterFile(new File(data, "custom.fna").getPath());
        assertTrue(project.save());

        Project reopened = open(ProjectType.Mapper, project);
        assertEquals(2, reopened.getReferences().size());
        assertEquals(Integer.valueOf(25), reopened.getMinReadLength());
        assertEquals(Integer.valueOf(10), reopened.getSeedStep());
        assertEquals("45%", reopened.getMinOverlapLength());
        assertEquals(AceMode2.Consed, reopened.getAce());
        assertEquals(PairAlignMode.Tab, reopened.getPairAlignment());
        assertTrue(reopened.isNimblegenMappingMode());
        assertTrue(reopened.isSingleReadVariant());
        assertEquals(Integer.valueOf(600), reopened.getLargeContigThreshold());
        assertEquals(new File(data, "ref.fna").getPath(), reopened.getTrimmingDatabaseFile());
        assertEquals(new File(data, "more.fna").getPath(), reopened.getGenomeAnnotationFile());
        assertEquals(new File(data, "custom.fna").getPath(), reopened.getIncludeFilterFile());

        // Iterating over a copy keeps the loop independent of removeReferences changing the
        // project's own list.
        for (ReferenceFacade ref : new ArrayList<>(reopened.getReferences())) {
            if (ref.getName().equals("ref2.fna")) {
                reopened.removeReferences(Collections.singletonList(ref));
            }
        }
        assertTrue(reopened.save());
        // A third open confirms that only ref.fna remains after the removal was saved.
        List<ReferenceFacade> refs = open(ProjectType.Mapper, project).getReferences();
        assertEquals(1, refs.size());
        assertEquals("ref.fna", refs.get(0).getName());
    }

    @Test
    public void runShowsStatisticsAndTablesAndStopStops() throws Exception {
        Project project = newProject(ProjectType.Mapper, "run");
        project.addReference(new ReferenceFacade(new FileToService(new File(data, "ref.fna"))));
        ReadDataToService paired = new ReadDataToService(new File(data, "mid.sff"), ReadType.GS, "", new ArrayList<MIDOption>());
        paired.setPairedEndStatus(PairedEndStatus.PairedEnd);
        project.addToServiceReadData(Arrays.asList(paired,
                new ReadDataToService(new File(data, "more.fna"), ReadType.FASTA, "", new ArrayList<MIDOption>())));
        AtomicBoolean complete = new AtomicBoolean();
        // The listener is registered before analyze so the completion event cannot be missed.
        project.addPropertyChangeListener(Utilities.beanName(Property.RunComplete), e -> complete.set(true));
        project.analyze();
        waitFor(complete::get);
        assertFalse(project.isAnalyzing());
        // After a finished run the last-run date must no longer be the placeholder text.
        assertNotEquals("Not yet run", project.getLastRunDate());
        File progress = new File(project.getProjectFullPath(), "mapping/454NewblerProgress.txt");
        assertEquals(RunProgress.ProgressState.Completed, RunProgress.determineState(progress));

        ProjectDataTabPane tables = new ProjectDataTabPane(null,
                new ProjectPresentationModel(new ActionInfoMap(10), project));
        tables.get();
        StringWriter text = new StringWriter();
        tables.write(new PrintWriter(text), FileFormat.TSV, Collections.singletonList("header"));
        String tsv = text.toString();
        // ref.fna is one sequence of 3000 bases, listed with its folder path followed by a slash.
        assertTrue(tsv, tsv.contains("\nref.fna\t" + data.getPath() + "/\t1\t3000\n"));
        // more.fna: its 12 reads of 150 bases all map to the reference
        assertTrue(tsv, tsv.contains("\nmore.fna\tNot paired-end\t\t12\t1800\t100.0\t100.0\t100.0\t0.0\t\t"));
        // the paired-end file is read from the paired results
        assertTrue(tsv, tsv.contains("\nmid.sff\tPaired-end\t\t10\t"));
        // Splitting on the line start and subtracting one counts the occurrences, so more.fna must
        // appear on exactly one row.
        assertEquals(tsv, 1, tsv.split("\nmore.fna").length - 1);

        project.analyzeBg();
        // Holds until the newest "Indexing reads" in the progress file comes after the newest
        // "succeeded", so the stop request reaches a run that is under way; while the file is
        // unreadable both indexes are -1 and the wait continues.
        waitFor(() -> read(progress).lastIndexOf("Indexing reads") > read(progress).lastIndexOf("succeeded"));
        project.stopAnalysis();
        // Stopping is not immediate, so the test polls for the Ready state with analysis finished
        // before checking that the progress file reports Stopped.
        waitFor(() -> project.getState() == State.Ready && !project.isAnalyzing());
        assertEquals(RunProgress.ProgressState.Stopped, RunProgress.determineState(progress));
    }

    /**
     * initialize runs before syncValues and before the name and location are set; the project
     * folder is the name inside the shared temporary root.
     */
    private static Project newProject(ProjectType type, String name) {
        Project project = new Project(new EventHubAdapter(), type);
        opened.add(project);
        project.initialize();
        project.syncValues(true);
        project.setProjectName(name);
        project.setProjectLocation(tmp.getRoot().getPath());
        return project;
    }

    /**
     * The name and location come from the saved project's full path, and open must succeed before
     * syncValues(false) is applied.
     */
    private static Project open(ProjectType type, Project saved) {
        Project project = new Project(new EventHubAdapter(), type);
        opened.add(project);
        project.initialize();
        project.setProjectNameLocFromFullPath(saved.getProjectFullPath());
        assertTrue(project.open());
        project.syncValues(false);
        return project;
    }

    private static ReadDataFacade facade(Project project, String name) {
        for (ReadDataFacade f : project.getReadDataLessRemovals()) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        // A missing read file fails the test with its name instead of returning null.
        throw new AssertionError(name + " is not in the project");
    }

    private static ReadDataFromService fromService(Project project, String name) {
        return facade(project, name).getFromService();
    }

    /**
     * Polls up to 300 times at 100 ms, about 30 seconds, then asserts once more so a timeout fails
     * the test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Any read error yields an empty string, which keeps a poll going until the file can
            // be read.
            return "";
        }
    }

    private static String read(int i) {
        // The start is i*113 mod 2800, so it is at most 2799 and the 150-base window ends by 2949,
        // inside the 3000-base genome; for example i=20 starts at 2260 and i=40 at 1720.
        return genome.substring(i * 113 % 2800, i * 113 % 2800 + 150);
    }

    private static void write(String name, String text) throws IOException {
        Files.write(new File(data, name).toPath(), text.getBytes(StandardCharsets.US_ASCII));
    }

    /** An SFF file of the reads after the key TCAG, with ideal flowgrams. */
    private static byte[] sff(String[] reads) throws IOException {
        final String key = "TCAG";
        final String order = "TACG";
        final int flows = 800;
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(all);
        // The common header is 31 fixed bytes plus the flow characters and the key, rounded up to
        // a multiple of 8: 31+800+4 = 835 becomes 840, leaving 5 padding bytes.
        int headerLength = (31 + flows + key.length() + 7) / 8 * 8;
        // SFF magic number, then version 1, a zero index offset and a zero index length, because
        // no index is written.
        out.writeInt(0x2E736666);
        out.writeInt(1);
        out.writeLong(0);
        out.writeInt(0);
        out.writeInt(reads.length);
        out.writeShort(headerLength);
        out.writeShort(key.length());
        out.writeShort(flows);
        // Flowgram format code 1, which stores each flow value as a two-byte integer.
        out.writeByte(1);
        for (int f = 0; f < flows; f++) {
            out.writeByte(order.charAt(f % 4));
        }
        out.writeBytes(key);
        out.write(new byte[headerLength - 31 - flows - key.length()]);
        for (int r = 0; r < reads.length; r++) {
            String seq = key + reads[r];
            int[] values = new int[flows];
            byte[] index = new byte[seq.length()];
            int pos = 0, last = 0;
            // Each flow takes every following base that matches its nucleotide, adding 100 per
            // base; the first base of a flow gets the distance from the previous base's flow, and
            // later bases in the same homopolymer get 0. For TCAG with order TACG the indexes are
            // 1, 2, 3, 2. A 154-base read needs at most 4 flows per base, so the 800 flows place
            // every base.
            for (int f = 0; f < flows && pos < seq.length(); f++) {
                while (pos < seq.length() && seq.charAt(pos) == order.charAt(f % 4)) {
                    values[f] += 100;
                    index[pos++] = (byte) (f + 1 - last);
                    last = f + 1;
                }
            }
            String name = "s" + r;
            // The read header is 16 fixed bytes plus the name, rounded up to 8; for "s0" 18
            // becomes 24.
            int readHeader = (16 + name.length() + 7) / 8 * 8;
            out.writeShort(readHeader);
            out.writeShort(name.length());
            out.writeInt(seq.length());
            // The left quality clip is key length plus one, so one-based clipping starts after
            // TCAG; the right quality clip and both adapter clips are 0.
            out.writeShort(key.length() + 1);
            out.writeShort(0);
            out.writeShort(0);
            out.writeShort(0);
            out.writeBytes(name);
            out.write(new byte[readHeader - 16 - name.length()]);
            for (int v : values) {
                out.writeShort(v);
            }
            out.write(index);
            out.writeBytes(seq);
            // Quality scores are all zero, one byte per base.
            out.write(new byte[seq.length()]);
            // The data section is 2 bytes per flow plus an index byte, a base and a quality byte
            // for each base, padded to a multiple of 8.
            int length = 2 * flows + 3 * seq.length();
            out.write(new byte[(length + 7) / 8 * 8 - length]);
        }
        return all.toByteArray();
    }
}
