package com.melsato.assembly.view;

import com.melsato.analysis.FileFormat;
import com.melsato.analysis.gui.util.SaveFileFilter;

/**
 * The file filters of the save dialogs for views and tables, one per output format.
 */
public class SaveViewDialog
{
    public static final ExtFileFilter CsvFileFilter = new ExtFileFilter("Comma separated values", ".csv");

    /** Tab-delimited text; .txt files are shown too, as that is the extension tab-delimited saves may force. */
    public static final ExtFileFilter TsvFileFilter = new ExtFileFilter("Text (Tab delimited)", ".tsv", ".txt");

    public static final ExtFileFilter TxtFileFilter = new ExtFileFilter("Plain Text", ".txt");

    public static final ExtFileFilter PngFileFilter = new ExtFileFilter("PNG image", ".png");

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
     * A filter whose first extension is the one added to a chosen file name.
     */
    public static class ExtFileFilter extends SaveFileFilter
    {
        private final String fileExt;

        ExtFileFilter(String typeAsStr, String... extensions) {
            super(typeAsStr, extensions);
            this.fileExt = extensions[0];
        }

        /**
         * @return the lower-case extension, with its dot, that files of this filter get
         */
        public String getFileExt() {
            return fileExt;
        }
    }
}
