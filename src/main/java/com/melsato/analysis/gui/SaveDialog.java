package com.melsato.analysis.gui;

import com.melsato.analysis.FileFormat;
import com.melsato.analysis.gui.util.Geometry;
import com.melsato.analysis.gui.util.SaveFileFilter;
import com.melsato.collections.registry.FileFilterPluginRegistry;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Saves a {@link Writable} as a text file. {@link #showDialog()} asks for the file and its type,
 * offering the types of a {@link FileFilterPluginRegistry}, confirms replacing an existing file,
 * then has the Writable write the file, with the header lines set by
 * {@link #createDefaultHeader(String, String, String, boolean)}.
 */
public class SaveDialog
{
    private static final Log LOG = LogFactory.getLog(SaveDialog.class);

    /** The type name of tab-delimited text. */
    static final String TAB_DELIMITED = "Text (Tab delimited)";

    /** The type name of space-delimited text. */
    static final String PLAIN_TEXT = "Plain Text";

    /** The type name of comma separated values. */
    static final String CSV = "CSV (Comma delimited)";

    private final Component parent;

    private final FileFilterPluginRegistry registry;

    private final String prompt;

    private final String suggestedName;

    private final Writable target;

    private final List<String> header = new ArrayList<String>();

    /**
     * @param parent the parent of the dialogs
     * @param registry the file types offered, the first selected
     * @param prompt the dialog title
     * @param suggestedName the file name offered, without extension
     * @param target what is written
     */
    public SaveDialog(Component parent, FileFilterPluginRegistry registry, String prompt, String suggestedName,
            Writable target) {
        this.parent = parent;
        this.registry = registry;
        this.prompt = prompt;
        this.suggestedName = suggestedName;
        this.target = target;
    }

    /**
     * @return the tab-delimited, CSV and plain text types, in that order
     */
    public static FileFilterPluginRegistry createDefaultTextFileFilterPluginRegistry() {
        FileFilterPluginRegistry registry = new FileFilterPluginRegistry();
        registry.register(new SaveFileFilter(TAB_DELIMITED, ".tsv"));
        registry.register(new SaveFileFilter(CSV, ".csv"));
        registry.register(new SaveFileFilter(PLAIN_TEXT, ".txt"));
        return registry;
    }

    /**
     * @return the format of a file type: plain text and tab-delimited by name, CSV otherwise
     */
    public static FileFormat getFileFormat(SaveFileFilter pluginType) {
        if (PLAIN_TEXT.equals(pluginType.getTypeAsStr())) {
            return FileFormat.PlainText;
        }
        if (TAB_DELIMITED.equals(pluginType.getTypeAsStr())) {
            return FileFormat.TSV;
        }
        return FileFormat.CSV;
    }

    /**
     * Sets the header lines: the title, the application (with the date and time if addDate), the
     * project path, and an empty line.
     */
    public void createDefaultHeader(String title, String application, String projectPath, boolean addDate) {
        header.clear();
        header.add(title);
        header.add(addDate ? application + ", " + new Date() : application);
        header.add(projectPath);
        header.add("");
    }

    /**
     * Asks for the file and saves to it; does nothing if cancelled. A failure to write is
     * reported in a message dialog.
     */
    public void showDialog() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(prompt);
        chooser.setAcceptAllFileFilterUsed(false);
        for (SaveFileFilter filter : registry.getFilters()) {
            chooser.addChoosableFileFilter(filter);
        }
        chooser.setFileFilter(registry.getFilters().get(0));
        chooser.setSelectedFile(new File(suggestedName));
        Geometry.dialogSize(chooser);
        if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        SaveFileFilter type = (SaveFileFilter) chooser.getFileFilter();
        File file = type.addExtension(chooser.getSelectedFile());
        if (file.exists() && JOptionPane.showConfirmDialog(parent, file.getName() + " already exists. Replace it?",
                prompt, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            save(file, type);
            LOG.info("saved " + file);
        }
        catch (IOException e) {
            LOG.error("cannot save " + file, e);
            JOptionPane.showMessageDialog(parent, "Cannot save " + file + ": " + e.getMessage(), prompt,
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Has the target write the file, as the given type, with the header.
     */
    void save(File file, final SaveFileFilter type) throws IOException {
        try (final PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            target.write(new Writable.InjectHeader() {
                public SaveFileFilter getPluginType() {
                    return type;
                }

                public PrintWriter getPrintWriter() {
                    return writer;
                }

                public List<String> getHeader() {
                    return header;
                }
            });
            if (writer.checkError()) {
                throw new IOException("write error");
            }
        }
    }
}
