/*
 * Holds the application's persistent settings on top of Configuration: keys for window geometry,
 * divider positions and last-used directories, home-directory defaults for most of those
 * directories, and recent project lists per project type. A single instance exists once validate()
 * has run; getInstance returns null before that, so validate must be called at startup before any
 * setting is read.
 */
package com.melsato.assembly;

import com.melsato.BaseException;
import com.melsato.Configuration;
import com.melsato.Utilities;
import com.melsato.assembly.service.ProjectType;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class AppConfiguration extends Configuration
{
    // Global environment constants: frame size and position.
    public static final String FRAME_X = "app.x";
    public static final String FRAME_Y = "app.y";
    public static final String FRAME_WIDTH = "app.width";
    public static final String FRAME_HEIGHT = "app.height";

    public static final String RESULTS_DIVIDER_LOCATION = "app.resultsDividerLocation";
    private static final String RECENT_ASSEMBLER_PROJECTS = "app.recentAssemblerProjects";
    private static final String RECENT_MAPPER_PROJECTS = "app.recentMapperProjects";
    public static final String STATUS_MESSAGES_DIVIDER_LOCATION = "app.statusMessagesDividerLocation";

    public static final String LAST_PROJECT_LOCATION = "app.lastProjectLocation";

    public static final String LAST_TSV_TEXT_PNG_LOCATION = "app.lastTSVtextLocation";

    /**
     * These three constants share one property key, so whatever uses any of them reads and writes
     * a single remembered directory; the same holds for the screening/trimming pair and the three
     * accession, exclude and include keys.
     */
    public static final String LAST_GENOME_ANNOTATION_LOCATION = "app.lastReferenceDataLocation";
    public static final String LAST_KNOWN_SNP_LOCATION = "app.lastReferenceDataLocation";
    public static final String LAST_REFERENCE_DATA_LOCATION = "app.lastReferenceDataLocation";

    public static final String LAST_FASTA_READDATA_LOCATION = "app.lastFASTAReadDataLocation";
    public static final String LAST_GS_READDATA_LOCATION = "app.lastGSReadDataLocation";

    public static final String LAST_TARGETED_DATA_LOCATION = "app.lastTargetedLocation";

    public static final String LAST_SCREENING_LOCATION = "app.lastScreeningLocation";
    public static final String LAST_TRIMMING_LOCATION = "app.lastScreeningLocation";

    public static final String LAST_ACCNO_LOCATION = "app.lastAccnoLocation";
    public static final String LAST_EXCLUDE_LOCATION = "app.lastAccnoLocation";
    public static final String LAST_INCLUDE_LOCATION = "app.lastAccnoLocation";

    public static final String LAST_MID_CONFIG_LOCATION = "app.midConfigLocation";

    public static final String LAST_MULTIPLEX_SAMPLE_TSV_DATA_LOCATION = "app.lastMultiplexSampleTsvLocation";

    // Value representing an undefined position in the window and divider.
    public static final int UNDEFINED_POSITION = Integer.MIN_VALUE;

    private static AppConfiguration INSTANCE;

    public static AppConfiguration getInstance() {
        return INSTANCE;
    }

    @Override
    protected void applyDefaults() {
        // Base defaults go first, so for any key set both there and here, the home directory
        // written below wins.
        super.applyDefaults();

        String homeStr = Utilities.getUserHome().getPath();
        getProperties().setProperty(LAST_PROJECT_LOCATION, homeStr);
        getProperties().setProperty(LAST_TSV_TEXT_PNG_LOCATION, homeStr);

        // Reference data directory
        getProperties().setProperty(LAST_GENOME_ANNOTATION_LOCATION, homeStr);
        getProperties().setProperty(LAST_KNOWN_SNP_LOCATION, homeStr);
        getProperties().setProperty(LAST_REFERENCE_DATA_LOCATION, homeStr);

        // ReadData directory
        getProperties().setProperty(LAST_FASTA_READDATA_LOCATION, homeStr);
        getProperties().setProperty(LAST_GS_READDATA_LOCATION, homeStr);

        // Targeted
        getProperties().setProperty(LAST_TARGETED_DATA_LOCATION, homeStr);

        // Screening
        getProperties().setProperty(LAST_SCREENING_LOCATION, homeStr);

        // Trimming
        getProperties().setProperty(LAST_TRIMMING_LOCATION, homeStr);

        // Resequencing
        getProperties().setProperty(LAST_MULTIPLEX_SAMPLE_TSV_DATA_LOCATION, homeStr);
    }

    public static void validate() throws BaseException {
        // Reassigns INSTANCE on every call; if the constructor throws BaseException, INSTANCE
        // keeps its previous value, which is null on the first call.
        INSTANCE = new AppConfiguration();
    }

    private AppConfiguration() throws BaseException {
        // The mapper entry point also calls validate, so both builds pass this same fixed name.
        super("assembler");
    }

    public void saveRecentProjects(ProjectType type, File file) {
        String fileName = file.getPath();
        String[] tabFiles = getRecentProjects(type);
        // Arrays.asList returns a fixed-size list, so the entries are copied into a LinkedList to
        // allow the remove and add calls below.
        LinkedList<String> projectList = new LinkedList<String>(Arrays.asList(tabFiles));
        boolean promoted = false;

        // If any of the paths are already present, then promote them.
        for (int i = 0; i < projectList.size(); i++) {
            // Move to front: with a stored list [a, b, c], saving b yields [b, a, c], while saving
            // a new path d yields [d, a, b, c]. Only the first match is moved.
            String name = projectList.get(i);
            if (name.equals(fileName)) {
                // Remove it from the list, but hold on to it.
                projectList.add(0, projectList.remove(i));
                promoted = true;
                break;
            }
        }
        // Otherwise put it at the head of the list.
        if (!promoted) {
            projectList.add(0, fileName);
        }
        // Clip.
        List<String> prioritizedAndClippedList = projectList;
        if (projectList.size() > 10) {
            // Keeps at most 10 entries: adding a new path to a full list of 10 makes 11, and the
            // last, oldest entry is dropped. subList is a view of projectList, not a copy.
            prioritizedAndClippedList = projectList.subList(0, 10);
        }
        // Store.
        switch (type) {
            case Assembler:
                writeList(RECENT_ASSEMBLER_PROJECTS, prioritizedAndClippedList);
                break;
            case Mapper:
                writeList(RECENT_MAPPER_PROJECTS, prioritizedAndClippedList);
                break;
            // Not reached for other project types, since the getRecentProjects call above has
            // already thrown IllegalArgumentException for them.
            default:
                break;
        }
    }

    public String[] getRecentProjects(ProjectType type) {
        switch (type) {
            case Assembler:
                return readList(RECENT_ASSEMBLER_PROJECTS);
            case Mapper:
                return readList(RECENT_MAPPER_PROJECTS);
            default:
                // Any type other than Assembler and Mapper is rejected here, which also makes
                // saveRecentProjects throw for it.
                throw new IllegalArgumentException("Unexpected project type: " + type);
        }
    }

}
