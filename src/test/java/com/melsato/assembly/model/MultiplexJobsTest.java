/*
 * A one-time setup writes a random 2000-base reference, 80 MID-prefixed reads plus one without a
 * MID, and a custom MID file into a data folder, with user.home redirected. Tests count reads per
 * MID group, parse custom MID files with three readers, save and reopen a sample list, run a
 * multiplex mapping end to end and read its reports, and compare two Contexts for re-run flags.
 * Helpers create or reopen projects and block until a run's RunComplete notice.
 */
package com.melsato.assembly.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melsato.ExternalCommand;
import com.melsato.NumericalStringComparator;
import com.melsato.Utilities;
import com.melsato.assembly.AppConfiguration;
import com.melsato.assembly.service.Context;
import com.melsato.assembly.service.FileToService;
import com.melsato.assembly.service.MultiplexReRunMode;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.service.command.Fnafile;
import com.melsato.assembly.service.command.Sfffile;
import com.melsato.assembly.service.status.RunProgress;
import com.melsato.assembly.view.multiplex.MultiplexSummaryView;
import com.melsato.assembly.view.multiplex.mids.MidsReader;
import com.melsato.assembly.view.multiplex.mids.ReadsAndSamplesModel;
import com.melsato.assembly.view.projectdata.MIDOptionsTableModel;
import com.melsato.observer.EventHubAdapter;
import com.melsato.ui.action.ActionInfoMap;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JTable;
import javax.swing.table.TableRowSorter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The multiplex jobs through Project, MultiplexProjectModel and the MID counting commands,
 * driving the stand-in tools of stubs/: counting the reads of a read file per MID, keeping the
 * sample list through addSample, a run that builds, maps and reports the samples, and the
 * settings flags of a re-run.
 */
public class MultiplexJobsTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Prefixed to the a-reads and also defined as MID "one" in My MIDs.parse.
     */
    private static final String MID1 = "ATGGACAACG";
    /**
     * Prefixed to every b-read.
     */
    private static final String MID2 = "ACGGTTCTGT";
    private static String savedHome;
    /**
     * Temporary folder holding the reference, the reads and the MID files that write creates.
     */
    private static File data;
    private static String genome;

    @BeforeClass
    public static void setUp() throws Exception {
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        AppConfiguration.validate();
        data = tmp.newFolder("data");
        // A fixed seed keeps the reference and every read the same on every run.
        Random random = new Random(5);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 2000; i++) {
            sb.append("ACGT".charAt(random.nextInt(4)));
        }
        genome = sb.toString();
        // A single record, chr1, that the run test adds as the reference.
        write("ref.fna", ">chr1\n" + genome + "\n");
        // the reads of MID1 differ from the reference at base 1000, those of MID2 match it;
        // every fourth MID1 read has one error in its MID
        char snp = genome.charAt(999) == 'A' ? 'C' : 'A';
        String variant = genome.substring(0, 999) + snp + genome.substring(1000);
        StringBuilder reads = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            // Starts run 700, 715, ... 1285, so each 200-base read stays inside 2000 bases; reads
            // i = 7 to 19 cover index 999.
            int start = 700 + i * 15;
            // The altered MID comes on i = 0, 4, ... 36, ten reads in all.
            String mid = i % 4 == 0 ? "ATGCACAACG" : MID1;
            // Only the genome part is reverse complemented for odd i; the MID stays in front as
            // written.
            reads.append(">a").append(i).append('\n').append(mid)
                    .append(orient(variant.substring(start, start + 200), i)).append('\n');
            reads.append(">b").append(i).append('\n').append(MID2)
                    .append(orient(genome.substring(start, start + 200), i)).append('\n');
        }
        // Bases 100 to 299 with no MID in front.
        reads.append(">none\n").append(genome, 100, 300).append('\n');
        write("reads.fna", reads.toString());
        // Group Mine with one MID "one", whose sequence is MID1 and whose error allowance is 1.
        write("My MIDs.parse", "Mine\n{\n    mid = \"one\", \"" + MID1 + "\", 1;\n}\n");
    }

    @AfterClass
    public static void tearDown() {
        System.setProperty("user.home", savedHome);
    }

    @Test
    public void readCountsPerMid() {
        String reads = new File(data, "reads.fna").getPath();
        Map<String, Integer> counts = new HashMap<>();
        // execute fills the passed map with a count per MID of the group.
        assertTrue(new Fnafile(reads, "GSMIDs", null, counts).execute());
        assertEquals(40, (int) counts.get("MID1"));
        assertEquals(40, (int) counts.get("MID2"));
        assertEquals(0, (int) counts.get("MID3"));
        // The GSMIDs group gives 12 entries, zeros included, such as MID3.
        assertEquals(12, counts.size());

        // a custom configuration: its group and its error allowance
        assertTrue(new Fnafile(reads, "Mine", new File(data, "My MIDs.parse").getPath(), counts).execute());
        // The same map now holds only "one", so execute replaced the earlier entries; all 40
        // a-reads count, including the ten one-error MIDs.
        assertEquals(Collections.singletonMap("one", 40), counts);

        // sfffile refuses a FASTA file and leaves the counts as they were
        assertFalse(new Sfffile(reads, "GSMIDs", null, counts).execute());
        assertEquals(Collections.singletonMap("one", 40), counts);
        // an unknown group fails
        assertFalse(new Fnafile(reads, "NoSuchGroup", null, counts).execute());
    }

    @Test
    public void customMidFileWithAOneLineCommentDefinesItsGroups() throws Exception {
        // The group name comes after a one-line comment at the top of the file.
        write("kit.parse", "/* MIDs of my kit */\nKit\n{\n    mid = \"K1\", \"" + MID1 + "\", 2;\n}\n");
        ReadsAndSamplesModel model = new ReadsAndSamplesModel(false, null);
        model.setCustomFile(new File(data, "kit.parse"));
        assertEquals(Collections.singletonList("Kit"), new ArrayList<>(model.getCustomMidsGroups()));
    }

    @Test
    public void customMidGroupIsNotMatchedByTheEndOfAnotherGroupsName() throws Exception {
        // GSMIDs ends with "MIDs", so matching on the end of a name would also pull in its two
        // MIDs.
        write("groups.parse", "MIDs\n{\n    mid = \"M1\", \"" + MID1 + "\", 2;\n}\nGSMIDs\n{\n    mid = \"G1\", \""
                + MID1 + "\", 2;\n    mid = \"G2\", \"" + MID2 + "\", 2;\n}\n");
        String groups = new File(data, "groups.parse").getPath();
        MidsReader reader = new MidsReader();
        reader.setMidConfigFile(groups);
        // Both the reader and the options table must find only the one MID of group MIDs.
        assertEquals(1, reader.getMIDsOfGroup("MIDs", true).size());
        MIDOptionsTableModel table = new MIDOptionsTableModel();
        table.setMIDOptionConfigFile(groups);
        table.loadMIDsOfGroup("MIDs", true);
        assertEquals(1, table.getRowCount());
    }

    @Test
    public void sampleListSurvivesSaveAndOpen() throws Exception {
        Project project = newProject("list");
        // The sample's MIDs are given once as a name and once as a sequence with /1 appended.
        Sample one = sample("one", Arrays.asList("one", "ACGT/1"), PairedEndStatus.NonPairedEnd);
        one.setMidConfigFile(new File(data, "My MIDs.parse"));
        project.getSubProjectsManager().addSample(one);
        project.getSubProjectsManager().addSample(sample("two", Collections.<String>emptyList(), PairedEndStatus.Auto));
        assertTrue(project.save());

        // A new Project opened from disk, so what follows was read back from the saved file, not
        // from memory.
        Project reopened = open(project);
        Sample back = reopened.getMultiplexSampleByName("one");
        assertEquals(2, reopened.getMultiplexSamples().size());
        assertEquals(Arrays.asList("one", "ACGT/1"), back.getMidSequences());
        assertEquals(Collections.singletonList(new File(data, "reads.fna")), back.getReadFiles());
        assertEquals(PairedEndStatus.NonPairedEnd, back.getPairedEndStatus());
        assertEquals(new File(data, "My MIDs.parse"), back.getMidConfigFile());
        // Never run, so the sample's state reads as DoesNotExist.
        assertEquals(Sample.State.DoesNotExist, back.getState());
        Sample two = reopened.getMultiplexSampleByName("two");
        assertTrue(two.getMidSequences().isEmpty());
        // With no MID file set, the sample reports Sample.UNDEFINED_FILE.
        assertEquals(Sample.UNDEFINED_FILE, two.getMidConfigFile());

        // removing a sample drops it from the list at the next save
        reopened.getSubProjectsManager().removeSamples(Collections.singleton(two));
        assertTrue(reopened.save());
        assertEquals(1, open(reopened).getMultiplexSamples().size());
    }

    @Test
    public void runBuildsSamplesAndReports() throws Exception {
        Project project = newProject("run");
        project.addReference(new ReferenceFacade(new FileToService(new File(data, "ref.fna"))));
        // Sample A names its MID as MID1, and sample B gives MID2's sequence with /1 appended.
        project.getSubProjectsManager().addSample(sample("A", Collections.singletonList("MID1"), PairedEndStatus.Auto));
        project.getSubProjectsManager().addSample(sample("B", Collections.singletonList(MID2 + "/1"), PairedEndStatus.Auto));
        run(project);

        File mapping = new File(project.getProjectFullPath(), "mapping");
        for (String name : new String[] {"A", "B"}) {
            // Each sample maps into mapping/<name>/mapping and keeps its own progress file there.
            File progress = new File(mapping, name + "/mapping/454NewblerProgress.txt");
            assertEquals(RunProgress.ProgressState.Completed, RunProgress.determineState(progress));
            Sample sample = project.getMultiplexSampleByName(name);
            // The sample's state can change after the run's notice, so it is polled up to 50 × 100
            // ms.
            for (int i = 0; i < 50 && sample.getState() != Sample.State.Completed; i++) {
                Thread.sleep(100);
            }
            assertEquals(Sample.State.Completed, sample.getState());
        }
        // the summary reports, read when the project opens: the variant of sample A only, as
        // 100% in A and 0% in B
        Project reopened = open(project);
        // HC holds one row, sample A's variant at 1000 on chr1 at 100%; only A's reads carry it.
        List<Map<String, String>> hc = reopened.getMultiplexHCReport();
        assertEquals(1, hc.size());
        assertEquals("A", hc.get(0).get("Sample Name"));
        assertEquals("chr1", hc.get(0).get("Reference Accno"));
        assertEquals("1000", hc.get(0).get("Start Pos"));
        assertEquals("100.00%", hc.get(0).get("Var Freq"));
        List<Map<String, String>> genotypes = reopened.getMultiplexHCGenotypes();
        assertEquals(2, genotypes.size());
        for (Map<String, String> row : genotypes) {
            assertEquals(2, row.size());
            // Each genotype row has two entries: A must show 100.00% and B 0.00%.
            assertTrue(row.toString(), row.containsValue(row.get("Sample").equals("A") ? "100.00%" : "0.00%"));
        }
        // the summary's genotype tables still sort the sample column by number after new data
        ProjectPresentationModel pm = new ProjectPresentationModel(new ActionInfoMap(10), reopened);
        new MultiplexSummaryView(pm).get();
        // New lists are set after the view is built, to check that the tables' sorters keep
        // NumericalStringComparator on column 0.
        reopened.setMultiplexHCGenotypes(genotypes.subList(0, 1));
        reopened.setMultiplexAllGenotypes(reopened.getMultiplexAllGenotypes().subList(0, 1));
        for (JTable table : Arrays.asList(pm.getMultiplexHCGenotypesTable(), pm.getMultiplexAllGenotypesTable())) {
            assertTrue(((TableRowSorter<?>) table.getRowSorter()).getComparator(0) instanceof NumericalStringComparator);
        }
        // the sample project opens with the reads its MID selects
        Project a = reopened.getSubProjectsManager().getSampleProject(reopened.getMultiplexSampleByName("A"));
        // Sample A's own project opens with the one variant its reads carry.
        assertEquals(1, a.getHcDiffsDataList().size());

        // re-running one sample leaves the other as it was
        long before = new File(mapping, "B/mapping/454NewblerProgress.txt").lastModified();
        project.getSubProjectsManager().setReRunSamples(Collections.singleton(project.getMultiplexSampleByName("A")));
        project.setMultiplexReRunMode(MultiplexReRunMode.MreRunList);
        run(project);
        String master = new String(Files.readAllBytes(new File(mapping, "454NewblerProgress.txt").toPath()),
                StandardCharsets.UTF_8);
        // Takes the text from the last "computation starting at" to the end, which is the log of
        // the re-run alone.
        String last = master.substring(master.lastIndexOf("computation starting at"));
        assertTrue(last, last.contains("Finished sample A") && !last.contains("sample B"));
        assertEquals(before, new File(mapping, "B/mapping/454NewblerProgress.txt").lastModified());
    }

    @Test
    public void reRunFlagsNameOnlyChangedSettings() throws Exception {
        File dir = createMultiplex("flags", "asm");
        Context initial = context(dir, ProjectType.Assembler);
        Context current = context(dir, ProjectType.Assembler);
        // equal settings, the scaffold threshold (2000) included, give no flag
        assertEquals(Collections.emptyList(), MultiplexProjectModel.compareToInitial(initial, current));
        current.setMinReadLength(30);
        // A changed setting shows up as its flag followed by the new value.
        assertEquals(Arrays.asList("-minlen", "30"), MultiplexProjectModel.compareToInitial(initial, current));
    }

    @Test
    public void reRunFlagsClearTheAnnotationFileWithNoannot() throws Exception {
        File dir = createMultiplex("mapflags", "map");
        Context initial = context(dir, ProjectType.Mapper);
        initial.setAnnotationFile("/data/genes.gff");
        Context current = context(dir, ProjectType.Mapper);
        current.setAnnotationFile("");
        // An annotation file cleared to "" gives -noannot, with no value after it.
        assertEquals(Collections.singletonList("-noannot"), MultiplexProjectModel.compareToInitial(initial, current));
    }

    /** A multiplex project made by the createProject tool, of type asm or map. */
    private static File createMultiplex(String name, String type) throws Exception {
        File dir = new File(tmp.getRoot(), name);
        // Runs the createProject tool with -multi and the given type; a nonzero exit fails the
        // test.
        Process p = new ProcessBuilder(ExternalCommand.resourceNameToFilePath("/createProject"), "-multi", "-t", type, dir.getPath())
                .redirectErrorStream(true).start();
        assertEquals(0, p.waitFor());
        return dir;
    }

    private static Context context(File dir, ProjectType type) throws Exception {
        Context context = new Context(type, new EventHubAdapter());
        context.setProject(dir, type, true, false);
        return context;
    }

    private static void run(Project project) throws Exception {
        AtomicBoolean complete = new AtomicBoolean();
        // The listener is added before analyze, so a quick run cannot complete before it is
        // listening.
        project.addPropertyChangeListener(Utilities.beanName(Property.RunComplete), e -> complete.set(true));
        project.analyze();
        // Waits up to 600 × 100 ms, one minute, until RunComplete has arrived and the project has
        // stopped analyzing.
        for (int i = 0; i < 600 && !(complete.get() && !project.isAnalyzing()); i++) {
            Thread.sleep(100);
        }
        assertTrue(complete.get());
    }

    private static Sample sample(String name, List<String> mids, PairedEndStatus paired) {
        Sample s = new Sample();
        s.setName(name);
        // The MIDs are copied into a new ArrayList, and every sample reads the one reads.fna file.
        s.setMidSequences(new ArrayList<>(mids));
        s.setReadFiles(Collections.singletonList(new File(data, "reads.fna")));
        s.setPairedEndStatus(paired);
        return s;
    }

    private static Project newProject(String name) {
        // Mapper projects in multiplex mode, named and placed in the temporary root.
        Project project = new Project(new EventHubAdapter(), ProjectType.Mapper);
        project.initialize();
        project.syncValues(true);
        project.setProjectName(name);
        project.setProjectLocation(tmp.getRoot().getPath());
        project.setMultiplexMode(true);
        return project;
    }

    private static Project open(Project saved) {
        Project project = new Project(new EventHubAdapter(), ProjectType.Mapper);
        project.initialize();
        // Uses the full path of the saved project; open must succeed before values are synced.
        project.setProjectNameLocFromFullPath(saved.getProjectFullPath());
        assertTrue(project.open());
        project.syncValues(false);
        return project;
    }

    private static String orient(String seq, int i) {
        // Even i keep the read as it is, and odd i get the reverse complement, through the same
        // ACGT-to-TGCA lookup as the graph tests use.
        if (i % 2 == 0) {
            return seq;
        }
        StringBuilder rc = new StringBuilder();
        for (int k = seq.length() - 1; k >= 0; k--) {
            rc.append("TGCA".charAt("ACGT".indexOf(seq.charAt(k))));
        }
        return rc.toString();
    }

    private static void write(String name, String text) throws IOException {
        // Writes into the data folder in US_ASCII, replacing any file of the same name.
        Files.write(new File(data, name).toPath(), text.getBytes(StandardCharsets.US_ASCII));
    }
}
