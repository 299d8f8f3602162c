/*
 * Asks the user for a destination in a save dialog and writes project data to it as CSV, TSV or
 * plain text. All the work runs inside the constructor: it shows the chooser, appends the selected
 * filter's extension when missing, refuses unwritable directories or files, confirms overwrites,
 * then calls saveText. saveText writes a comment, title and date line before handing the writer,
 * format and header to the callback. Afterwards getTSVtextDir reports the directory last used.
 */
package com.melsato.assembly.view.projectdata;

import com.melsato.analysis.FileFormat;
import com.melsato.analysis.WriteTextable;
import com.melsato.analysis.gui.util.Geometry;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.view.SaveViewDialog;
import com.melsato.rochesynth.IconFileChooserHack;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Code to save read and reference data as TSV and text file types
 */
@Deprecated
public class SaveReadRefTSVDialog
{
    private final Log                  log                          = LogFactory.getLog(getClass());

    private final Resources            resources                    = ResourceFactory.get(getClass());
    private final Resources            resources_common             = ResourceFactory.get(UIUtilities.class);

    private boolean                    textOutput                   = true;

    /**
     * Extra header lines passed to the callback ahead of a blank entry; may be null.
     */
    private String[] locComments;
    private String TSVtextDirectory;
    
    private JFrame                     appFrame;

    /**
     * create a new SaveReadRefTSVDialog.
     */

    public SaveReadRefTSVDialog(String savePath, boolean XoutputTSV, String prompt, String comment, String[] locComments, String suggestedFileName, WriteTextable callbackTarget,
            JFrame appFrame)
    {
        this.locComments = locComments;
        this.appFrame = appFrame;
        String opDir = savePath;

        String startDir = savePath;

        // make the file chooser editable
        UIManager.put("FileChooser.readOnly", Boolean.FALSE);

        JFileChooser dirChooser = new IconFileChooserHack(startDir);
        dirChooser.setDialogType(JFileChooser.SAVE_DIALOG);
        dirChooser.setDialogTitle(prompt);
        File opFile = new File(opDir, suggestedFileName);
        dirChooser.setSelectedFile(opFile);

        // With the accept-all filter removed, the current filter is one of the three added below,
        // which the cast to ExtFileFilter after approval relies on.
        dirChooser.setAcceptAllFileFilterUsed(false);

        dirChooser.addChoosableFileFilter(SaveViewDialog.CsvFileFilter);
        dirChooser.addChoosableFileFilter(SaveViewDialog.TsvFileFilter);
        dirChooser.addChoosableFileFilter(SaveViewDialog.TxtFileFilter);
        
        dirChooser.setFileFilter(SaveViewDialog.TsvFileFilter);

        Geometry.dialogSize(dirChooser);

        int result = dirChooser.showDialog(appFrame, null);

        if (result == JFileChooser.APPROVE_OPTION)
        {

            opFile = dirChooser.getSelectedFile();
            SaveViewDialog.ExtFileFilter eff = (SaveViewDialog.ExtFileFilter) dirChooser.getFileFilter();
            String ext = eff.getFileExt();
            // The name is lowercased before comparing, so with the TSV filter "reads" becomes
            // "reads.tsv" while "reads.TSV" is kept; the extension is appended to the absolute
            // path string.
            if (!opFile.getName().toLowerCase().endsWith(ext))
            {
                opFile = new File(opFile.getAbsoluteFile() + ext);
            }
            opDir = opFile.getParent();
            
            // Set before the permission checks so that a save aborted after approval still
            // remembers the chosen directory, since those early returns skip the assignment at the
            // end.
            TSVtextDirectory = opDir; // keep track of the most recently used directory
            
            File saveDir = new File(opDir);
            if (!saveDir.canWrite())
            {
                JOptionPane.showMessageDialog(appFrame, resources.getString("insufficient.directory.write.privileges.msg"),
                        resources.getString("insufficient.directory.write.privileges"), JOptionPane.INFORMATION_MESSAGE);
                log.info("user attempted to write a TSV or text file to a directory without write privileges for the directory.   ("
                        + saveDir.getAbsolutePath() + ").");
                return;

            }
            if (opFile.exists())
            {
                if (!opFile.canWrite())
                {
                    JOptionPane.showMessageDialog(appFrame, resources.getString("insufficient.file.write.privileges.msg"),
                            resources.getString("insufficient.file.write.privileges"), JOptionPane.INFORMATION_MESSAGE);
                    log.info("user attempted to overwrite a TSV or text file without write privileges   (" + opFile.getAbsolutePath()
                            + ").");
                    return;
                }

                int response = JOptionPane.showConfirmDialog(appFrame, resources.getString("file.exists.overwrite.confirm"),
                        resources.getString("file.overwrite.confirmation"), JOptionPane.YES_NO_CANCEL_OPTION);
                // No, Cancel and closing the dialog all abandon the save.
                if (response != JOptionPane.YES_OPTION)
                {
                    return;
                }
            }
            FileFilter ff = dirChooser.getFileFilter();
            
            saveText(ff, opFile, comment, callbackTarget);

        }

        // On cancel opDir still equals savePath, so the remembered directory falls back to where
        // the dialog started; on a completed save it repeats the value set above.
        TSVtextDirectory = opDir;
        
    }

    
    public String getTSVtextDir()
    {
        return TSVtextDirectory;
    }
    
    /**
     * callbackTarget must be both a ProjectDataTabPane and a WriteTextable. Any failure, including
     * a wrong type, is logged and reported to the user, and the partly written file is removed.
     */
    protected void saveText(FileFilter ff, File opFile, String comment, Object callbackTarget)
    {
        
        // Declared outside the try so that the catch can close the writer and delete the partial
        // file, and finally can close it.
        PrintWriter opw = null;

        try
        {
            // Auto-flush pushes out each println as it is written; PrintWriter records I/O errors
            // instead of throwing them, which is why checkError is tested after the callback
            // writes.
            opw = new PrintWriter(new FileWriter(opFile), true);
            if (comment != null) opw.println(comment);
            ProjectType projType = ((ProjectDataTabPane)callbackTarget).getProjectType();
            // Any project type other than Assembler gets the mapper title.
            if(projType == ProjectType.Assembler){
            	opw.println(resources.getString("frame.title_assembler") + ", " + new Date().toString());
            }else{
            	opw.println(resources.getString("frame.title_mapper") + ", " + new Date().toString());
            }

            List<String> header = new ArrayList<String>();

            if (locComments != null)
            {
                for (String locComment : locComments)
                {
                    header.add(locComment);
                }
            }
            // The trailing empty entry keeps the header from being empty, e.g. two location
            // comments give three entries.
            header.add("");

            FileFormat format = SaveViewDialog.getFileFormat((SaveViewDialog.ExtFileFilter) ff);
            ((WriteTextable) callbackTarget).write(opw, format, header);
            // Turns an error swallowed by PrintWriter into an exception so it gets the same
            // cleanup and message as any other failure.
            if (opw.checkError()) throw new IOException("error writing file");
        }
        catch (Exception e)
        {
            log.error("save failed for file:" + opFile.getAbsolutePath() + ":" + e);
            log.error(e.getMessage(), e);
            // opw is null only when opening the writer failed, and then no delete is attempted.
            if (opw != null)
            {
                opw.close();
                opFile.delete();
            }
            JOptionPane.showMessageDialog(appFrame, "Save failed for file: " + opFile.getAbsolutePath() + "\n" + e,
                    "Save failed", JOptionPane.ERROR_MESSAGE);
        }
        finally
        {
            // Closing again after the catch has already closed the writer has no effect on a
            // PrintWriter.
            if (opw != null) opw.close();
        }
    }

}
