/*
 * Builds a seeded reference and a sample that differs from it by known variants. It writes FASTA
 * and SFF reads of the sample, creates a cDNA mapping project through ServiceMappingAdapter, adds
 * the reads with external tools and runs the project once for the whole class. The tests then read
 * variants, reference and gene statistics, structural variants, alignment sections and flowgrams
 * from that single run, so they share the static adapter, reference string and first flowgram and
 * must not change the project. Every adapter opened is listed so the class teardown can stop and
 * close it.
 */
package com.melsato.assembly.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melsato.ExternalCommand;
import com.melsato.analysis.SffWellFlowgram;
import com.melsato.assembly.AppConfiguration;
import com.melsato.assembly.model.AlignTableInfo;
import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectLocationModel;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.assembly.model.SequenceId;
import com.melsato.assembly.service.results.ContigMeta;
import com.melsato.assembly.service.results.ReferenceMeta;
import com.melsato.assembly.view.HCDiff;
import com.melsato.assembly.view.results.HcRearrangementTableModel;
import com.melsato.observer.EventHubAdapter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The mapping results jobs through ServiceAdapter: runProject maps the reads of a made-up project
 * and getProjAlignData serves the variants, the reference status, the alignment and the
 * flowgrams (stand-in tools from stubs/).
 */
public class MappingResultsTest {

    /**
     * Shared by all tests: the home folder, the data files and the projects stay here for the
     * whole class.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * KEY is prefixed to every SFF read and ORDER is the repeating flow cycle; FLOWS flows are
     * written both per read and in the common header.
     */
    private static final String KEY = "TCAG";
    private static final String ORDER = "TACG";
    private static final int FLOWS = 600;

    private static String savedHome;
    private static String ref;
    private static ServiceMappingAdapter adapter;
    /**
     * Holds every adapter opened, including those of single tests, so tearDown can stop its
     * flowgram thread and close it.
     */
    private static final List<ServiceAdapter> opened = new ArrayList<>();
    /** The flow values written for the first SFF read. */
    private static int[] firstFlows;

    @BeforeClass
    public static void runMapping() throws Exception {
        // user.home points at a temp folder before AppConfiguration.validate runs, so the
        // configuration is looked up there; tearDown restores the saved value.
        savedHome = System.getProperty("user.home");
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        AppConfiguration.validate();

        // The sample differs from the reference by an SNP at 400 (T), 'AC' after 700, the
        // deletion of 1301-1500 and that of 1701-1703; an SNP at 1000 is in 3 forward reads only,
        // one at 1600 in 2.
        Random random = new Random(5);
        // The fixed seed gives the same 2000 bases on every run, so the positions asserted below
        // stay put.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 2000; i++) {
            sb.append("ACGT".charAt(random.nextInt(4)));
        }
        // fixed bases around the differences, so that each has one place in an alignment
        sb.setCharAt(399, 'T');
        // Indices are 0-based: reference base 700 is G and 701 is T around the AC insertion, and
        // bases 1300 G, 1301 A, 1500 T and 1501 C flank the 200-base deletion.
        sb.setCharAt(699, 'G');
        sb.setCharAt(700, 'T');
        sb.setCharAt(1299, 'G');
        sb.setCharAt(1300, 'A');
        sb.setCharAt(1499, 'T');
        sb.setCharAt(1500, 'C');
        // ATA|TAC|: two gaps (AT, C) leave the same bases as the one deletion
        sb.replace(1697, 1703, "ATATAC");
        ref = sb.toString();
        // Index 399 (base 400) becomes G, AC goes after index 699 (base 700), and indices
        // 1300-1499 (bases 1301-1500) and 1700-1702 (bases 1701-1703) are dropped. The sample is
        // 2000 + 2 - 200 - 3 = 1799 bases long.
        String sample = ref.substring(0, 399) + "G" + ref.substring(400, 700) + "AC"
                + ref.substring(700, 1300) + ref.substring(1500, 1700) + ref.substring(1703);
        File dir = tmp.newFolder("data");
        File refFile = new File(dir, "ref.fna");
        // A single FASTA record with accession chr1 and description 'test reference', which the
        // statistics tests expect back.
        Files.write(refFile.toPath(), (">chr1 test reference\n" + ref + "\n").getBytes(StandardCharsets.US_ASCII));
        StringBuilder fasta = new StringBuilder();
        List<Integer> starts = new ArrayList<>();
        // 150-base reads start every 18 bases while they fit (0 to 1638). One more starts at 1649
        // and ends exactly at the sample's end, giving 93 reads that cover the whole sample.
        for (int p = 0; p + 150 < sample.length(); p += 18) {
            starts.add(p);
        }
        starts.add(sample.length() - 150);
        int n = 0;
        for (int p : starts) {
            char[] read = sample.substring(p, p + 150).toCharArray();
            // Reference base 1000 is index 999, shifted 2 by the AC insertion to sample index
            // 1001, and minus p is its offset in this read. The change is made only in
            // even-numbered reads, which are written forward, and only at read offsets 10 to 139.
            int at1000 = 1000 - 1 + 2 - p;   // sample index of reference base 1000
            if (n % 2 == 0 && at1000 >= 10 && at1000 < 140) {
                // A becomes C and any other base becomes A. Every read is the same sample base
                // here, so every changed read shows the same alternative.
                read[at1000] = read[at1000] == 'A' ? 'C' : 'A';
            }
            // Base 1600 is index 1599, plus 2 for the insertion and minus 200 for the deletion, so
            // sample index 1401. Reads numbered by a multiple of 3 that start between 1262 and
            // 1391 qualify: only reads 72 (start 1296, forward) and 75 (start 1350, reverse).
            int at1600 = 1600 - 1 + 2 - 200 - p;
            if (at1600 >= 10 && at1600 < 140 && n % 3 == 0) {
                read[at1600] = read[at1600] == 'A' ? 'C' : 'A';
            }
            String seq = new String(read);
            // Odd-numbered reads are stored reverse-complemented, so the shared variants are seen
            // on both strands.
            fasta.append(">r").append(n).append('\n').append(n % 2 == 0 ? seq : revcomp(seq)).append('\n');
            n++;
        }
        File readFile = new File(dir, "reads.fna");
        Files.write(readFile.toPath(), fasta.toString().getBytes(StandardCharsets.US_ASCII));
        File sffFile = new File(dir, "reads.sff");
        // Two 140-base SFF reads from sample indices 330-469 and 360-499. Below index 700, sample
        // index i is reference base i + 1, so they cover reference bases 331-470 and 361-500,
        // including the SNP at 400.
        Files.write(sffFile.toPath(), sff(new String[]{sample.substring(330, 470), sample.substring(360, 500)}));

        File project = new File(tmp.getRoot(), "P");
        // cDNA is true, so each reference is also reported as a gene.
        adapter = open(project, true);
        tool("setRef", project.getPath(), refFile.getPath());
        tool("addRun", "-noglob", "-np", project.getPath(), readFile.getPath());
        tool("addRun", "-noglob", "-np", project.getPath(), sffFile.getPath());
        // The tools change the project folder outside the adapter, so the context rereads the
        // project XML before the run.
        adapter.getContext().updateFromProjectXML();
        // The only run; every test reads its results.
        assertTrue(adapter.runProject());
    }

    @AfterClass
    public static void tearDown() {
        // The flowgram thread is stopped before each adapter is closed.
        for (ServiceAdapter a : opened) {
            a.stopContigAlignFlowgramThread();
            a.close();
        }
        System.setProperty("user.home", savedHome);
    }

    /**
     * Creates and opens a mapper project, fails the test if either step returns false, and
     * registers the adapter for tearDown.
     */
    private static ServiceMappingAdapter open(File project, boolean cdna) {
        ServiceMappingAdapter a = new ServiceMappingAdapter(new EventHubAdapter());
        opened.add(a);
        assertTrue(a.createProject(project, ProjectType.Mapper, cdna, false));
        assertTrue(a.openProject(project));
        return a;
    }

    /** Runs a stand-in tool of stubs/ and fails unless it exits with 0. */
    public static void tool(String name, String... args) throws Exception {
        List<String> argv = new ArrayList<>();
        // The tool's executable path is resolved from a resource of the same name.
        argv.add(ExternalCommand.resourceNameToFilePath("/" + name));
        argv.addAll(java.util.Arrays.asList(args));
        Process p = new ProcessBuilder(argv).redirectErrorStream(true).start();
        // All output, with stderr merged in, is read before waitFor, so the tool cannot block on a
        // full pipe. The output also goes into the failure message.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(name + ": " + out, 0, p.waitFor());
    }

    /**
     * Walks the string from the end and maps each base through ACGT to TGCA. Only A, C, G and T
     * are expected, since any other character has no index.
     */
    private static String revcomp(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = s.length() - 1; i >= 0; i--) {
            sb.append("TGCA".charAt("ACGT".indexOf(s.charAt(i))));
        }
        return sb.toString();
    }

    /** An SFF file of reads with ideal flowgrams (homopolymer length x 100). */
    private static byte[] sff(String[] reads) throws IOException {
        // Read records go into body first and are appended after the common header at the end.
        // DataOutputStream writes big-endian numbers, the byte order SFF uses.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        for (int r = 0; r < reads.length; r++) {
            String seq = KEY + reads[r];
            int[] values = new int[FLOWS];
            byte[] index = new byte[seq.length()];
            int pos = 0, last = 0;
            // Each flow f tests base ORDER[f % 4] and takes the whole homopolymer there. Each base
            // adds 100 to that flow and records its flow number relative to the previous base's
            // flow. For the key TCAG this gives 100 at flows 0, 2 and 5, at least 100 at flow 7,
            // and indices 1, 2, 3, 2. A new base is at most three flows after the previous one, so
            // 144 bases end well before 600 flows.
            for (int f = 0; f < FLOWS && pos < seq.length(); f++) {
                while (pos < seq.length() && seq.charAt(pos) == ORDER.charAt(f % 4)) {
                    values[f] += 100;
                    index[pos++] = (byte) (f + 1 - last);
                    last = f + 1;
                }
            }
            // The first read's values are kept for the flowgram test to compare against.
            if (r == 0) {
                firstFlows = values;
            }
            String name = "sff" + r;
            // The 16 fixed bytes plus the name, rounded up to a multiple of 8. For 'sff0' this is
            // (16 + 4 + 7) / 8 * 8 = 24, so 4 padding bytes follow the name.
            int headerLength = (16 + name.length() + 7) / 8 * 8;
            out.writeShort(headerLength);
            out.writeShort(name.length());
            out.writeInt(seq.length());
            // The left quality clip of 5 (1-based) skips the 4 key bases, and the right clip is
            // the last base.
            out.writeShort(5);
            out.writeShort(seq.length());
            // Adapter clips are left at 0.
            out.writeShort(0);
            out.writeShort(0);
            out.writeBytes(name);
            out.write(new byte[headerLength - 16 - name.length()]);
            // The data section holds one 16-bit value per flow, one flow-index byte per base, the
            // bases, and one zero quality byte per base.
            for (int v : values) {
                out.writeShort(v);
            }
            out.write(index);
            out.writeBytes(seq);
            out.write(new byte[seq.length()]);
            // Pads to a multiple of 8. With 144 bases, 2 * 600 + 3 * 144 = 1632 is already a
            // multiple of 8, so no bytes are added.
            int data = 2 * FLOWS + 3 * seq.length();
            out.write(new byte[(data + 7) / 8 * 8 - data]);
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        DataOutputStream head = new DataOutputStream(all);
        // 31 fixed bytes plus the flow characters and the key, rounded up: 31 + 600 + 4 = 635
        // becomes 640, leaving 5 padding bytes.
        int headerLength = (31 + FLOWS + KEY.length() + 7) / 8 * 8;
        // The 31 fixed bytes, in order, are: file identifier, version, index offset and length
        // (both zero, so no index), read count, header length, key length, flow count and flowgram
        // format code.
        head.writeInt(0x2E736666);
        head.writeInt(1);
        head.writeLong(0);
        head.writeInt(0);
        head.writeInt(reads.length);
        head.writeShort(headerLength);
        head.writeShort(KEY.length());
        head.writeShort(FLOWS);
        head.writeByte(1);
        // ORDER repeats for all 600 flows, then the key follows.
        for (int f = 0; f < FLOWS; f++) {
            head.writeByte(ORDER.charAt(f % 4));
        }
        head.writeBytes(KEY);
        head.write(new byte[headerLength - 31 - FLOWS - KEY.length()]);
        head.write(body.toByteArray());
        return all.toByteArray();
    }

    /**
     * Returns the first difference that starts at the given 1-based reference position, or null if
     * there is none.
     */
    private static HCDiff diffAt(List<HCDiff> diffs, long start) {
        for (HCDiff d : diffs) {
            if (d.getStartPositionInReference() == start) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void hcDiffsShowTheDifferencesOfEnoughReadsOnBothStrands() {
        List<HCDiff> diffs = adapter.getHCDiffs();
        // Three high-confidence differences: the SNP at 400, the insertion after 700 and the
        // deletion of 1701-1703.
        assertEquals(3, diffs.size());
        HCDiff snp = diffAt(diffs, 400);
        assertEquals("T", snp.getReferenceBases());
        assertEquals("G", snp.getVariationBases());
        assertEquals("chr1", snp.getReferenceAccessionNum());
        assertEquals("1", snp.getHiddenAccessionNum());
        assertEquals(400, snp.getHiddenPosition());
        assertTrue(snp.getNumForwardReadsWithVariation() > 0 && snp.getNumReverseReadsWithVariation() > 0);
        // Depth must equal the sum of the forward and reverse reads covering the position.
        assertEquals(snp.getTotalDepth(), snp.getNumTotalForwardReads() + snp.getNumTotalReverseReads());
        HCDiff ins = diffAt(diffs, 700);
        // An insertion has '-' as its reference bases and starts at the base it follows.
        assertEquals("-", ins.getReferenceBases());
        assertEquals("AC", ins.getVariationBases());
        // a deletion of three bases is one difference
        HCDiff del = diffAt(diffs, 1701);
        assertEquals(1703, del.getStopPositionInReference());
        assertEquals("TAC", del.getReferenceBases());
        assertEquals("-", del.getVariationBases());
        // the one-strand SNP at 1000 and the two-read SNP at 1600 are not high-confidence
        assertNull(diffAt(diffs, 1000));
        assertNull(diffAt(diffs, 1600));
    }

    @Test
    public void referenceAndGeneStatusCountTheUniqueReads() {
        // One row per reference, keyed by column title, with values as formatted strings.
        List<Map<String, String>> rows = adapter.getRefStats();
        assertEquals(1, rows.size());
        Map<String, String> row = rows.get(0);
        assertEquals("chr1", row.get("Reference Accession"));
        // All unique matches fall on the one reference, hence 100.00.
        assertEquals("100.00", row.get("Pct of All Unique Matches"));
        assertEquals("test reference", row.get("Description"));
        // the deleted 200 bases are not covered
        assertEquals("90.00", row.get("Pct Coverageof Reference"));
        // a cDNA project: each reference is a gene
        List<Map<String, String>> genes = adapter.getGeneStats();
        assertEquals(1, genes.size());
        assertEquals("chr1", genes.get(0).get("Gene Name"));
        assertEquals(row.get("Num Unique Matching Reads"), genes.get(0).get("Num Unique Matching Reads"));
        assertEquals("test reference", genes.get(0).get("Gene Description"));
    }

    @Test
    public void structuralVariantAndRearrangementOfTheDeletion() {
        List<Map<String, String>> svs = adapter.getHcStructVarsStats();
        assertEquals(1, svs.size());
        Map<String, String> sv = svs.get(0);
        assertEquals("DELETION", sv.get("Type"));
        // The deletion is given by its flanking bases: 1300 before and 1501 after the removed
        // bases 1301-1500.
        assertEquals("1300", sv.get("Ref Pos1"));
        assertEquals("1501", sv.get("Ref Pos2"));
        assertEquals("200", sv.get("Deviation Length"));
        assertEquals("var1x", sv.get("VarID"));
        List<Map<String, String>> rrs = adapter.getHcRearrangementStats();
        assertEquals(1, rrs.size());
        // The rearrangement names the structural variant by number, and its supporting count
        // equals the variant's forward plus reverse reads.
        assertEquals("1", rrs.get(0).get("VarIDs"));
        assertEquals(sv.get("# fwd with var1"), String.valueOf(Integer.parseInt(rrs.get(0).get("SupportingShotgunReads1"))
                - Integer.parseInt(sv.get("# rev with var1"))));
        // the table shows as many columns as a row has keys: all of them, with no third point
        ReferenceMeta chr1 = adapter.getReferencesMetadata().get(0);
        HcRearrangementTableModel table = new HcRearrangementTableModel();
        // The map from sequence id to name lets the RefId columns come back as SequenceId objects
        // named chr1.
        table.setData(rrs, Collections.singletonMap(String.valueOf(chr1.getSeqId()), chr1.getName()));
        assertEquals(HcRearrangementTableModel.Column.values().length, table.getColumnCount());
        assertEquals("chr1", ((SequenceId) table.getValueAt(0, HcRearrangementTableModel.Column.RefId1.ordinal())).getName());
        assertNull(table.getValueAt(0, HcRearrangementTableModel.Column.RefId3.ordinal()));
        // Length comes back as an Integer, while the variant list column stays a string.
        assertEquals(200, table.getValueAt(0, HcRearrangementTableModel.Column.Length.ordinal()));
        assertEquals("1", table.getValueAt(0, HcRearrangementTableModel.COL_VLIST));
    }

    @Test
    public void alignSectionMergesTheInsertionIntoTheColumns() {
        List<ReferenceMeta> metas = adapter.getReferencesMetadata();
        assertEquals(1, metas.size());
        // 2000 reference bases plus the 2 inserted AC columns give 2002 alignment columns.
        assertEquals(2000, metas.get(0).getNumBases());
        assertEquals(2002, metas.get(0).getNumColumns());
        // Reference bases 690-710 span 23 columns, 690 to 712, because the AC columns 701 and 702
        // fall inside. The reference row shows gaps there.
        AlignSection as = adapter.getAlignSection("chr1", 0, 690, 710, 0, 1);
        AlignRow refRow = as.getReference();
        assertEquals(ref.substring(689, 700) + "--" + ref.substring(700, 710), refRow.getAlignment());
        assertEquals(690, as.getStartColumn());
        // Several reads cover the section, and each one is checked on its own.
        assertTrue(as.getNumReads() > 3);
        for (int i = 0; i < as.getNumReads(); i++) {
            AlignRow row = as.getRead(i);
            int bases = row.getAlignment().replace("-", "").length();
            // A row's ungapped bases must match its read base range. Reverse reads have their end
            // below their start, hence abs.
            assertEquals(row.getName(), bases, Math.abs(row.getReadEndBase() - row.getReadStartBase()) + 1);
            assertEquals(row.getGlobalEndColumn() - row.getGlobalStartColumn() + 1, row.getAlignment().length());
            // Offset of column 701 within the row; rows that hold both inserted columns must show
            // AC there.
            int insertion = 701 - row.getGlobalStartColumn();
            if (insertion >= 0 && insertion + 1 < row.getAlignment().length()) {
                assertEquals("AC", row.getAlignment().substring(insertion, insertion + 2));
            }
        }
    }

    @Test
    public void subSectionAfterTheInsertionStartsAtTheNextReferenceBase() {
        // columns 701 and 702 are the inserted AC, so column 703 is reference base 701
        AlignSection as = adapter.getAlignSection("chr1", 0, 690, 710, 0, 1);
        // The sub-section cut from the section above holds columns 703 to 710: eight reference
        // bases with no gaps.
        AlignRow refRow = AlignSection.createSubSection(as, 703, 710).getReference();
        assertEquals(ref.substring(700, 708), refRow.getAlignment());
        assertEquals(701, refRow.getReadStartBase());
    }

    @Test
    public void flowgramOfAnSffReadAndNoneOfAFastaRead() {
        // Reference bases 380-420 lie inside sff0's span of 331-470 and are also covered by FASTA
        // reads.
        AlignSection as = adapter.getAlignSection("chr1", 0, 380, 420, 0, 1);
        FlowgramData sff = null;
        boolean fastaSeen = false;
        for (int i = 0; i < as.getNumReads(); i++) {
            AlignRow row = as.getRead(i);
            if (row.getName().equals("sff0")) {
                assertTrue(row.isSFFread());
                // Flowgrams are looked up by sequence id; a FASTA read must give null.
                sff = adapter.getFlowgram(row.getSeqID(), true);
            } else if (!row.isSFFread() && !fastaSeen) {
                fastaSeen = true;
                assertNull(adapter.getFlowgram(row.getSeqID(), true));
            }
        }
        assertTrue(fastaSeen);
        assertNotNull(sff);
        // The values match those written by sff(): clip 5, 4 key bases plus 140 read bases, 600
        // flows, and flow values divided by 100. Flow 7 is the key's G, so it is at least 1.0.
        assertEquals(5, sff.getRawLeftClipPoint());
        assertEquals(KEY.length() + 140, sff.getRawSequence().length());
        assertEquals(FLOWS, sff.getFlowgram().length);
        assertEquals(firstFlows[7] / 100f, sff.getFlowgram()[7], 0.001);
        assertEquals(sff.getRawSequence().length(), sff.getFlowgramIndices().length);
        assertEquals(ORDER, sff.getFlowOrder().substring(0, 4));
    }

    @Test
    public void flowgramOfAReadCutAtTheSectionStartLoadsAWiderSection() {
        // Opens the same project P through the model layer rather than the adapter, so the
        // presentation model does the flowgram loading.
        Project project = new Project(new EventHubAdapter(), ProjectType.Mapper);
        project.initialize();
        ((ProjectLocationModel) project.getLocation()).setProjectNameLocFromFullPath(
                new File(tmp.getRoot(), "P").getPath());
        assertTrue(project.open());
        project.syncAlignmentValues(false);
        ProjectPresentationModel pm = new ProjectPresentationModel(null, project);
        AlignTableInfo ati = pm.updateContigContent(0, null);
        // a section starting inside the SFF read sff0 (reference bases 331-470)
        pm.updateAlignSection(400, 1400, 400, ati);
        // The flowgram is tied to this table info, whose section is checked again at the end.
        pm.setFlowgramATI(ati);
        AlignSection as = (AlignSection) ati.getAlignSection();
        ReadIdentifier id = null;
        for (int i = 0; i < as.getNumReads(); i++) {
            AlignRow row = as.getRead(i);
            if (row.getName().equals("sff0")) {
                // The section starts at reference base 400, which is base 400 - 331 + 1 = 70 of
                // sff0, so the row shows the read cut at its start.
                assertEquals(70, row.getReadStartBase());
                id = new ReadIdentifier(row.getName(), row.getSeqID(), row.getSectionIndex());
            }
        }
        // createFlowgram has to load a wider section to get the whole read. The flowgram row spans
        // bases 1-140, while the table info keeps the section it had.
        SffWellFlowgram fg = pm.createFlowgram(id);
        assertNotNull(fg);
        assertEquals(1, pm.getFlowgramRow().getReadStartBase());
        assertEquals(140, pm.getFlowgramRow().getReadEndBase());
        assertSame(as, ati.getAlignSection());
        project.close();
    }

    @Test
    public void noResultsBeforeARun() throws Exception {
        // A project that was created but never run has no metadata, and its result getters return
        // null rather than empty lists.
        ServiceMappingAdapter fresh = open(new File(tmp.getRoot(), "Q"), true);
        assertFalse(fresh.isMetadataPresent());
        assertNull(fresh.getHCDiffs());
        assertNull(fresh.getRefStats());
        assertNull(fresh.getReferencesMetadata());
    }

    @Test
    public void openingAMissingProjectFails() {
        ServiceMappingAdapter a = new ServiceMappingAdapter(new EventHubAdapter());
        opened.add(a);
        // No project folder exists at this path.
        assertFalse(a.openProject(new File(tmp.getRoot(), "missing")));
    }

    @Test
    public void assemblyContigsAreServedFromTheSameFile() throws Exception {
        File project = new File(tmp.getRoot(), "A");
        ServiceAssemblyAdapter asm = new ServiceAssemblyAdapter(new EventHubAdapter());
        opened.add(asm);
        assertTrue(asm.createProject(project, ProjectType.Assembler, false, false));
        assertTrue(asm.openProject(project));
        // A 10-base contig. Read a starts at offset 2 (0-based), and the gaps in its refRow mark
        // TT inserted after GT. Read b is reverse and covers offsets 0-5 with no gaps.
        String json = "{\"type\": \"assembly\", \"sequences\": [{\"name\": \"contig00001\", \"bases\": \"ACGTACGTAC\","
                + " \"reads\": [{\"name\": \"a\", \"file\": \"/x.fna\", \"reverse\": false, \"refStart\": 2,"
                + " \"refRow\": \"GT--ACG\", \"readRow\": \"GTTTACG\", \"readStart\": 1, \"readEnd\": 7, \"unique\": true},"
                + " {\"name\": \"b\", \"file\": \"/x.fna\", \"reverse\": true, \"refStart\": 0,"
                + " \"refRow\": \"ACGTAC\", \"readRow\": \"ACGTAC\", \"readStart\": 3, \"readEnd\": 8, \"unique\": true}]}]}";
        // Assembly contigs are read from this JSON file in the project's assembly folder.
        Files.write(new File(project, "assembly/.alignData.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        List<ContigMeta> contigs = asm.getContigsMetadata(true);
        assertEquals(1, contigs.size());
        // 10 bases plus the 2 inserted columns give 12.
        assertEquals(12, contigs.get(0).getNumColumns());
        AlignSection as = asm.getAlignSection("contig00001", 0, 1, 10, 0, 1);
        assertEquals("ACGT--ACGTAC", as.getReference().getAlignment());
        assertEquals(2, as.getNumReads());
        AlignRow b = as.getRead(0);
        // Read b gets gap columns where a's insertion lies, and as a reverse read its bases run
        // from 8 down to 3. Read b starts at column 1 and is listed before a, which starts at
        // column 3.
        assertEquals("ACGT--AC", b.getAlignment());
        assertEquals(8, b.getReadStartBase());
        assertEquals(3, b.getReadEndBase());
        AlignRow a = as.getRead(1);
        assertEquals(3, a.getGlobalStartColumn());
        assertEquals("GTTTACG", a.getAlignment());
    }
}
