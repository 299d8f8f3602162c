/*
 * The default text registry offers TSV, CSV and plain text in that order, each mapped to a
 * FileFormat and an extension. Saving writes, through the Writable, the header built by
 * createDefaultHeader and then rows joined by the chosen format's delimiter.
 */
package com.melsato.analysis.gui;

import static org.junit.Assert.assertEquals;

import com.melsato.analysis.FileFormat;
import com.melsato.analysis.gui.util.SaveFileFilter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SaveDialogTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void defaultTypesMapToFormatsAndExtensions() {
        List<SaveFileFilter> types = SaveDialog.createDefaultTextFileFilterPluginRegistry().getFilters();
        assertEquals(3, types.size());
        assertEquals(FileFormat.TSV, SaveDialog.getFileFormat(types.get(0)));
        assertEquals(FileFormat.CSV, SaveDialog.getFileFormat(types.get(1)));
        assertEquals(FileFormat.PlainText, SaveDialog.getFileFormat(types.get(2)));
        assertEquals("Plain Text", types.get(2).getTypeAsStr());
        assertEquals(new File("a.tsv"), types.get(0).addExtension(new File("a")));
        // An extension already present is kept whatever its letter case; a different one, such as
        // .txt, gets the filter's own appended.
        assertEquals(new File("a.TSV"), types.get(0).addExtension(new File("a.TSV")));
        assertEquals(new File("a.txt.csv"), types.get(1).addExtension(new File("a.txt")));
    }

    @Test
    public void savesTheHeaderThenTheWritableInTheChosenFormat() throws IOException {
        // The writable reads its header through the InjectHeader view of the parameters, so the
        // header lines come before its own row.
        Writable table = params -> {
            for (String line : ((Writable.InjectHeader) params).getHeader()) {
                params.getPrintWriter().println(line);
            }
            String d = SaveDialog.getFileFormat(params.getPluginType()).getDelimiter();
            params.getPrintWriter().println("a" + d + "b");
        };
        SaveDialog dialog = new SaveDialog(null, SaveDialog.createDefaultTextFileFilterPluginRegistry(), "Save",
                "t", table);
        dialog.createDefaultHeader("Title", "App 1.0", "/p", false);
        File file = tmp.newFile("t.csv");
        // A new filter, not the registry's instance, still selects CSV, so "," joins the row.
        dialog.save(file, new SaveFileFilter("CSV (Comma delimited)", ".csv"));
        // The header is title, application, path and an empty line; line separators are normalised
        // so the check holds on any platform.
        assertEquals("Title\nApp 1.0\n/p\n\na,b\n",
                new String(Files.readAllBytes(file.toPath())).replace(System.lineSeparator(), "\n"));
    }
}
