/*
 * Reads MID options from a MID config parse file into MIDOption lists: all options, the options of
 * one group, or the distinct group names. Each reader starts on a bundled default file, which it
 * locates as a class resource. A resource inside an archive is copied once to a temporary file
 * that all instances share. setMidConfigFile and setToDefaultMidConfigFile change the file that
 * later reads use, and each read method parses that file anew on every call.
 */
package com.melsato.assembly.view.multiplex.mids;

import com.melsato.assembly.service.util.IResultFile;
import com.melsato.assembly.service.util.ResultFile;
import com.melsato.assembly.view.projectdata.MIDOption;
import com.melsato.assembly.view.projectdata.parser.Node;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MidsReader {

    private final Log log = LogFactory.getLog(getClass());
    private final Resources resources = ResourceFactory.get(getClass());
    /**
     * Set during construction, before the constructor body runs. It is null when the resource is
     * missing or cannot be copied out.
     */
    private final File defaultMidConfigFile = getDefaultMidConfigFile();
    private File midConfigFile;
    /** The bundled file copied out of its archive, made once for all readers. */
    private static File extractedMidConfigFile;

    public MidsReader() {

    	setMidConfigFile(defaultMidConfigFile.getAbsolutePath());
    }

    /**
     * A file: URL is used in place. Any other protocol, such as one inside a jar, is copied to a
     * temporary file that is deleted when the JVM exits. Any error is logged, and the method then
     * returns null.
     */
    private File getDefaultMidConfigFile() {

        String resourceReferenceName = "MIDConfig.parse";
        URL url = resources.getResource(resourceReferenceName);
        log.info("MID_CONFIG_FILENAME url:" + url);

        if (url == null) {
            log.error("No url for " + resourceReferenceName);
            return null;
        }

        String midConfigName;
        try {
            if ("file".equals(url.getProtocol())) {
                midConfigName = new File(url.toURI()).getPath();
            } else {
                // The class lock makes concurrent first readers create only one copy. Later
                // readers reuse extractedMidConfigFile.
                synchronized (MidsReader.class) {
                    if (extractedMidConfigFile == null) {
                        File tmp = File.createTempFile("MIDConfig", ".parse");
                        tmp.deleteOnExit();
                        try (InputStream in = url.openStream()) {
                            // REPLACE_EXISTING is needed because createTempFile has already
                            // created the empty target file.
                            Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        }
                        extractedMidConfigFile = tmp;
                    }
                }
                midConfigName = extractedMidConfigFile.getPath();
            }
        } catch (Exception e) {
            log.error("Cannot read " + resourceReferenceName + " from " + url, e);
            return null;
        }
        log.info("Default MID_CONFIG_FILENAME:" + midConfigName);
        return new File(midConfigName);
    }

    public void setMidConfigFile(String mcf) {

        log.debug("set mcf file:" + mcf);
        // Only stores the path. The file is not opened until a read method parses it.
        midConfigFile = new File(mcf);
    }

    public void setToDefaultMidConfigFile() {

        setMidConfigFile(defaultMidConfigFile.getAbsolutePath());
    }

    // Return the list of MIDgroup names from all the MIDOptions
    public List<String> getMidGroups() {

        List<MIDOption> moList = getAllMIDOptions();
        Set<String> groups = new HashSet<String>(moList.size());

        for (MIDOption mo : moList) {
            log.debug("MID group:" + mo.getGroupName());
            // The group is the text after the first colon. For example, "abc:GroupA" gives
            // "GroupA" and "a:b:c" gives "b". The HashSet removes duplicates, so the returned
            // order is not the file order.
            String[] parts = mo.getGroupName().split(":");
            log.info("MID group:" + parts[1]);
            groups.add(parts[1]);
        }

        return new ArrayList<String>(groups);
    }

    // Return the list of MIDOptions of a specific MIDgroup
    public List<MIDOption> getMIDsOfGroup(String midGroup, boolean selected) {

        List<MIDOption> midOptions = new ArrayList<MIDOption>(100);

        IResultFile resultFile = new ResultFile(midConfigFile);
        resultFile.parse(true);

        Collection<String> nodeNames = new ArrayList<String>(10);
        nodeNames.add("MIDConfig.parse");
        // load parse file data tree
        List<Node> midNodes = resultFile.getNodes();
        Node parentNode = midNodes.get(0);
        List<Node> mids = resultFile.getChildNodes(parentNode);
        // The loop visits as many children as there are nodes after the first, parent, node.
        int numSchemes = midNodes.size() - 1;

        for (int i = 0; i < numSchemes; i++) {
        	//get the Midgroup name
        	Node node = mids.get(i);
            String midGroupInNode = node.getName();
            log.info("load mids group name:" + midGroupInNode);
            // A node matches if its name equals midGroup or its text after a colon equals midGroup.
            // The options are labelled with midGroup, not with the node name.
            if (!(midGroupInNode.equals(midGroup) || midGroupInNode.endsWith(":" + midGroup))) //skip if not matching group
                continue;
            // load all the MIDs in this Midgroup schemes
            List<List<String>> valuesList = node.getValues("mid");
            for (List<String> valueList : valuesList) {
                // A mid row holds name, sequence and allowed errors, with an optional second
                // sequence. A non-integer third field throws NumberFormatException out of the
                // method. Fields after the fourth are only logged.
                String midName = valueList.get(0);
                String sequence = valueList.get(1);
                int numErrorsAllowed = Integer.parseInt(valueList.get(2));
                String secondSequence = "";
                if (valueList.size() >= 4) {
                    secondSequence = valueList.get(3);
                    if (valueList.size() > 4)
                        log.info("RLMID line has too many fields:" + valueList.size() + ":" + valueList.get(4));
                }
                MIDOption midOption =
                        new MIDOption(selected, midGroup, midName, sequence, secondSequence, numErrorsAllowed);
                midOptions.add(midOption);
            }
        }

        log.info("load mids:" + midOptions.size());

        return midOptions;
    }

    // Return the list of all MIDOptions
    public List<MIDOption> getAllMIDOptions() {

        List<MIDOption> midList = new ArrayList<MIDOption>();
        
        IResultFile resultFile = new ResultFile(midConfigFile);
        resultFile.parse(true);
        Collection<String> nodeNames = new ArrayList<String>(10);
        nodeNames.add("MIDConfig.parse");

        // load parse file data tree
        List<Node> midNodes = resultFile.getNodes();
        Node parentNode = midNodes.get(0);
        List<Node> mids = resultFile.getChildNodes(parentNode);
        int numSchemes = midNodes.size() - 1;

        for (int i = 0; i < numSchemes; i++) {
        	//get the Midgroup name
        	Node node = mids.get(i);
            String midGroupInNode = node.getName();
            // load all the MIDs in this Midgroup schemes
            List<List<String>> valuesList = node.getValues("mid");
            for (List<String> valueList : valuesList) {
                String midName = valueList.get(0);
                String sequence = valueList.get(1);
                int numErrorsAllowed = Integer.parseInt(valueList.get(2));
                String secondSequence = "";
                if (valueList.size() >= 4) {
                    secondSequence = valueList.get(3);
                    log.info("load RL MID s2:" + secondSequence);
                    if (valueList.size() > 4)
                        log.info("RL MID line has too many fields:" + valueList.size() + ":" + valueList.get(4));
                }
                MIDOption midOption =
                        new MIDOption(true, midGroupInNode, midName, sequence, secondSequence, numErrorsAllowed);
                log.debug("MIDOption name:" + midName + " group:" + midGroupInNode);

                midList.add(midOption);
            }
        }

        return midList;
    }
}
