package com.melsato.assembly.view.projectdata.parser;

import com.melsato.FileUtilsImpl;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Parses a brace-nested key=value file into a flat node list. Child names are the parent name, ':'
 * and the block line, and parsing runs lazily on first access.
 */
public class Parser {

    private static final Log LOG = LogFactory.getLog(Parser.class);

    private List<Node> nodeList;
    private List<String> header;
    private final String filePath;
    private boolean isParsed;
    private boolean isParsing;

    public Parser(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return this.filePath;
    }

    /**
     * Always returns true and marks the file parsed, even when the file is missing. Nodes and
     * header then hold only what was read.
     */
    public boolean parseFile() {
        // isParsing stops getNodes and getHeader from starting a second parse while this one is
        // running.
        isParsing = true;
        String path = this.getFilePath();
        String filename = new File(path).getName();
        Node node = new Node(filename);
        setNodes(new ArrayList<Node>());
        // The root node, named after the file, is always first in the list.
        addNode(node);

        BufferedReader in  = null;
        try{
            in  = new BufferedReader(new FileReader(path));
            parse(node, in);

            LOG.info("Parser:parseFile: Successfully parsed the parse file "+path);
        } catch(FileNotFoundException e) {
            LOG.error("Parser:parseFile: FileNotFoundException while parsing the parse file '" +e.getMessage()+"'"+path);
        } finally {
            new FileUtilsImpl().close(new Closeable[]{in});
            isParsing = false;
        }
        this.setParsed(true);
        return true;
    }

    private void parse(Node node, BufferedReader in) {
        readHeader(in);
        while(!createNode(in, getNodes(), node));
    }

    public boolean isParsed() {
        return isParsed;
    }

    public void setParsed(boolean isParsed) {
        this.isParsed = isParsed;
    }


    /**
     * A method to create and parse the nodes
     * @return true when the end of the parent node or of the file is reached
     * @param in
     * @param nodeList
     * @param parentNode
     */
    private boolean createNode(BufferedReader in, List<Node> nodeList, Node parentNode){
        String nextLine = getTrimmedLine(in);
        // End of file or a closing brace ends the current parent block.
        if(nextLine == null || nextLine.startsWith("}")) return true;

        if(nextLine.contains("=")){
            String line = parseValues(in, parentNode, nextLine);
            // The parent is appended each time a run of key lines is read for it.
            nodeList.add(parentNode);
            if(line == null || line.startsWith("}")) return true;
            nextLine = line;
        }

        // For example, file "run.txt" and block line "Region" give "run.txt:Region"; a nested
        // "Sub" gives "run.txt:Region:Sub".
        String childName = parentNode.getName() + ":" + nextLine;
        Node childNode = new Node(childName);
        childNode.setParentValues(parentNode.getValues());

        String line;
        // Skips lines until the block's opening brace or a key line.
        do {
            line = getTrimmedLine(in);
            if(line == null){
                LOG.error("Parser:createNode unexpectedly saw EOF while parsing node "+childName+
                          " of "+getFilePath());
                // Returning true at end of file also ends every enclosing loop.
                return true;
            }
        } while(!line.startsWith("{") && !line.contains("="));

        while(!createNode(in, nodeList, childNode));
        // false tells the caller to keep reading its own remaining lines.
        return false;
    }

    private String getTrimmedLine(BufferedReader in){
        String line = null;
        try {
            do {
                line = in.readLine();       // get the next line
                if(line != null){
                    line = line.trim();     // trim whitespace
                    if(line.startsWith("/*")){          // if this is a comment
                        while(line != null && !line.endsWith("*/")) {   //   skip to the next non-comment line in the file
                            line = in.readLine();
                            if(line != null){ line = line.trim(); }
                        }
                        if (line == null) {
                            LOG.error("Parser:getTrimmedLine: unexpected EOF while parsing comment of "+getFilePath());
                        } else {
                            line = "";
                        }
                    }
                }
            } while(line != null && line.isEmpty());      // skip over any blank lines
        } catch(IOException e){
            LOG.error("Parser:getTrimmedLine: IOException while parsing parse file '"+e.getMessage()+"' for "+getFilePath());
        }
        return line;
    }

    public List<String> getHeader(){
        if(!isParsing && !isParsed())
            parseFile();
        return this.header;
    }

    /**
     * Seeks the file to the first non-header line. On return, in will be positioned such that
     * in.read() will return the first non-header line.
     * @param in
     */
    private void readHeader(BufferedReader in){
        this.header = new ArrayList<String>(100);
        String line = "";
        try {
            do {
                // The mark is set at the start of each pass, so one pass, comment block included,
                // must fit within 1000 characters or the reset fails and is logged.
                in.mark(1000);                  // mark our position before attempting to read to a new line
                line = in.readLine();           // get the next line
                if(line != null){
                    line = line.trim();         // trim whitespace
                    if(line.startsWith("/*")){  // if this is the beginning of a comment block
                        header.add(line);       // add the line to the header
                        while(line != null && !line.endsWith("*/")) {   // keep adding the comment lines to the header until the entire comment block is read.
                            line = in.readLine();
                            if(line != null){
                                line = line.trim();
                                header.add(line);
                            }
                        }
                        if (line != null) {
                            line = in.readLine();
                            if(line != null) { line = line.trim(); }
                        }
                    }
                }
            } while(line != null && line.isEmpty());
        } catch (IOException e){
            LOG.error("Parser:readHeader IOException while reading header of parse file "+getFilePath()+": "+e.getMessage());
        }
        // At end of file there is nothing to return to, so no reset.
        if(line != null){
            try{
                // This goes back to the start of the last pass, which may be a comment block.
                // getTrimmedLine skips such comments again.
                in.reset();     // reset the seek pointer to the last marked position
            } catch(IOException e){
                LOG.error("Parser:readHeader IOException while resetting seek pointer of parse file "+getFilePath()+": "+e.getMessage());
            }
        }
    }

    /**
     * Parses consecutive "key = value, value, ..." lines into the given node. Lines sharing a key
     * are collected under that key; the last character of each value string (the closing
     * bracket) is dropped and surrounding quotes are stripped from quoted values.
     * @param in
     * @param node
     * @param line the first key/value line
     * @return the first line that is not a key/value line, or null at end of file
     */
    private String parseValues(BufferedReader in, Node node, String line) {
        int start;
        int end;

        String lastKeyName = line.substring(0, line.indexOf('=')).trim();
        List<List<String>> listOfListOfKeyValues = new ArrayList<List<String>>();
        do {
            int equalsIndex = line.indexOf('=');
            String keyName = line.substring(0, equalsIndex).trim();
            String keyValuesString = line.substring(equalsIndex+1).trim();

            // If this key value is using a new key, then add the previous one to the node and create the new one
            if(!keyName.contentEquals(lastKeyName)){
                node.addValue(lastKeyName, listOfListOfKeyValues);
                listOfListOfKeyValues = new ArrayList<List<String>>();
                lastKeyName = keyName;
            }

                List<String> listOfKeyValues = new ArrayList<String>();
                start = 0;
                boolean done = false;
                while (!done) {                             // parse out the key values
                    end = keyValuesString.indexOf(',', start); // looking for the end of the key value, don't assume there is only one key value
                    if (end < 0) {                          // the comma wasnt found... if this is the last value, there may not be a comma
                        // With no comma left, the last character is dropped. For example "1, 2,
                        // 3]" gives "1", "2", "3".
                        end = Math.max(start, keyValuesString.length()-1);
                        done = true;
                    }

                    String commaDelimitedValue = keyValuesString.substring(start, end);
                    commaDelimitedValue = commaDelimitedValue.trim();
                    if(commaDelimitedValue.startsWith("\"")){                    // if the key value starts with a quote, then get the rest of the key value
                        // Seek the determine the real end of this value
                        int closeQuoteIndex = commaDelimitedValue.lastIndexOf('"');
                        if(closeQuoteIndex < 1){
                            LOG.error("Parse:parseValues encountered unbalanced quoted string");
                            closeQuoteIndex = commaDelimitedValue.length();
                        }
                        String unquotedValue = commaDelimitedValue.substring(1, closeQuoteIndex); // strip off the quotes
                        listOfKeyValues.add(unquotedValue);
                    } else {
                        listOfKeyValues.add(commaDelimitedValue);
                    }

                    start = end+1;
                }
                listOfListOfKeyValues.add(listOfKeyValues);

            line = getTrimmedLine(in);
        } while(line != null && !line.contains("}") && line.contains("="));

        node.addValue(lastKeyName, listOfListOfKeyValues);

        return line;
    }

    public List<Node> getNodes() {
        if(!isParsing && !isParsed())
            parseFile();
        return nodeList;
    }

    private void setNodes(List<Node> nodeList) {
        this.nodeList = nodeList;
    }

    private void addNode(Node node) {
        nodeList.add(node);
    }

    /**
     * Matches any longer name starting with the parent's name and ':', so grandchildren are included too.
     */
    public List<Node> getChildNodes(Node parent) {
        List<Node> childNodes = new ArrayList<Node>();
        String parentNodeName = parent.getName();
        List<Node> nodes = this.getNodes();
        for(Node node : nodes) {
            String nodeName = node.getName();
            if (
                nodeName.length() > parentNodeName.length() &&
                nodeName.startsWith(parentNodeName + ":")
            )
                childNodes.add(node);
        }
        return childNodes;
    }

    public List<Node> getNodes(List<String> nodeNames) {
        // Names are joined with ':', e.g. ["run.txt","Region"] gives "run.txt:Region". An empty
        // list throws.
        StringBuilder nodeId = new StringBuilder(nodeNames.get(0));
        for(int i=1; i<nodeNames.size(); i++) {
            nodeId.append(':');
            nodeId.append(nodeNames.get(i));
        }

        List<Node> nodes = this.getNodes();
        List<Node> selectedNodes = new ArrayList<Node>(nodes.size());

        for(Node node : nodes)
            if(node.getName().contentEquals(nodeId))
                selectedNodes.add(node);
        return selectedNodes;
    }
}
