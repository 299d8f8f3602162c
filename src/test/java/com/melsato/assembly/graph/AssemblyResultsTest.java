/*
 * Builds a random genome with two copies of a 250-base repeat that differ in two bases, writes
 * shotgun and paired reads of it as FASTA, then assembles them once into project P with the
 * external addRun and runProject tools. Each test then reads the shared assembly directory asm,
 * through GraphModel, the adapter's alignment calls, AceParser, LayoutModel, Project or the table
 * models. The test that edits the assembly first copies the project, so the other tests still see
 * the original four contigs. Every adapter opened goes into the shared opened list, and tearDown
 * stops and closes each one before restoring user.home.
 */
package com.melsato.assembly.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melsato.ExternalCommand;
import com.melsato.Utilities;
import com.melsato.assembly.AppConfiguration;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.Property;
import com.melsato.assembly.service.AlignMeta;
import com.melsato.assembly.service.AlignRow;
import com.melsato.assembly.service.AlignSection;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.service.ServiceAssemblyAdapter;
import com.melsato.assembly.service.results.AceParser;
import com.melsato.assembly.service.results.ContigMeta;
import com.melsato.assembly.service.results.ContigSection;
import com.melsato.assembly.view.ProjectAlignmentGraphResults;
import com.melsato.observer.EventHubAdapter;
import com.melsato.ui.action.ActionInfoMap;
import com.melsato.ui.builder.BuilderException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The assembly results jobs on reads drawn from a made-up genome U1 R U2 R' U3 (R' differs from
 * the repeat R in two bases), half of them reversed, with errors, plus paired reads: the stand-in
 * runProject assembles them, GraphModel reads the contig graph, getProjAlignData serves the
 * alignment, AceParser reads the ACE file, and an edit run joins two contigs.
 */
public class AssemblyResultsTest {

    /**
     * As a ClassRule the folder exists before assemble runs and is deleted after tearDown, so it
     * holds the home folder, the read files and both projects for every test.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Placed between the two 70-base halves of each paired read, and used nowhere else.
     */
    private static final String LINKER = "GTTGGAACCGAAAGGGTTTGAATTCAAACCCTTTCGGTTCCAAC";
    /**
     * The user.home value from before assemble replaced it; tearDown puts it back.
     */
    private static String savedHome;
    /**
     * The sequence inGenome matches contigs against; set once in assemble and only read
     * afterwards.
     */
    private static String genome;
    private static File reads;
    private static File pairs;
    /**
     * The assembly folder of project P that runProject writes and most tests read.
     */
    private static File asm;
    /**
     * Index 0 is the adapter from assemble, which the alignment test reuses; the reassembly test
     * appends its own adapter.
     */
    private static final List<ServiceAssemblyAdapter> opened = new ArrayList<>();

    @BeforeClass
    public static void assemble() throws Exception {
        savedHome = System.getProperty("user.home");
        // Set before AppConfiguration.validate, so that call sees the temporary home and not the
        // real one.
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        AppConfiguration.validate();
        // A fixed seed makes the genome and reads the same on every run, so the expected four
        // contigs and two diffs stay stable.
        Random random = new Random(7);
        char[] repeat2 = bases(random, 250).toCharArray();
        // The String is made before the two flips below, and new String copies the char array, so
        // repeat keeps the unflipped bases.
        String repeat = new String(repeat2);
        // Each flip picks a base that differs from the current one (an A becomes C, anything else
        // becomes A), so the two copies differ in exactly two positions.
        repeat2[80] = repeat2[80] == 'A' ? 'C' : 'A';
        repeat2[170] = repeat2[170] == 'G' ? 'T' : 'G';
        // The layout is 300 + 250 + 400 + 250 + 300 = 1500 bases: the first repeat copy spans 300
        // to 549 and the altered copy spans 950 to 1199.
        genome = bases(random, 300) + repeat + bases(random, 400) + new String(repeat2) + bases(random, 300);
        StringBuilder fasta = new StringBuilder();
        int n = 0;
        // A read starts every 11 bases while 150 bases still fit: starts run from 0 to 1342,
        // giving 123 reads named r0 to r122, each 150 to 200 bases long and clipped at the genome
        // end by Math.min.
        for (int s = 0; s + 150 <= genome.length(); s += 11, n++) {
            char[] read = genome.substring(s, Math.min(genome.length(), s + 150 + random.nextInt(51))).toCharArray();
            // Reads r0, r3, r6 and so on get one substitution at a random position.
            if (n % 3 == 0) {
                int p = random.nextInt(read.length);
                read[p] = read[p] == 'A' ? 'C' : 'A';
            }
            // Odd-numbered reads are reverse complemented, so about half the reads come from each
            // strand.
            fasta.append(">r").append(n).append('\n').append(n % 2 == 0 ? new String(read) : revcomp(new String(read))).append('\n');
        }
        StringBuilder paired = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            // The start lies in 0..799, so both halves, at s..s+69 and s+630..s+699, stay inside
            // the 1500-base genome.
            int s = random.nextInt(genome.length() - 700);
            // Each paired read is 70 genome bases, the linker, and the 70 bases that end 700 bases
            // after s.
            String seq = genome.substring(s, s + 70) + LINKER + genome.substring(s + 630, s + 700);
            paired.append(">p").append(i).append('\n').append(i % 2 == 0 ? seq : revcomp(seq)).append('\n');
        }
        reads = tmp.newFile("reads.fna");
        pairs = tmp.newFile("pairs.fna");
        // Only A, C, G, T, digits, '>' and 'r' or 'p' are written, so US_ASCII encodes every
        // character.
        Files.write(reads.toPath(), fasta.toString().getBytes(StandardCharsets.US_ASCII));
        Files.write(pairs.toPath(), paired.toString().getBytes(StandardCharsets.US_ASCII));
        // a project of the reads, assembled as a run with the graph view enabled asks (-finish)
        File project = new File(tmp.getRoot(), "P");
        ServiceAssemblyAdapter adapter = new ServiceAssemblyAdapter(new EventHubAdapter());
        opened.add(adapter);
        // The project is created and opened through the adapter before the external tools touch
        // it, so it exists on disk when addRun runs.
        assertTrue(adapter.createProject(project, ProjectType.Assembler));
        assertTrue(adapter.openProject(project));
        // Both runs are added before runProject; tool fails the setup if any of these commands
        // exits nonzero.
        tool("addRun", "-noglob", "-np", project.getPath(), reads.getPath());
        tool("addRun", "-noglob", "-p", project.getPath(), pairs.getPath());
        tool("runProject", "-finish", project.getPath());
        // Called after the external tools have finished, so the adapter's context picks up what
        // they wrote into the project.
        adapter.getContext().updateFromProjectXML();
        asm = new File(project, "assembly");
    }

    @AfterClass
    public static void tearDown() {
        for (ServiceAssemblyAdapter a : opened) {
            // Stops each adapter's contig align flowgram thread before closing that adapter.
            a.stopContigAlignFlowgramThread();
            a.close();
        }
        System.setProperty("user.home", savedHome);
    }

    @Test
    public void graphViewShowsTheContigsTheirJoinsAndScaffold() throws Exception {
        GraphModel graph = read(asm);
        ContigProperty cp = graph.getContigProperty();
        // Four contigs: the three unique regions and one contig where the two repeat copies
        // collapse together.
        assertEquals(4, cp.size());
        for (int i = 0; i < cp.size(); i++) {
            Contig c = cp.get(i);
            // The name is the id zero-padded to five digits, for example id 3 gives contig00003.
            assertEquals(String.format("contig%05d", c.getId()), c.getName());
            // Two mismatches are allowed, enough for the collapsed repeat contig to match either
            // copy.
            assertTrue(c.getName(), inGenome(c.getSequence(), 2));
        }
        // the collapsed repeat is joined to the three unique contigs, which one scaffold orders
        int repeat = repeat(graph);
        // The repeat contig has four contig edges, two at each end (see repeat).
        assertEquals(4, joins(graph, repeat).size());
        // Passing id 0 counts every contig edge in the graph; four here means every contig edge
        // touches the repeat.
        assertEquals(4, joins(graph, 0).size());
        List<Integer> scaffolded = scaffolded(graph);
        assertEquals(3, scaffolded.size());
        // The three non-(-1) scaffold ids are the unique contigs, so the repeat contig must not be
        // among them.
        assertFalse(scaffolded.contains(repeat));
        // the repeat's two copies differ in two bases
        assertEquals(2, graph.getDiffProperty().size());
        // The first diff entry belongs to the repeat contig.
        assertEquals(repeat, graph.getDiffProperty().getId(0));
        // The graph reports finished because runProject was given -finish.
        assertTrue(graph.isFinished());
    }

    @Test
    public void alignmentTabShowsTheReadsUnderAContig() {
        ServiceAssemblyAdapter adapter = opened.get(0);
        // Asks the adapter from assemble for its contig metadata, and expects contig00001 first.
        List<ContigMeta> metas = adapter.getContigsMetadata(true);
        assertEquals(4, metas.size());
        ContigMeta first = metas.get(0);
        assertEquals("contig00001", first.getName());
        AlignSection section = adapter.getAlignSection(first.getName(), first.getContigIndex(), 1,
                first.getNumBases(), 0, 1);
        assertTrue(section.getNumReads() > 10);
        String consensus = section.getReference().getAlignment();
        for (int i = 0; i < section.getNumReads(); i++) {
            AlignRow row = section.getRead(i);
            // Turns the read's global start column into an index into the section's consensus
            // string: a section starting at column 1 and a read at column 41 give offset 40.
            int offset = row.getGlobalStartColumn() - section.getStartColumn();
            String bases = row.getAlignment();
            int differ = 0;
            for (int c = 0; c < bases.length(); c++) {
                // Counts columns where the read's base, or its gap, differs from the consensus at
                // the same column.
                differ += bases.charAt(c) == consensus.charAt(offset + c) ? 0 : 1;
            }
            // Each read may differ from the consensus in at most two columns.
            assertTrue(row.getName() + " differs in " + differ, differ <= 2);
        }
    }

    @Test
    public void aceFileHoldsEachContigWithItsReads() throws Exception {
        File ace = new File(asm, "454Contigs.ace");
        GraphModel graph = read(asm);
        List<String> names = AceParser.processFileAceGetContigNames(ace);
        // The ACE file must hold one CO record per contig that the graph model read.
        assertEquals(graph.getContigProperty().size(), names.size());
        Contig last = graph.getContigProperty().get(3);
        // Reads the metadata of the fourth contig from the ACE file by name.
        AlignMeta meta = AceParser.processFileAceGetAlignMeta(ace, last.getName());
        assertEquals(last.getName(), meta.getName());
        // padded with a '*' column wherever a read has an inserted base
        assertTrue(meta.getNumBases() >= last.getLength());
        assertTrue(meta.getNumReads() > 5);
    }

    @Test
    public void aceContigSectionIsTheContigOfTheWholeName() throws Exception {
        // contig10 comes first, and its name begins with contig1
        File ace = tmp.newFile("names.ace");
        Files.write(ace.toPath(), ("AS 2 0\n\nCO contig10 8 0 0 U\nACGTACGT\n\nBQ\n20 20 20 20 20 20 20 20\n\n"
                + "CO contig1 5 0 0 U\nGGCCA\n\nBQ\n20 20 20 20 20\n").getBytes(StandardCharsets.US_ASCII));
        // Two CO records, for contig10 (ACGTACGT) and then contig1 (GGCCA); the lookup must skip
        // the first, whose name only begins with the requested one.
        ContigSection section = AceParser.processFileAceGetContigSection(ace, "contig1", 0, 100);
        // A match on the name prefix alone would return contig10's 8 bases here, not 5.
        assertEquals(5, section.getNumBases());
        assertEquals("GGCCA", section.getSeq());
    }

    @Test
    public void reassembleJoinsTheContigEndsOfAnEdge() throws Exception {
        // a copy of the project, edited
        Path from = asm.getParentFile().toPath();
        File project = new File(tmp.getRoot(), "E");
        // Files.walk lists the root first and each directory before its contents, so each target
        // directory exists before its files are copied.
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                // For the root, relativize gives an empty path and resolve gives E itself, so this
                // first copy creates E as an empty directory.
                Files.copy(p, project.toPath().resolve(from.relativize(p)));
            }
        }
        ServiceAssemblyAdapter adapter = new ServiceAssemblyAdapter(new EventHubAdapter());
        opened.add(adapter);
        assertTrue(adapter.openProject(project));
        File dir = new File(project, "assembly");
        GraphModel graph = read(dir);
        // the path from the scaffold's first contig (out of its end facing the second) over the
        // repeat to its second contig
        ScaffoldProperty sp = graph.getScaffoldProperty();
        // Edge ends are 0 for 5' and 1 for 3' (see end). A '+' first contig leaves the scaffold
        // from end 1 and a '+' later contig is entered at end 0; a '-' orientation swaps each of
        // them.
        int[][] sides = {{sp.getId(0), sp.getDir(0).equals("+") ? 1 : 0}, {sp.getId(2), sp.getDir(2).equals("+") ? 0 : 1}};
        String edits = "";
        for (int[] side : sides) {
            for (Edge edge : joins(graph, repeat(graph))) {
                for (int k = 0; k < 2; k++) {
                    // Either side of a repeat edge may be the scaffold contig, so both k = 0 and 1
                    // are checked.
                    if (edge.getContig(k).getId() == side[0] && edge.getEnd(k).getEnd() == side[1]) {
                        // Each matching edge adds one line naming both of its contigs and ends,
                        // such as "join 1 3' 4 5'".
                        edits += "join " + edge.getContig(0).getId() + " " + end(edge, 0) + " "
                                + edge.getContig(1).getId() + " " + end(edge, 1) + "\n";
                    }
                }
            }
        }
        // the edit text shown in the graph view: its comment lines, then the edits
        assertTrue(adapter.editProject(graph.getEditText() + edits, true));
        // The edit run rewrites the assembly on disk, so the graph must be read again before its
        // contigs are counted.
        graph.rereadGraph();
        assertEquals(2, graph.getContigProperty().size());
        // The edit lines sent must appear in the project's .EditIndexMetadata file after the run.
        assertTrue(new String(Files.readAllBytes(new File(dir, ".EditIndexMetadata").toPath())).contains(edits));
        for (int i = 0; i < 2; i++) {
            // Both contigs left after the join must still match the genome within two mismatches.
            assertTrue(inGenome(graph.getContigProperty().get(i).getSequence(), 2));
        }
        // an edit line that names no contig end fails the run; the graph stays
        assertFalse(adapter.editProject("join 1 7' 2 5'", true));
        // Read again after the failed run; it must still show the two contigs from the successful
        // edit.
        graph.rereadGraph();
        assertEquals(2, graph.getContigProperty().size());
    }

    @Test
    public void rereadingTheGraphWhileContigsAreShownRebuildsTheLayout() throws Exception {
        GraphModel graph = new GraphModel();
        // The layout is built before the graph is read, so it learns of each read through the
        // graph's notices.
        LayoutModel layout = new LayoutModel(graph);
        graph.readGraph(asm.getPath());
        SwingUtilities.invokeAndWait(() -> {
            // With a long-contig length of 1 every contig counts as long, so the reset shows all
            // four.
            layout.setLongLength(1);
            layout.resetToLongContigs();
        });
        assertEquals(4, layout.getVisibleLayoutContigProperty().size());
        // as after a run: the graph is read again and its notices follow on the event thread
        graph.readGraph(asm.getPath());
        // The empty task returns only after the events queued before it, including the reread's
        // notices, have run.
        SwingUtilities.invokeAndWait(() -> { });
        // After the reread the layout shows no contigs until it is reset again.
        assertEquals(0, layout.getVisibleLayoutContigProperty().size());
        LayoutEdge edge = layout.getLayoutEdgeProperty().get(0);
        // The layout edge's contig must be the very Contig object of the reread graph, not one
        // left from the first read.
        assertSame(graph.getContigProperty().findById(edge.getEdge().getContig(0).getId()),
                edge.getContig(0).getContig());
    }

    @Test
    public void structureTabIsEnabledOnlyOnceItsGraphIsRead() throws Exception {
        // The property is set only while the Project is constructed and cleared right after, so
        // later tests don't see it.
        System.setProperty("GraphView", "true");
        Project project = new Project(new EventHubAdapter(), ProjectType.Assembler);
        System.clearProperty("GraphView");
        project.initialize();
        project.setProjectNameLocFromFullPath(asm.getParent());
        assertTrue(project.open());
        project.syncValues(false);
        GraphModel graph = project.getGraphModel();
        AtomicBoolean early = new AtomicBoolean();
        project.addPropertyChangeListener(Utilities.beanName(Property.ValidGraphResultsAvailable),
                e -> early.compareAndSet(false, Boolean.TRUE.equals(e.getNewValue()) && !graph.isValid()));
        SwingUtilities.invokeAndWait(() -> {
            try {
                // Building the results view runs on the event thread, and its BuilderException is
                // rethrown unchecked so invokeAndWait reports it.
                new ProjectAlignmentGraphResults(new ProjectPresentationModel(new ActionInfoMap(10), project)).get();
            } catch (BuilderException e) {
                throw new IllegalStateException(e);
            }
        });
        // Waits up to 100 × 100 ms, ten seconds, for the graph results to become available.
        for (int i = 0; i < 100 && !project.isValidGraphResultsAvailable(); i++) {
            Thread.sleep(100);
        }
        project.close();
        assertTrue(project.isValidGraphResultsAvailable());
        assertFalse(early.get());
    }

    @Test
    public void graphTablesSortByTheClickedColumn() {
        ContigProperty cp = new ContigProperty();
        DiffProperty dp = new DiffProperty();
        Random random = new Random(3);
        for (int i = 1; i <= 60; i++) {
            Contig c = new Contig();
            c.setId(i);
            c.setName(String.format("contig%05d", i));
            // Lengths are 100 to 5099 and depths 0 to 39, drawn from a fixed seed so the rows come
            // in a stable mixed order.
            c.setLength(100 + random.nextInt(5000));
            c.setDepth("" + random.nextInt(40));
            cp.add(c);
            dp.add(c.getName(), i, i, i, "A/C", random.nextInt(100), 20);
        }
        ContigTableModel contigs = new ContigTableModel(cp);
        // Sorting the same column twice first sorts it ascending, then descending.
        contigs.sortByColumn(1);
        assertSorted(contigs, 1, 1);
        contigs.sortByColumn(1);
        assertSorted(contigs, 1, -1);
        for (int r = 0; r < 60; r++) {
            // convertRowIndexToModel maps each view row to its index in cp, whose name must match
            // column 0 of that row.
            assertEquals(cp.get(contigs.convertRowIndexToModel(r)).getName(), contigs.getValueAt(r, 0));
        }
        DiffTableModel diffs = new DiffTableModel(dp);
        diffs.sortByColumn(4);
        assertSorted(diffs, 4, 1);
    }

    @Test
    public void edgeTableShowsTheEdgesOfAGraphReadBeforeIt() throws Exception {
        // as the graph view makes it: over the edges of a graph already read, its notices sent
        EdgeProperty ep = read(asm).getEdgeProperty();
        // Drains the graph's queued notices to the event thread before the table model is built
        // over the edges.
        SwingUtilities.invokeAndWait(() -> { });
        EdgeTableModel edges = new EdgeTableModel(ep);
        assertEquals(ep.get(0).getContig(0).getId(), edges.getValueAt(0, 0));
        // Unsorted, view row 0 maps to model row 0.
        assertEquals(0, edges.convertRowIndexToModel(0));
    }

    private static void assertSorted(javax.swing.table.TableModel model, int column, int direction) {
        // Direction 1 requires each adjacent pair to be non-decreasing and -1 non-increasing: a =
        // 5, b = 3 gives compare 1, which passes -1 and fails 1.
        for (int r = 1; r < model.getRowCount(); r++) {
            // The cast requires the column to hold Integer values.
            int a = (Integer) model.getValueAt(r - 1, column);
            int b = (Integer) model.getValueAt(r, column);
            assertTrue("row " + r + ": " + a + ", " + b, direction * Integer.compare(a, b) <= 0);
        }
    }

    private static GraphModel read(File dir) throws Exception {
        GraphModel graph = new GraphModel();
        graph.readGraph(dir.getPath());
        // Every test that reads the graph through this helper first checks that the read gave a
        // valid model.
        assertTrue(graph.isValid());
        return graph;
    }

    /** The id of the contig joined to two contigs at each end. */
    private static int repeat(GraphModel graph) {
        ContigProperty cp = graph.getContigProperty();
        for (int i = 0; i < cp.size(); i++) {
            int id = cp.get(i).getId();
            List<Edge> edges = joins(graph, id);
            // The edge side that holds this contig is checked for end 0; exactly two such edges
            // out of four identify the repeat.
            if (edges.size() == 4 && edges.stream().filter(e -> e.getContig(0).getId() == id
                    ? e.getEnd(0).getEnd() == 0 : e.getEnd(1).getEnd() == 0).count() == 2) {
                return id;
            }
        }
        // -1 when no contig has that pattern.
        return -1;
    }

    /** The C edges of a contig (all with 0). */
    private static List<Edge> joins(GraphModel graph, int id) {
        List<Edge> found = new ArrayList<>();
        for (int i = 0; i < graph.getEdgeProperty().size(); i++) {
            Edge e = graph.getEdgeProperty().get(i);
            // Only contig edges are kept, in the edge property's order; id 0 matches every contig
            // edge.
            if (e.isContigEdge() && (id == 0 || e.getContig(0).getId() == id || e.getContig(1).getId() == id)) {
                found.add(e);
            }
        }
        return found;
    }

    private static List<Integer> scaffolded(GraphModel graph) {
        ScaffoldProperty sp = graph.getScaffoldProperty();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < sp.size(); i++) {
            // Scaffold entries with id -1 are skipped; the rest keep their scaffold order.
            if (sp.getId(i) != -1) {
                ids.add(sp.getId(i));
            }
        }
        return ids;
    }

    private static String end(Edge edge, int side) {
        // End 0 is written 5' and any other end 3'.
        return edge.getEnd(side).getEnd() == 0 ? "5'" : "3'";
    }

    /** Whether seq lies in the genome (either strand) with at most the given mismatches. */
    private static boolean inGenome(String seq, int mismatches) {
        for (String s : Arrays.asList(seq, revcomp(seq))) {
            // Tries every start on both strands: a 100-base contig against the 1500-base genome
            // tries 1401 starts per strand, and a sequence longer than the genome tries none and
            // gives false.
            for (int start = 0; start + s.length() <= genome.length(); start++) {
                int differ = 0;
                // Stops comparing once the count exceeds the allowance, so a start that has failed
                // costs no more work.
                for (int i = 0; i < s.length() && differ <= mismatches; i++) {
                    differ += s.charAt(i) == genome.charAt(start + i) ? 0 : 1;
                }
                if (differ <= mismatches) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String bases(Random random, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // Each base takes one draw from random, so the order of bases calls decides the
            // genome.
            sb.append("ACGT".charAt(random.nextInt(4)));
        }
        return sb.toString();
    }

    private static String revcomp(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = s.length() - 1; i >= 0; i--) {
            // Reverses the sequence and complements each base by its index in ACGT (A↔T, C↔G):
            // "AAC" becomes "GTT". Any other character gives index -1 and charAt throws.
            sb.append("TGCA".charAt("ACGT".indexOf(s.charAt(i))));
        }
        return sb.toString();
    }

    private static void tool(String name, String... args) throws Exception {
        List<String> argv = new ArrayList<>();
        // The tool name is resolved as a resource path to an executable file.
        argv.add(ExternalCommand.resourceNameToFilePath("/" + name));
        argv.addAll(Arrays.asList(args));
        // Stderr is merged into stdout, so one stream carries all of the tool's output.
        Process p = new ProcessBuilder(argv).redirectErrorStream(true).start();
        // All output is read before waitFor, so the process cannot block on a full pipe, and the
        // text goes into the failure message.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(name + ": " + out, 0, p.waitFor());
    }
}
