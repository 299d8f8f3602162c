package com.melsato.analysis.gui;

import com.melsato.analysis.gui.util.SaveFileFilter;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * Something a {@link SaveDialog} can write to a file.
 */
public interface Writable
{
    /**
     * Writes to the parameters' writer, in the format of their file type.
     */
    void write(InjectableParameters params) throws IOException;

    /**
     * What a save dialog hands to the {@link Writable}.
     */
    interface InjectableParameters
    {
        /**
         * @return the file type chosen; its {@link SaveFileFilter#getTypeAsStr()} names the
         *         format, see {@link SaveDialog#getFileFormat(SaveFileFilter)}
         */
        SaveFileFilter getPluginType();

        PrintWriter getPrintWriter();
    }

    /**
     * Parameters that also carry header lines to write before the content.
     */
    interface InjectHeader extends InjectableParameters
    {
        List<String> getHeader();
    }
}
