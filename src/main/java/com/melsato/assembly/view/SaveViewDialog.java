package com.melsato.assembly.view;

import com.melsato.analysis.FileFormat;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * The file filters of the save dialogs for views and tables, one per output format.
 */
public class SaveViewDialog
{
    public static final ExtFileFilter CsvFileFilter = new ExtFileFilter("Comma separated values (*.csv)", ".csv");

    /** Tab-delimited text; .txt files are shown too, as that is the extension tab-delimited saves may force. */
    public static final ExtFileFilter TsvFileFilter = new ExtFileFilter("Text (Tab delimited) (*.tsv, *.txt)", ".tsv", ".txt");

    public static final ExtFileFilter TxtFileFilter = new ExtFileFilter("Plain Text (*.txt)", ".txt");

    public static final ExtFileFilter PngFileFilter = new ExtFileFilter("PNG image (*.png)", ".png");

    /**
     * The format written for the files of a filter.
     */
    public static FileFormat getFileFormat(ExtFileFilter filter) {
        if (filter == CsvFileFilter) {
            return FileFormat.CSV;
        }
        if (filter == TsvFileFilter) {
            return FileFormat.TSV;
        }
        return FileFormat.PlainText;
    }

    /**
     * Accepts directories and files with one of its extensions; the first extension is the one
     * added to a chosen file name.
     */
    public static class ExtFileFilter extends FileFilter
    {
        private final String description;

        private final String[] extensions;

        ExtFileFilter(String description, String... extensions) {
            this.description = description;
            this.extensions = extensions;
        }

        /**
         * @return the lower-case extension, with its dot, that files of this filter get
         */
        public String getFileExt() {
            return extensions[0];
        }

        @Override
        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }
            String name = f.getName().toLowerCase();
            for (String ext : extensions) {
                if (name.endsWith(ext)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public String getDescription() {
            return description;
        }
    }
}
