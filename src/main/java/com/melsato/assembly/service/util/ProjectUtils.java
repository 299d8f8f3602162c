package com.melsato.assembly.service.util;

import com.melsato.FileUtilsImpl;
import com.melsato.assembly.service.FileToService;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utilities for projects.
 */
public class ProjectUtils {

    private static final Log LOG = LogFactory.getLog(ProjectUtils.class);

    private static final Resources RESOURCES = ResourceFactory.get(ProjectUtils.class);

    private ProjectUtils() {
        throw new AssertionError();
    }

    /**
     * Matches a line made only of these letters and '-', in either case; an empty line also
     * matches.
     */
    private static final Pattern REFERENCE_LETTERS_PATTERN = Pattern.compile("[ABCDGHKMNRSTUVWY-]*", Pattern.CASE_INSENSITIVE);
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat();
    public static final String REGION_FILE_POSTFIX = ".wells";

    /**
     * True only when the part before the last dot is a positive int: "12.wells" gives true,
     * "0.wells" or "-3.wells" give false, and "a.wells" gives false after logging the parse error.
     */
    public static boolean isRegionFile(File rf) {
        int index = -1;
        String fStr = rf.getName();
        if (fStr.endsWith(REGION_FILE_POSTFIX)) {
            int lastdot = fStr.lastIndexOf('.');
            String val = fStr.substring(0, lastdot);
            try {
                index = Integer.parseInt(val);
            } catch (NumberFormatException ex) {
                LOG.error(ex.getMessage(), ex);
            }
        }
        return index > 0;
    }

    /**
     * Count the reference files in the list; files that cannot be read are
     * marked with an error.
     *
     * @param refFileList files to check
     * @return number of valid reference files
     */
    public static int referenceFilesCount(Iterable<FileToService> refFileList) {
        int validFiles = 0;
        for (FileToService fileToService : refFileList) {
            // The FileNotFoundException handler must come before the IOException one because it is
            // a subclass. Either way the file is flagged and not counted, and the loop goes on.
            try {
                if (isReferenceFile(fileToService.getFile())) {
                    validFiles++;
                }
            } catch (FileNotFoundException e) {
                fileToService.setError(true);
                fileToService.setErrorDescription(RESOURCES.getString("file.error.missing"));
            } catch (IOException e) {
                fileToService.setError(true);
                fileToService.setErrorDescription("File could not be read");
            }
        }
        return validFiles;

    }

    /**
     * Safely check that file is a fastA file, or other file format containing
     * nucleic acid data. Assembly may be slow with this on large files.
     *
     * @param fastaFile file to check
     * @return true if the checked lines contain only nucleic acid letters
     * @throws IOException if the file cannot be read
     */
    public static boolean isReferenceFile(File fastaFile) throws IOException {
        String path = fastaFile.getPath();
        boolean fileIsValid = true;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(path));
            String line;
            int lineCount = 0;
            // Empty lines and '>' header lines are not checked. The first mismatching line stops
            // the loop with false. An empty file, or one with only headers, gives true.
            while ((line = in.readLine()) != null) {
                if (!line.isEmpty() && line.charAt(0) != '>') {
                    fileIsValid = REFERENCE_LETTERS_PATTERN.matcher(line).matches();
                }
                // Only the first 10000 lines are read, headers included, to limit the cost on
                // large files.
                if (!fileIsValid || ++lineCount >= 10000) {
                    break;
                }
            }
        } finally {
            // in is still null here if the FileReader could not be opened.
            new FileUtilsImpl().close(in);
        }
        return fileIsValid;
    }

    /**
     * Check that a fasta file is valid.
     *
     * @param file fasta file to test
     * @return true if the file is a valid fasta file
     */
    public static boolean checkFastaFile(File file) {
        // is it fasta ?
        if (file.isDirectory()) {
            return false;
        }
        // Gives true only when one of the listed letters appears after the end of a line that
        // starts with '>'. Scanning stops at the second such header, after 500 lines, after the
        // fourth char at or above 128, or at end of file.
        boolean iupacFound = false;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            int maxCharsPerNewline = 10000;
            int bufferChars = 1000;
            int lineNumLimit = 500;
            int nonPrintLimit = 3;
            int lineNum = 0;
            int nonPrintCount = 0;
            char[] testChars = new char[bufferChars];
            boolean greaterThanFound = false;
            boolean startofDataFound = false;
            // Starting with '\n' lets a '>' at the very start of the file count as a header.
            char prevChar = '\n';
            int bufferCharsRead;
            int totalCharsInLine;
            int bufferCharsToRead;
            char testChar;
            boolean lastCharIsNL;
            loop1:
            while (lineNum < lineNumLimit) {
                lastCharIsNL = false;
                totalCharsInLine = 0;
                while (totalCharsInLine < maxCharsPerNewline) {
                    // Never reads past the 10000-char mark, so the inner loop ends exactly at the
                    // limit.
                    bufferCharsToRead = Math.min(maxCharsPerNewline - totalCharsInLine, bufferChars);
                    bufferCharsRead = bufferedReader.read(testChars, 0, bufferCharsToRead);
                    // read returns -1 at end of file, and the result found so far is final.
                    if (bufferCharsRead <= 0) {
                        return iupacFound; // finished reading file
                    }
                    for (int i = 0; i < bufferCharsRead; i++) {
                        testChar = testChars[i];
                        lastCharIsNL = false;
                        totalCharsInLine++; // uggly, but we just want any number over maxChars that is not harmful.
                        switch (testChar) {
                            case '>': // the > needs to be preceeded immediately by a newline char or a cariage return char to be counted as fasta file data delimiter.
                                if (prevChar == '\r' || prevChar == '\n') { // found valid start of new line
                                    // A second header ends the scan, so only the first record is
                                    // examined.
                                    if (greaterThanFound) {
                                        break loop1;
                                    }
                                    greaterThanFound = true;
                                }
                                break;
                            case 'X':
                            case 'x':
                            case 'A':
                            case 'a':
                            case 'C':
                            case 'c':
                            case 'G':
                            case 'g':
                            case 'T':
                            case 't':
                            case 'N':
                            case 'n':
                                // startofDataFound never goes back to false, so once letters are
                                // found in the data the result stays true.
                                iupacFound = startofDataFound;
                                break;
                            case '\n':
                                lastCharIsNL = true;
                                totalCharsInLine = 0;
                                // A '\n' right after '\r' ends the same line, so a CRLF is counted
                                // once.
                                if (prevChar != '\r') {
                                    lineNum++;
                                    if (lineNum > lineNumLimit) {
                                        break loop1;
                                    }
                                }
                                startofDataFound = greaterThanFound;
                                break;
                            case '\r':
                                lastCharIsNL = true;
                                totalCharsInLine = 0;
                                lineNum++;
                                if (lineNum > lineNumLimit) {
                                    break loop1;
                                }
                                startofDataFound = greaterThanFound;
                                break;
                            default:
                                // Only chars at or above 128 are counted. The fourth one ends the
                                // scan with the result found so far.
                                if (testChar >= 128 && ++nonPrintCount > nonPrintLimit) { // too many non-ASCII chars then invalid
                                    break loop1;
                                }
                                break;
                        }
                        prevChar = testChar;
                    }
                }
                // Reached only after 10000 chars with no line break. Each such stretch counts as
                // one line toward the 500 limit, so a 25000-char line counts as about three.
                if (!lastCharIsNL) {
                    lineNum++;
                }
            }

        } catch (IOException ex) {
            // Read errors are logged, and the result found so far is returned.
            LOG.error(ex.getMessage(), ex);
        } finally {
            new FileUtilsImpl().close(bufferedReader);
        }

        return iupacFound;
    }

    /**
     * Get the path, size and modification date of the file.
     *
     * @param file file to describe
     * @return path, size and modification date lines
     */
    public static List<String> extractInfo(File file) {
        // Three entries: the path (broken with "<br>" when long), the size in bytes and the
        // modification date.
        List<String> attributes = new ArrayList<>(3);
        String modifiedDate = DATE_FORMAT.format(new Date(file.lastModified()));
        String thePath = file.getPath();
        // Each piece ends at a separator and is at most 121 chars long. For a 200-char path with
        // separators at 100 and 180, the result is chars 0..100, then "<br>", then chars 101..199.
        if (thePath.length() > 120) {
            String newTip = "";
            int indexPos = 0;
            int slashPos = 0;
            while (slashPos != -1) { // split into pieces of at most 120 chars
                slashPos = thePath.lastIndexOf(File.separator, indexPos + 120);
                // A "<br>" is added only while the rest of the path from this piece's start is
                // longer than 120. With no separator in the first 121 chars, the whole path is
                // kept on one line.
                if (slashPos != -1 && slashPos > indexPos) {
                    newTip += thePath.substring(indexPos, slashPos + 1);
                    String thisLine = thePath.substring(indexPos);
                    if (thisLine.length() > 120) { // line too long add line break
                        newTip += "<br>";
                    }
                    indexPos = slashPos + 1;
                } else { // last piece
                    String filename = thePath.substring(indexPos);
                    newTip += filename;
                    break;
                }
            }
            attributes.add(newTip);
        } else {
            attributes.add(file.getPath());
        }
        attributes.add(RESOURCES.getString("file.tooltip.size") + ' ' + file.length() + ' ' + RESOURCES.getString("file.tooltip.size.units.bytes"));
        attributes.add(RESOURCES.getString("file.tooltip.modified") + ' ' + modifiedDate);
        return attributes;
    }
}
