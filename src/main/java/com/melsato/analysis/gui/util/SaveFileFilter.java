package com.melsato.analysis.gui.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter for a file type known by its extensions. It shows directories and files
 * with one of the extensions, whatever their case; the first extension is the one given to a
 * chosen file name that has none of them.
 */
public class SaveFileFilter extends FileFilter
{
    private final String typeAsStr;

    private final String[] extensions;

    /**
     * @param typeAsStr the name of the file type, e.g. "Plain Text"
     * @param extensions the extensions, each with its dot, e.g. ".txt"
     */
    public SaveFileFilter(String typeAsStr, String... extensions) {
        this.typeAsStr = typeAsStr;
        this.extensions = extensions;
    }

    /**
     * @return the name of the file type
     */
    public String getTypeAsStr() {
        return typeAsStr;
    }

    @Override
    public boolean accept(File f) {
        return f.isDirectory() || hasExtension(f);
    }

    private boolean hasExtension(File f) {
        String name = f.getName().toLowerCase();
        for (String ext : extensions) {
            if (name.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return e.g. "Plain Text (*.txt)"
     */
    @Override
    public String getDescription() {
        StringBuilder sb = new StringBuilder(typeAsStr).append(" (");
        for (int i = 0; i < extensions.length; i++) {
            sb.append(i == 0 ? "*" : ", *").append(extensions[i]);
        }
        return sb.append(')').toString();
    }

    /**
     * @return the file, or the file with the first extension appended if it has none of them
     */
    public File addExtension(File f) {
        return hasExtension(f) ? f : new File(f.getPath() + extensions[0]);
    }
}
