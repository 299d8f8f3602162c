package com.melsato.assembly.service.util;

import com.melsato.FileUtilsImpl;
import com.melsato.assembly.view.projectdata.parser.Node;
import com.melsato.assembly.view.projectdata.parser.Parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Wraps a result file that is parsed into nodes by Parser on first use and can be read as text for
 * display.
 */
public class ResultFile implements IResultFile {

    private final Log log = LogFactory.getLog(this.getClass());
    private static final int MAX_READ_LINES = 100;
    private static final CharsetEncoder ASCII_ENCODER = Charset.forName("US-ASCII").newEncoder();

    /**
     * the file to parse and display as text and an xml tree.
     */
    private final File parsableFile;
    /**
     * number of lines in the file.
     */
    private int lineCount;
    /**
     * parse the xml file.
     */
    private Parser parser;
    /**
     * header info from the NewbleFile.
     */
    private List<String> header = new ArrayList<>();

    /**
     * Set on every parse and compared by parse(true) to decide whether the file changed.
     */
    private Date lastModifiedAtParse;

    public ResultFile(String parsableFilePath) {
        this(new File(parsableFilePath));
    }

    public ResultFile(File parsableFile) {
        this.parsableFile = parsableFile;
        log.debug("ResultFile(" + parsableFile.getAbsolutePath() + ")");
        if (parsableFile.exists()) {
            log.debug("File exists length:" + parsableFile.length());
        } else {
            log.error("File does not exist:" + parsableFile.getAbsolutePath());
        }
    }

    @Override
    public boolean parse() {
        return parse(false);
    }

    /**
     * Parse the xml if parser is null, or if forced and the file changed.
     *
     * @param forceReparse reparse if the file was modified since the last parse
     * @return boolean result
     */
    @Override
    public boolean parse(boolean forceReparse) {
        boolean status = false;
        if (exists()) {
            // The first parse always happens. Later parses happen only when forced and the
            // modification time differs. lastModifiedAtParse is always set together with parser.
            boolean needReparse = (parser == null);
            Date currentModDate = getDate();
            if (!needReparse) {
                if (forceReparse) {
                    needReparse = !lastModifiedAtParse.equals(currentModDate);
                }
            }
            if (needReparse) {
                parser = new Parser(parsableFile.getAbsolutePath());
                parser.parseFile();
                lastModifiedAtParse = currentModDate;
                header = parser.getHeader();
            }
            status = true;
        } else {
            log.error("Could not parse file " + parsableFile.getPath() + ", because it does not exist");
            // A missing file clears the header, so run attributes then read "Not yet run".
            header = new ArrayList<>();
        }
        return status;
    }

    /**
     * Get either the assembly date or the software release string
     *
     * @param attribute attribute of a run
     * @return date of the assembly or software release
     */
    private String getRunAttribute(String attribute) {
        if (parser == null) {
            parse();
        }
        String value = "";
        if (header.isEmpty()) {
            value = "Not yet run";
        } else {
            // The last header line that contains the attribute wins, and its value starts two
            // chars after the first ':'. For "Key: value" this gives "value".
            for (String line : header) {
                if (line.contains(attribute)) {
                    try {
                        // A line with no ':' gives everything after its first char. A line ending
                        // in ':' throws, is logged, and leaves the earlier value.
                        value = line.substring(line.indexOf(':') + 2);
                    } catch (Exception ex) {
                        log.error(ex);
                        log.error("line:" + line);
                        log.error("has attribute:" + attribute);
                    }
                }
            }

        }
        return value;
    }

    @Override
    public String getRunDate() {
        return getRunAttribute("Date of");
    }

    public String getSoftwareRelease() {
        return getRunAttribute("Software Release");
    }

    /**
     * get the nodes from the Parser.
     *
     * @return list of nodes
     */
    @Override
    public List<Node> getNodes() {
        if (parser == null) {
            parse();
        }
        return parser == null ? new ArrayList<Node>() : parser.getNodes();
    }

    @Override
    public List<Node> getChildNodes(Node parent) {
        if (parser == null) {
            parse();
        }
        return parser == null ? new ArrayList<Node>() : parser.getChildNodes(parent);
    }

    /**
     * get all parent nodes with these names.
     *
     * @param nodeNames list of node names
     * @return list of nodes
     */
    @Override
    public List<Node> getNodes(List<String> nodeNames) {
        if (parser == null) {
            parse();
        }
        return parser == null ? new ArrayList<Node>() : parser.getNodes(nodeNames);
    }

    @Override
    public String getName() {
        return parsableFile.getName();
    }

    @Override
    public int getLineCount() {
        // Set only by getText, to the number of lines its last call read. It stays 0 before any
        // call.
        return lineCount;
    }

    /**
     * get the text from the file, up to a max number of lines.
     *
     * @return text
     */
    @Override
    public String getText() {
        return getText(MAX_READ_LINES);
    }

    /**
     * True when every char of the string can be encoded as US-ASCII.
     */
    public static boolean isPureAscii(String v) {
        return ASCII_ENCODER.canEncode(v);
        // or "ISO-8859-1" for ISO Latin 1
        // or StandardCharsets.US_ASCII with JDK1.7+
    }

    /**
     * read the text from the file.Binary files should not be attempted to be
     * displayed, for instance Bam files.
     *
     * @param max number of lines to read from the text file
     * @return text in the file
     */
    @SuppressWarnings("CallToThreadDumpStack")
    @Override
    public String getText(int max) {
        String text = "Cannot read file - null";
        if (parsableFile != null) {
            text = "Cannot read file " + parsableFile.getPath();
            // Names ending in "bam" are treated as binary and never opened.
            if (parsableFile.getAbsolutePath().endsWith("bam")) {
                text = "Cannot display file (binary):" + parsableFile.getPath();
                return text;
            }
            BufferedReader in = null;
            try {
                in = new BufferedReader(new FileReader(parsableFile));
                StringBuilder sb = new StringBuilder();
                lineCount = 0;
                boolean done = false;
                String line;
                while (!done) {
                    line = in.readLine();
                    if (line == null) {
                        done = true;
                    } else {
                        // The first non-ASCII line aborts the read, and lineCount then holds that
                        // line's zero-based index.
                        if (!isPureAscii(line)) {
                            log.error("line:" + lineCount + " not ascii");
                            text = "Not an ASCII file.";
                            return text;
                        }
                        sb.append(line).append('\n');
                        lineCount++;
                        // Because the check comes after the increment, a max of 0 or less still
                        // reads one line.
                        if (lineCount >= max) {
                            done = true;
                        }
                    }
                }
                text = sb.toString();
            } catch (FileNotFoundException e) {
                log.error(e.getMessage(), e);
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            } finally {
                new FileUtilsImpl().close(in);
            }
        }
        // After a read error the "Cannot read file" message is returned, not partial text.
        return text;
    }

    @Override
    public boolean exists() {
        return parsableFile.exists();
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public Date getDate() {
        // Null for a missing file; parse calls this only after exists() held.
        return parsableFile.exists() ? new Date(parsableFile.lastModified()) : null;
    }

    @Override
    public File getParsableFile() {
        return parsableFile;
    }
}
