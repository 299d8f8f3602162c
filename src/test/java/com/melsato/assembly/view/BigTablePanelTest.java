package com.melsato.assembly.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melsato.assembly.service.AlignMeta;
import com.melsato.assembly.service.AlignSection;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.service.ReadDataToService;
import com.melsato.assembly.service.ServiceAssemblyAdapter;
import com.melsato.assembly.service.results.AceParser;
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
 * computed from error-free reads, so every read base must equal the consensus base in its column.
 */
public class BigTablePanelTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static File ace;
    private static String contig;
    private static String consensus;

    @BeforeClass
    public static void assemble() throws Exception {
        Random random = new Random(11);
        StringBuilder genome = new StringBuilder();
        for (int i = 0; i < 2400; i++) {
            genome.append("ACGT".charAt(random.nextInt(4)));
        }
        File reads = tmp.newFile("reads.fna");
        try (PrintWriter out = new PrintWriter(reads)) {
            for (int s = 0; s + 200 <= genome.length(); s += 15) {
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
            service.close();
        }
        ace = new File(project, "assembly/454Contigs.ace");
        contig = AceParser.processFileAceGetContigNames(ace).get(0);
        // The consensus: the lines after the first CO record, up to the blank line.
        List<String> lines = Files.readAllLines(ace.toPath());
        StringBuilder cons = new StringBuilder();
        int i = 0;
        while (!lines.get(i).startsWith("CO ")) {
            i++;
        }
        while (!lines.get(++i).isEmpty()) {
            cons.append(lines.get(i));
        }
        consensus = cons.toString();
    }

    @Test
    public void panelShowsTheContigAndScrollsWithinItsSection() throws Exception {
        AlignMeta meta = AceParser.processFileAceGetAlignMeta(ace, contig);
        assertEquals(consensus.length(), meta.getNumBases());
        AlignSection section = AceParser.processFileAceGetAlignSection(ace, contig, 0, Math.min(1000, meta.getNumBases()));
        AlignTableModel2 model = new AlignTableModel2(100, 100);
        model.setData(section, 0);

        BigTablePanel panel = new BigTablePanel();
        panel.setData(model);
        assertEquals(101, panel.table.getColumnCount());
        assertTrue(checkColumns(panel.table, 0) > 0);

        // Within the loaded section the model itself moves the start column.
        panel.setMaxCols(meta.getNumBases());
        panel.addListener();
        panel.setJSB(50);
        assertEquals(50, model.getVisibleStartColumn());
        assertTrue(checkColumns(panel.table, 50) > 0);
    }

    @Test
    public void sectionStartingInsideTheContigKeepsReadsUnderTheirColumns() {
        AlignSection section = AceParser.processFileAceGetAlignSection(ace, contig, 500, 1500);
        AlignTableModel2 model = new AlignTableModel2(100, 100);
        model.setData(section, 500);
        assertEquals(500, model.getVisibleStartColumn());
        assertTrue(checkColumns(new JTable(model), 500) > 0);
        for (int r = 0; r < section.getNumReads(); r++) {
            assertTrue(section.getRead(r).getGlobalStartColumn() >= 500);
        }
    }

    @Test
    public void vcrStartsHalfwayAndStepsForwardAndBackToTheSectionStart() throws Exception {
        int start = consensus.length() / 2;
        AlignSection section = AceParser.processFileAceGetAlignSection(ace, contig, start, start + consensus.length());
        AlignTableModel2 model = new AlignTableModel2(100, 70);
        model.setData(section, start);
        BigTablePanelVCR vcr = new BigTablePanelVCR();
        try {
            vcr.setData(model);
            assertTrue(checkColumns(vcr.table, start) > 0);

            SwingUtilities.invokeAndWait(() -> vcr.right.doClick());
            waitFor(() -> model.getVisibleStartColumn() >= start + 3);
            SwingUtilities.invokeAndWait(() -> vcr.stop.doClick());
            Thread.sleep(300);
            assertTrue(checkColumns(vcr.table, model.getVisibleStartColumn()) > 0);

            // Backwards the model refuses a column before its section, which stops the scrolling.
            SwingUtilities.invokeAndWait(() -> vcr.left.doClick());
            waitFor(() -> BigTablePanelVCR.STOP.equals(vcr.vcrState));
            assertEquals(start, model.getVisibleStartColumn());
        } finally {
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
            int global = start + c - 1;
            String expected = global < consensus.length() ? String.valueOf(consensus.charAt(global)) : "";
            assertEquals("column " + global, expected, table.getValueAt(0, c).toString());
            for (int r = 1; r < table.getRowCount(); r++) {
                String base = table.getValueAt(r, c).toString();
                if (!base.isEmpty()) {
                    assertEquals("row " + r + " column " + global, expected, base);
                    readBases++;
                }
            }
        }
        return readBases;
    }

    private interface Condition {
        boolean holds();
    }

    private static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
