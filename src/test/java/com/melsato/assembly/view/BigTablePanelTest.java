/*
 * Builds a random 2400-base genome once, writes overlapping error-free reads from it, assembles
 * them through ServiceAssemblyAdapter, and keeps the resulting ACE file, its first contig's name
 * and that contig's consensus in static fields for all tests. Each test loads a column range of
 * that contig with AceParser into AlignTableModel2, AlignSectionTableModel, BigTablePanel or
 * BigTablePanelVCR. checkColumns then asserts that row 0 holds the consensus and that every shown
 * read base equals the consensus base of its global column. The mapping test runs its own project
 * against a reference. The VCR test clicks buttons on the event thread and polls with waitFor.
 */
package com.melsato.assembly.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melsato.assembly.model.AceMode2;
import com.melsato.assembly.service.AlignMeta;
import com.melsato.assembly.service.AlignRow;
import com.melsato.assembly.service.AlignSection;
import com.melsato.assembly.service.FileToService;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.service.ReadDataToService;
import com.melsato.assembly.service.ServiceAssemblyAdapter;
import com.melsato.assembly.service.ServiceMappingAdapter;
import com.melsato.assembly.service.results.AceParser;
import com.melsato.assembly.view.results.AlignSectionTableModel;
import com.melsato.observer.EventHubAdapter;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * BigTablePanel and BigTablePanelVCR on the ACE file of an assembly that the stand-in runProject
 * computed from error-free reads, so every read base must equal the consensus base in its column;
 * and the ACE file of a mapping run, whose one contig is the reference.
 */
public class BigTablePanelTest {

    /**
     * A class-level rule is needed because the static fields filled in assemble point into this
     * folder, so it must outlive every test.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set only by assemble and read by every test; the consensus is parsed straight from the file
     * text so that AceParser's results can be checked against it.
     */
    private static File ace;
    private static String contig;
    private static String consensus;

    @BeforeClass
    public static void assemble() throws Exception {
        // A fixed seed makes the genome, and so the assembly, the same on every run.
        Random random = new Random(11);
        StringBuilder genome = new StringBuilder();
        for (int i = 0; i < 2400; i++) {
            genome.append("ACGT".charAt(random.nextInt(4)));
        }
        File reads = tmp.newFile("reads.fna");
        try (PrintWriter out = new PrintWriter(reads)) {
            // Reads start every 15 bases while start + 200 fits: starts 0 to 2190, 147 reads, each
            // overlapping the next by 185 bases, with the last 10 genome bases uncovered.
            for (int s = 0; s + 200 <= genome.length(); s += 15) {
                // The read name carries its start offset in the genome.
                out.println(">r" + s);
                out.println(genome.substring(s, s + 200));
            }
        }
        File project = new File(tmp.getRoot(), "asm");
        ServiceAssemblyAdapter service = new ServiceAssemblyAdapter(new EventHubAdapter());
        try {
            assertTrue(service.createProject(project, ProjectType.Assembler));
            assertTrue(service.addReadData(Collections.singletonList(new ReadDataToService(reads, ""))));
            assertTrue(service.runProject());
        } finally {
            // Closed in finally so the service is released even when an assertion inside the try
            // fails.
            service.close();
        }
        ace = new File(project, "assembly/454Contigs.ace");
        contig = AceParser.processFileAceGetContigNames(ace).get(0);
        // The consensus: the lines after the first CO record, up to the blank line.
        List<String> lines = Files.readAllLines(ace.toPath());
        StringBuilder cons = new StringBuilder();
        int i = 0;
        // Skips the header records up to the first contig line; with no CO line this runs past the
        // list and throws.
        while (!lines.get(i).startsWith("CO ")) {
            i++;
        }
        // The pre-increment moves past the CO line itself before each test, and the consensus
        // lines are joined with no line breaks.
        while (!lines.get(++i).isEmpty()) {
            cons.append(lines.get(i));
        }
        consensus = cons.toString();
    }

    @Test
    public void panelShowsTheContigAndScrollsWithinItsSection() throws Exception {
        // The contig length reported by the parser must match the hand-parsed consensus.
        AlignMeta meta = AceParser.processFileAceGetAlignMeta(ace, contig);
        assertEquals(consensus.length(), meta.getNumBases());
        // Loads global columns 0 up to 1000, or up to the contig end if it is shorter.
        AlignSection section = AceParser.processFileAceGetAlignSection(ace, contig, 0, Math.min(1000, meta.getNumBases()));
        AlignTableModel2 model = new AlignTableModel2(100, 100);
        model.setData(section, 0);

        BigTablePanel panel = new BigTablePanel();
        panel.setData(model);
        // 101 columns: column 0, which checkColumns skips, plus 100 base columns.
        assertEquals(101, panel.table.getColumnCount());
        // With start 0, table column c shows global column c - 1.
        assertTrue(checkColumns(panel.table, 0) > 0);

        // Within the loaded section the model itself moves the start column.
        panel.setMaxCols(meta.getNumBases());
        // The maximum column is set before the listener is added, and both happen before the
        // scroll bar is moved.
        panel.addListener();
        // Column 50 plus 100 visible columns stays inside the loaded 0 to 1000 section, so no new
        // section has to be loaded.
        panel.setJSB(50);
        assertEquals(50, model.getVisibleStartColumn());
        assertTrue(checkColumns(panel.table, 50) > 0);
    }

    @Test
    public void sectionStartingInsideTheContigKeepsReadsUnderTheirColumns() {
        // Loads global columns 500 to 1500 and shows them from column 500, so table column 1 is
        // global column 500.
        AlignSection section = AceParser.processFileAceGetAlignSection(ace, contig, 500, 1500);
        AlignTableModel2 model = new AlignTableModel2(100, 100);
        model.setData(section, 500);
        assertEquals(500, model.getVisibleStartColumn());
        JTable table = new JTable(model);
        assertTrue(checkColumns(table, 500) > 0);
        // Reads starting left of the section but reaching into it are shown from its first column.
        int before = 0;
        // Every read in the section reaches column 500 or beyond; those starting before it are
        // counted, and reads start every 15 bases, so several overlap that column.
        for (int r = 0; r < section.getNumReads(); r++) {
            assertTrue(section.getRead(r).getGlobalEndColumn() >= 500);
            before += section.getRead(r).getGlobalStartColumn() < 500 ? 1 : 0;
        }
        int inFirstColumn = 0;
        // Row 0 is the consensus, so reads start at row 1; table column 1 is global column 500,
        // where each read counted above must show a base.
        for (int r = 1; r < table.getRowCount(); r++) {
            inFirstColumn += table.getValueAt(r, 1).toString().isEmpty() ? 0 : 1;
        }
        assertTrue(before > 0);
        assertTrue(inFirstColumn >= before);
    }

    @Test
    public void sectionTableModelShowsReadBasesUnderTheirHeaderColumns() {
        AlignSection section = AceParser.processFileAceGetAlignSection(ace, contig, 500, 1500);
        AlignSectionTableModel model = new AlignSectionTableModel();
        model.setData(section, 500);
        // Column 0 holds the read names; each read base must equal the reference base in its header.
        int readBases = 0;
        // Unlike AlignTableModel2, every row here is a read, and the expected base is the column
        // header, not a consensus row.
        for (int c = 1; c < model.getColumnCount(); c++) {
            for (int r = 0; r < model.getRowCount(); r++) {
                String base = model.getValueAt(r, c).toString();
                if (!base.isEmpty()) {
                    assertEquals("row " + r + " column " + c, model.getColumnName(c), base);
                    readBases++;
                }
            }
        }
        assertTrue(readBases > 0);
    }

    @Test
    public void widerViewPastTheAlignmentEndMovesTheStartLeft() {
        // A section covering the whole contig, from column 0 to len.
        int len = consensus.length();
        AlignSection section = AceParser.processFileAceGetAlignSection(ace, contig, 0, len);
        AlignTableModel2 model = new AlignTableModel2(100, 50);
        // len - 1 is the last column index.
        model.setTotalReferenceAlignmentColumns(len - 1);
        // Starts 60 columns before the end; widening to 100 would pass it, so the model must shift
        // left: for a length of 2000 the start would be 1940 and must become 1900.
        model.setData(section, len - 60);
        model.updateViewableColumnWidth(100);
        assertEquals(len - 100, model.getVisibleStartColumn());
        // With start len - 100, table column 100 shows global column len - 1, the last consensus
        // base.
        assertTrue(checkColumns(new JTable(model), len - 100) > 0);
    }

    @Test
    public void mappingRunWritesAContigNamedAfterTheReferenceWithItsReadsAndStrands() throws Exception {
        // A different seed and a 1500-base reference, separate from the shared assembly.
        Random random = new Random(12);
        StringBuilder genome = new StringBuilder();
        for (int i = 0; i < 1500; i++) {
            genome.append("ACGT".charAt(random.nextInt(4)));
        }
        File ref = tmp.newFile("M_genitalium.fna");
        File reads = tmp.newFile("mapreads.fna");
        try (PrintWriter out = new PrintWriter(ref)) {
            out.println(">M_genitalium test reference");
            out.println(genome);
        }
        int count = 0;
        try (PrintWriter out = new PrintWriter(reads)) {
            // every other read is written reverse-complemented
            for (int s = 0; s + 150 <= genome.length(); s += 40, count++) {
                StringBuilder read = new StringBuilder(genome.substring(s, s + 150));
                if (count % 2 == 1) {
                    // Reverse-complement: reverse the read, then map each base through its index
                    // in ACGT to TGCA, so A becomes T and G becomes C.
                    read.reverse();
                    for (int i = 0; i < read.length(); i++) {
                        read.setCharAt(i, "TGCA".charAt("ACGT".indexOf(read.charAt(i))));
                    }
                }
                // An f or r prefix records the strand written, followed by the genome start.
                out.println((count % 2 == 0 ? ">f" : ">r") + s);
                out.println(read);
            }
        }
        File project = new File(tmp.getRoot(), "map");
        ServiceMappingAdapter service = new ServiceMappingAdapter(new EventHubAdapter());
        try {
            assertTrue(service.createProject(project, ProjectType.Mapper));
            assertTrue(service.setReferences(Collections.singletonList(new FileToService(ref))));
            assertTrue(service.addReadData(Collections.singletonList(new ReadDataToService(reads, ""))));
            // The ACE output mode is set before runProject.
            service.setAceMode(AceMode2.File);
            assertTrue(service.runProject());
        } finally {
            service.close();
        }
        File mapAce = new File(project, "mapping/454Contigs.ace");
        // The contig takes the first word of the reference header; the text after the space is not
        // part of it.
        assertEquals(Collections.singletonList("M_genitalium"), AceParser.processFileAceGetContigNames(mapAce));
        AlignSection section = AceParser.processFileAceGetAlignSection(mapAce, "M_genitalium", 0, 1500);
        assertEquals("M_genitalium", section.getReference().getName());
        assertEquals(genome.toString(), section.getReference().getAlignment());
        // Every written read must be placed in the section.
        assertEquals(count, section.getNumReads());
        for (int r = 0; r < section.getNumReads(); r++) {
            AlignRow read = section.getRead(r);
            // Dropping the one-letter prefix leaves the start offset written into the name.
            int start = Integer.parseInt(read.getName().substring(1));
            assertEquals(start, read.getGlobalStartColumn());
            // Even reverse-complemented reads must read as the forward genome text, so strand is
            // kept only in isForward.
            assertEquals(genome.substring(start, start + 150), read.getAlignment());
            assertEquals(read.getName().startsWith("f"), read.isForward());
        }
    }

    @Test
    public void vcrStartsHalfwayAndStepsForwardAndBackToTheSectionStart() throws Exception {
        // The section starts halfway and spans a full consensus length, so it reaches past the
        // contig end.
        int start = consensus.length() / 2;
        AlignSection section = AceParser.processFileAceGetAlignSection(ace, contig, start, start + consensus.length());
        AlignTableModel2 model = new AlignTableModel2(100, 70);
        model.setData(section, start);
        BigTablePanelVCR vcr = new BigTablePanelVCR();
        try {
            vcr.setData(model);
            assertTrue(checkColumns(vcr.table, start) > 0);

            // Clicks run on the event thread; the right button keeps scrolling by itself, so the
            // test waits until the start has advanced by at least 3 columns.
            SwingUtilities.invokeAndWait(() -> vcr.right.doClick());
            waitFor(() -> model.getVisibleStartColumn() >= start + 3);
            SwingUtilities.invokeAndWait(() -> vcr.stop.doClick());
            // Gives any step already under way time to finish before the table is checked.
            Thread.sleep(300);
            assertTrue(checkColumns(vcr.table, model.getVisibleStartColumn()) > 0);

            // Backwards the model refuses a column before its section, which stops the scrolling.
            SwingUtilities.invokeAndWait(() -> vcr.left.doClick());
            // No stop click here: the test waits for the VCR to enter the STOP state by itself.
            waitFor(() -> BigTablePanelVCR.STOP.equals(vcr.vcrState));
            assertEquals(start, model.getVisibleStartColumn());
        } finally {
            // Clears the run flag whether or not the assertions passed.
            vcr.run = false;
        }
    }

    /**
     * Checks row 0 against the consensus from global column start on, and every read base
     * against the consensus base of its column; returns the number of read bases shown.
     */
    private static int checkColumns(JTable table, int start) {
        int readBases = 0;
        for (int c = 1; c < table.getColumnCount(); c++) {
            // Maps table column to global column: for start 500, column 1 is 500 and column 100 is
            // 599.
            int global = start + c - 1;
            // Columns past the consensus end must be empty in every row.
            String expected = global < consensus.length() ? String.valueOf(consensus.charAt(global)) : "";
            assertEquals("column " + global, expected, table.getValueAt(0, c).toString());
            // Rows from 1 on are reads; their empty cells are gaps and are not checked.
            for (int r = 1; r < table.getRowCount(); r++) {
                String base = table.getValueAt(r, c).toString();
                if (!base.isEmpty()) {
                    assertEquals("row " + r + " column " + global, expected, base);
                    readBases++;
                }
            }
        }
        // Callers assert this is above zero, so a table showing no read bases at all still fails.
        return readBases;
    }

    /**
     * The check that waitFor polls.
     */
    private interface Condition {
        boolean holds();
    }

    private static void waitFor(Condition condition) throws InterruptedException {
        // Polls every 20 ms and fails with "timed out" once 10 seconds have passed without the
        // condition holding.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
