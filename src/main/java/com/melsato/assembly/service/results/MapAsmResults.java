/*
 * Reads sections of the 454NewblerMetrics.txt file in the output directory and turns them into
 * display strings of the form "key = value, value;". One shared instance is built from the first
 * Context passed to instance. Every getter reparses the file through getRunData, finds its
 * top-level group, and walks sub-groups and keywords with the private helpers. Parse failures are
 * logged, never thrown: depending on the getter, it returns the entries collected before the
 * failure or an empty list.
 */
package com.melsato.assembly.service.results;

import com.melsato.assembly.service.Context;
import com.melsato.parser.ParserFile;
import com.melsato.parser.ParserFileException;
import com.melsato.parser.ParserGroup;
import com.melsato.parser.ParserKeyword;
import com.melsato.parser.ParserUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Access to data returned from running the mapAsm command.
 */
public class MapAsmResults implements IMapAsmResults {

    private final Log log = LogFactory.getLog(this.getClass());

    /**
     * Fixed file name, read from the results directory on every getter call.
     */
    public static final String NEWBLER_METRICS_FILE_454 = "454NewblerMetrics.txt";
    /**
     * Group and keyword names as they appear in the metrics file. The RD_ constants below reuse
     * some of these, so changing one of these values changes several lookups.
     */
    public static final String FILE_GROUP = "file";
    public static final String RUN_GROUP = "run";
    public static final String REGION_GROUP = "region";
    public static final String FILE_GROUP_PATH = "path";
    public static final String FILE_GROUP_NUM_READS = "numberOfReads";
    public static final String FILE_GROUP_NUM_BASES = "numberOfBases";
    public static final String FILE_GROUP_INFERRED_READ_ERROR = "inferredReadError";

    public static final String REFERENCE_SEQUENCE_DATA = "referenceSequenceData";

    public static final String RUN_DATA = "runData";
    public static final String RD_FILE = FILE_GROUP;
    public static final String RD_RUN = RUN_GROUP;
    public static final String RD_RUN_PATH = FILE_GROUP_PATH;
    public static final String RD_RUN_REGION = REGION_GROUP;
    public static final String RD_RUN_REGION_NAME = "name";

    public static final String PAIRED_READ_DATA = "pairedReadData";
    public static final String PRD_FILE_NUM_WITH_PAIRED_READ = "numWithPairedRead";

    public static final String RUN_METRICS = "runMetrics";
    public static final String RM_NUM_REF_SEQS = "numberOfReferenceSequences";
    public static final String RM_TOTAL_REF_NUM_BASES = "totalReferenceNumberOfBases";
    public static final String RM_NUM_READS = "totalNumberOfReads";
    public static final String RM_NUM_BASES = "totalNumberOfBases";
    public static final String RM_NUM_SEARCHES = "numberSearches";
    public static final String RM_SEED_HITS_FOUND = "seedHitsFound";
    public static final String RM_OVERLAPS_FOUND = "overlapsFound";
    public static final String RM_OVERLAPS_REPORTED = "overlapsReported";
    public static final String RM_OVERLAPS_USED = "overlapsUsed";

    public static final String READ_ALIGNMENT_RESULTS = "readAlignmentResults";
    public static final String RAR_RUN_REGION_NAME = "name";
    public static final String RAR_FILE_PATH = "path";
    public static final String RAR_FILE_NUM_ALIGNED_READS = "numAlignedReads";
    public static final String RAR_FILE_NUM_ALIGNED_BASES = "numAlignedBases";

    public static final String READ_MAPPING_RESULTS = "readMappingResults";
    public static final String RMR_RUN_REGION_NAME = "name";
    public static final String RMR_FILE_PATH = "path";
    public static final String RMR_FILE_NUM_MAPPED_READS = "numMappedReads";
    public static final String RMR_FILE_NUM_MAPPED_BASES = "numMappedBases";

    public static final String PAIRED_READ_RESULTS = "pairedReadResults";
    public static final String PRR_NUMBER_WITH_BOTH_MAPPED = "numberWithBothMapped";
    public static final String PRR_NUMBER_WITH_ONE_UNMAPPED = "numWithOneUnmapped";
    public static final String PRR_NUMBER_WITH_MULTIPLY_MAPPED = "numWithMultiplyMapped";
    public static final String PRR_NUMBER_WITH_BOTH_UNMAPPED = "numWithBothUnmapped";

    public static final String CONSENSUS_DISTRIBUTION = "consensusDistribution";
    public static final String RMR_FULL_DISTRIBUTION = "fullDistribution";
    public static final String RMR_FD_SIGNAL_BIN = "signalBin";
    public static final String RMR_DISTRIBUTION_PEAKS = "distributionPeaks";
    public static final String RMR_DP_SIGNAL_PEAK = "signalPeak";
    public static final String RMR_THRESHOLDS_USED = "thresholdsUsed";
    public static final String RMR_TU_THRESHOLD = "threshold";

    public static final String CONSENSUS_RESULTS = "consensusResults";
    public static final String CR_READ_STATUS = "readStatus";
    public static final String CR_LARGE_CONTIG_METRICS = "largeContigMetrics";
    public static final String CR_ALL_CONTIG_METRICS = "allContigMetrics";

    /**
     * The nine run-metric keywords, in the order getRunMetrics reports them; adding a key here
     * adds a line to its output.
     */
    private static final String[] RUN_METRIC_KEYS = {RM_NUM_REF_SEQS, RM_TOTAL_REF_NUM_BASES,
            RM_NUM_READS, RM_NUM_BASES, RM_NUM_SEARCHES, RM_SEED_HITS_FOUND, RM_OVERLAPS_FOUND,
            RM_OVERLAPS_REPORTED, RM_OVERLAPS_USED};

    /**
     * Created lazily under the class lock and never reset, so the output directory of the first
     * Context stays in use for the life of the class.
     */
    private static IMapAsmResults instance;

    private final String resultsDir;

    /**
     * Later calls ignore their context argument and return the existing instance.
     */
    static synchronized public IMapAsmResults instance(Context context) {
        if (instance == null) {
            instance = new MapAsmResults(context);
        }
        return instance;
    }

    private MapAsmResults(Context context) {
        resultsDir = context.getOutputDir();
    }

    /**
     * Lists the path, number of reads and number of bases of each reference file.
     */
    public List<List<String>> getReferenceSequenceData() {
        // Stays empty if the group cannot be read. Once the loop has begun, a failure part way
        // returns the entries built so far.
        List<List<String>> files = Collections.emptyList();
        try {
            ParserGroup runData = getRunData(REFERENCE_SEQUENCE_DATA);
            final int size = runData.getSubGroupCount();
            files = new ArrayList<List<String>>(size);
            // One entry per sub-group count. Each entry takes the next "file" sub-group and lists
            // its path, read count and base count as three quoted items, such as path = "ref.fna".
            for (int i = 0; i < size; i++) {
                ParserGroup fileGroup = runData.getNextSubGroup(FILE_GROUP);
                files.add(Arrays.asList(
                        fileItem(fileGroup, FILE_GROUP_PATH),
                        fileItem(fileGroup, FILE_GROUP_NUM_READS),
                        fileItem(fileGroup, FILE_GROUP_NUM_BASES)
                ));
            }
        } catch (ParserFileException e) {
            log.error(e.getMessage(), e);
        }
        return Collections.unmodifiableList(files);
    }

    public List<List<String>> getRunData() {
        return getFiles(RUN_DATA, FILE_GROUP, RUN_GROUP, REGION_GROUP);
    }

    public List<List<String>> getReadMappingResults() {
        return getFiles(READ_MAPPING_RESULTS, FILE_GROUP, RUN_GROUP, REGION_GROUP);
    }

    public List<List<String>> getConsensusResults() {
        return getFiles(CONSENSUS_RESULTS, CR_READ_STATUS, CR_LARGE_CONTIG_METRICS, CR_ALL_CONTIG_METRICS);
    }

    public List<String> getRunMetrics() {
        // Sized for the nine keys; on a parse failure, the lines read before it are returned.
        List<String> metrics = new ArrayList<String>(RUN_METRIC_KEYS.length);
        try {
            ParserGroup runData = getRunData(RUN_METRICS);
            for (String metricKey : RUN_METRIC_KEYS) {
                // The output order follows RUN_METRIC_KEYS rather than the order in the file.
                metrics.add(keyValuesLine(runData.findKeyword(metricKey)).toString());
            }
        } catch (ParserFileException e) {
            log.error(e.getMessage(), e);
        }
        return metrics;
    }

    private static String fileItem(ParserGroup fileGroup, String group) throws ParserFileException {
        // Quotes the value: group "numberOfReads" with argument 1200 gives numberOfReads = "1200".
        return group + " = \"" + fileGroup.getArgumentString(group) + '"';
    }

    /**
     * @param parentElement - shared parent group name in the newbler metrics file.
     * @param nextSubGroup1 - first sub group name in the 'parentElement' group.
     * @param nextSubGroup2 - second sub group name in the 'parentElement' group.
     * @param nextSubGroup3 - sub group name within the second sub group.
     * @return - two lists: the file items, and the run items each followed by its formatted
     *         region items, if any.
     */
    private List<List<String>> getFiles(String parentElement, String nextSubGroup1,
                                        String nextSubGroup2, String nextSubGroup3) {
        // Replaced only once both sub-groups have been read, so any parse failure returns an empty
        // list rather than half a result.
        List<List<String>> runDataItems = Collections.emptyList();
        try {
            ParserGroup runData = getRunData(parentElement);
            ParserGroup fileGroup = runData.getNextSubGroup(nextSubGroup1);
            final List<String> fileItem = getGroupItems(fileGroup);

            // The second sub-group holds the run keywords. Each keyword becomes a line, followed
            // by an entry for the region sub-group fetched right after it, when one comes back.
            fileGroup = runData.getNextSubGroup(nextSubGroup2);
            final int numItems = fileGroup.getKeywordCount();
            final List<String> runItem = new ArrayList<String>(numItems * 2 + 1);
            for (int j = 0; j < numItems; j++) {
                runItem.add(keyValuesLine(fileGroup.getNextKeyword()).toString());

                StringBuilder regionItem = new StringBuilder(200);
                ParserGroup regionGroup = fileGroup.getNextSubGroup(nextSubGroup3);
                // When no region sub-group comes back, no region entry is added, so run lines and
                // region blocks in runItem are not strictly paired.
                if (regionGroup != null) {
                    final int numRegionItems = regionGroup.getKeywordCount();
                    for (int k = 0; k < numRegionItems; k++) {
                        StringBuilder items = keyValuesLine(regionGroup.getNextKeyword());
                        // The first region line gets one tab and the rest get three, each ending
                        // in a newline. Two keywords with values a and b give "\tname =
                        // a;\n\t\t\tname = b;\n".
                        String tabs = (k == 0 ? "\t" : "\t\t\t");
                        regionItem.append(tabs).append(items).append('\n');
                    }
                    runItem.add(regionItem.toString());
                }
            }
            runDataItems = new ArrayList<List<String>>(2);
            runDataItems.add(fileItem);
            runDataItems.add(runItem);
        } catch (ParserFileException e) {
            log.error(e.getMessage(), e);
        }
        return runDataItems;
    }

    /**
     * Put full distribution together with associated distribution peaks and thresholds 'items'
     * referenced by column order of the three associated keywords.
     *
     * @return - thresholds, peaks and distributions accessed thru column orders.
     */
    public List<List<String>> getConsensusDistribution() {
        // Holds up to three lists in fixed order: index 0 is the full distribution, 1 the
        // distribution peaks and 2 the thresholds used. A failure leaves only the lists already
        // added.
        List<List<String>> consensi = new ArrayList<List<String>>(3);
        try {
            ParserGroup runData = getRunData(CONSENSUS_DISTRIBUTION);
            consensi.add(
                    listConsensi(runData, RMR_FULL_DISTRIBUTION, RMR_FD_SIGNAL_BIN));
            consensi.add(
                    listConsensi(runData, RMR_DISTRIBUTION_PEAKS, RMR_DP_SIGNAL_PEAK));
            consensi.add(
                    listConsensi(runData, RMR_THRESHOLDS_USED, RMR_TU_THRESHOLD));
        } catch (ParserFileException e) {
            log.error(e.getMessage(), e);
        }
        return consensi;
    }

    private ParserGroup getRunData(String parentElement) throws ParserFileException {
        // Parses the whole file on each call, so every getter sees the file as it is at that
        // moment.
        ParserFile metricsParserFile = ParserFile.parse(new File(resultsDir, NEWBLER_METRICS_FILE_454), true);
        // Looks up the named top-level group through ParserUtilities.requiredGroup.
        return ParserUtilities.requiredGroup(metricsParserFile, parentElement);
    }

    private static List<String> getGroupItems(ParserGroup fileGroup) throws ParserFileException {
        // One line per keyword of the group, in the order getNextKeyword yields them.
        final int count = fileGroup.getKeywordCount();
        List<String> groupItems = new ArrayList<String>(count);
        for (int j = 0; j < count; j++) {
            groupItems.add(keyValuesLine(fileGroup.getNextKeyword()).toString());
        }
        return groupItems;
    }

    private static List<String> listConsensi(ParserGroup runData, String group, String itemKey)
            throws ParserFileException {
        ParserGroup fileGroup = runData.getNextSubGroup(group);
        final int count = fileGroup.getKeywordCount();
        List<String> fullDistItem = new ArrayList<String>(count);
        for (int j = 0; j < count; j++) {
            // Labels each line with itemKey instead of the keyword's own name. A keyword with
            // arguments 12 and 340 under signalBin reads "signalBin = 12, 340;".
            fullDistItem.add(keyValuesLine(itemKey, fileGroup.getNextKeyword()).toString());
        }
        return fullDistItem;
    }

    private static StringBuilder keyValuesLine(ParserKeyword parserKeyword)
            throws ParserFileException {
        // Labels the line with the keyword's own name.
        return keyValuesLine(parserKeyword.getKeywordName(), parserKeyword);
    }

    private static StringBuilder keyValuesLine(String key, ParserKeyword parserKeyword)
            throws ParserFileException {
        // Arguments are joined with ", " and the last one ends with ';'. Key k with arguments 1,
        // 2, 3 gives "k = 1, 2, 3;", while a keyword with no arguments gives just "k = " without a
        // semicolon.
        int count = parserKeyword.getArgumentCnt();
        StringBuilder item = new StringBuilder(10 * count);
        item.append(key).append(" = ");
        for (int jj = 0; jj < count; jj++) {
            item.append(parserKeyword.getArgumentString(jj));
            item.append(jj < count - 1 ? ", " : ';');
        }
        return item;
    }
}
