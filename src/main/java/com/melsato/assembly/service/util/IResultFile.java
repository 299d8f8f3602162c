/*
 * Contract for a result file that is parsed into Node trees, read back as text, and asked for its
 * dates and existence.
 */
package com.melsato.assembly.service.util;

import com.melsato.assembly.view.projectdata.parser.Node;

import java.io.File;
import java.util.Date;
import java.util.List;

public interface IResultFile {

    boolean parse();

    /**
     * In ResultFile, true reparses only when the file's modification date has changed since the
     * last parse.
     */
    boolean parse(boolean forceReparse);

    List<Node> getNodes();

    List<Node> getChildNodes(Node parent);

    List<Node> getNodes(List<String> nodeNames);

    String getName();

    String getText();

    String getText(int lines);

    /**
     * In ResultFile, this is the count of lines the last getText call read, so it stays zero until
     * text is read.
     */
    int getLineCount();

    Date getDate();

    String getRunDate();

    File getParsableFile();

    boolean exists();
}
