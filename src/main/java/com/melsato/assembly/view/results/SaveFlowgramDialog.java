/*
 * Runs a whole save flow inside its constructor: a file chooser filtered to PNG or TSV, extension
 * repair, write-permission checks, an overwrite prompt, then the save itself. A PNG is made by
 * painting the callback target, cast to a Component, into an image. A TSV gets header lines and
 * then the callback target's own WriteTSVable output. The directory last chosen is kept in
 * pngDirectory, which getTSVpngDir exposes and both retry actions use as the start folder for a
 * fresh dialog. The confirm and retry actions are Swing actions labelled with the shared YES/NO
 * strings; they rerun a save or reopen the chooser.
 */
package com.melsato.assembly.view.results;

import com.melsato.analysis.WriteTSVable;
import com.melsato.analysis.gui.util.Geometry;
import com.melsato.analysis.gui.util.PngJpegUtil;
import com.melsato.analysis.plot.GenericPlot;
import com.melsato.assembly.service.ProjectType;
import com.melsato.assembly.view.FlowgramPane;
import com.melsato.assembly.view.SaveViewDialog;
import com.melsato.rochesynth.IconFileChooserHack;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Deprecated
public class SaveFlowgramDialog {

    private final Log log = LogFactory.getLog(getClass());

    /**
     * Messages, titles and header text specific to this dialog.
     */
    private final Resources resources =
            ResourceFactory.get(this.getClass());

    /**
     * Shared strings, used here only for the YES and NO action labels.
     */
    private final Resources resources_common =
            ResourceFactory.get(UIUtilities.class);


    private final boolean pngOutput;

    /**
     * Starts as null and is set from the chooser result; when the user cancels it falls back to
     * oldSavePath.
     */
    private String pngDirectory;
    /**
     * Extra header lines written by saveTSV after the title line; null means none.
     */
    private final String[] locComments;
    private final Frame frame;

    public SaveFlowgramDialog(Frame frame,boolean png,String prompt,
            String comment,String[] locComments,String suggestedFileName,
            String oldSavePath,Object callbackTarget) {
        this.frame = frame;
        pngOutput=png;

        this.locComments=locComments;
        String savePath = oldSavePath;
        // Sets a global Swing default so the chooser lets the user create or rename folders; it
        // also affects every chooser created later.
        UIManager.put("FileChooser.readOnly", Boolean.FALSE);
        JFileChooser dirChooser = new IconFileChooserHack(savePath);
        dirChooser.setDialogType(JFileChooser.SAVE_DIALOG);
        dirChooser.setDialogTitle(prompt);

        // With a null savePath, java.io.File treats suggestedFileName as a path on its own.
        File opFile = new File(savePath,suggestedFileName);
                
        dirChooser.setSelectedFile(opFile);
        Geometry.dialogSize(dirChooser);

        
        // The required suffix, used below to complete names the user typed without it.
        String ext=".txt"; // tsv files
        if (png) {
            ext=".png";
            // Turning off "All Files" leaves only the matching filter, so the listing shows just
            // that file type.
            dirChooser.setAcceptAllFileFilterUsed(false);
            dirChooser.addChoosableFileFilter(SaveViewDialog.PngFileFilter);
        } else {
            // tsv file filter
            dirChooser.setAcceptAllFileFilterUsed(false);
            dirChooser.addChoosableFileFilter(SaveViewDialog.TsvFileFilter);
        }
        
        int result = dirChooser.showDialog(frame,null);
        if (result == JFileChooser.APPROVE_OPTION) {
            opFile = dirChooser.getSelectedFile();

            // Case-insensitive check: "Run1.PNG" is kept as is, "run1" becomes "run1.png", and
            // "run1.txt" in PNG mode becomes "run1.txt.png".
            if(!opFile.getName().toLowerCase().endsWith(ext)) {
                opFile=new File(opFile.getAbsoluteFile()+ext);
            }

            log.debug("save opFile:"+opFile);

            savePath = opFile.getParent();
            // Stored now because the early returns below skip the assignment at the end of the
            // constructor.
            this.pngDirectory = savePath;

            File saveDir = new File(savePath);
            // Checks the folder first, so a missing permission is reported before any overwrite
            // prompt.
            if (!saveDir.canWrite()) {
                JOptionPane.showMessageDialog(frame,resources.getString("insufficient.directory.write.privileges.msg"),resources.getString("insufficient.directory.write.privileges"),
                    JOptionPane.INFORMATION_MESSAGE);
                log.info("user attempted to write a png file to a directory without write "
                        + "privileges for the directory.   ("+saveDir.getAbsolutePath()+").");
                return;
            }

                if (opFile.exists()) { // does file exist already?
                    // An existing read-only file is refused outright rather than offered for
                    // overwrite.
                    if(!opFile.canWrite()) {
                        JOptionPane.showMessageDialog(frame,resources.getString("insufficient.file.write.privileges.msg"),resources.getString("insufficient.file.write.privileges"),
                            JOptionPane.INFORMATION_MESSAGE);
                        log.info("user attempted to overwrite a png file without write "
                                + "privileges   ("+opFile.getAbsolutePath()+").");
                        return;
                    }

                    //Ask for overwrite confirmation
                    int response = JOptionPane.showConfirmDialog(
                        frame,resources.getString("file.exists.overwrite.confirm"),
                        resources.getString("file.overwrite.confirmation"),
                        JOptionPane.YES_NO_CANCEL_OPTION);

                    // Cancel, No and closing the prompt all abort without writing.
                    if (response != JOptionPane.YES_OPTION) {
                        return;
                    }
                }

                if (png) {
                    savePng(opFile,comment,callbackTarget);
                } else {
                    saveTSV(opFile,comment,callbackTarget);
                }
            
        }
        this.pngDirectory = savePath;
    }

    public String getTSVpngDir() { return pngDirectory; }

    protected void savePng(File opFile,String comment,Object component) {
        // The snapshot flag stays set only while the component paints into the image; because the
        // catch takes every Exception, the flag is also cleared after a failed save.
        GenericPlot.setSnapshotFlag(true);
        try {
            
            // note - this will capture a a png of the current screen pixels for
            // the component - if it is under another window, obscured, or scrolled,
            // it may not be what you thought you would get
            
            Dimension size = ((Component)component).getSize();
            // A zero-sized component makes this constructor throw, which the catch below reports
            // in an error dialog. TYPE_INT_RGB drops any transparency.
            BufferedImage rimage = new BufferedImage(size.width, size.height,BufferedImage.TYPE_INT_RGB);
            ((Component)component).paint(rimage.getGraphics());
            PngJpegUtil.savePng(rimage, opFile);
            rimage.flush();
        }
        
        catch(Exception e) {
            JOptionPane.showMessageDialog((Component)component,e.toString(),
                    "Save PNG failed",JOptionPane.ERROR_MESSAGE);
                    
        }
        GenericPlot.setSnapshotFlag(false);
    }

    /**
     * The YES choice of a PNG prompt: it saves to the file already chosen.
     */
    public class PngConfirmAction extends AbstractAction {
        File opFile;
        String comment;
        Object callbackTarget;

        public PngConfirmAction(File opFile,String comment,Object callbackTarget) {
            super(SaveFlowgramDialog.this.resources_common.getString("YES"));
            this.opFile = opFile;
            this.comment=comment;
            this.callbackTarget = callbackTarget;
        }
        
        public void actionPerformed(ActionEvent e) {
            savePng(opFile,comment,callbackTarget);
        }
    }

    /**
     * The NO choice of a PNG prompt: it opens a new PNG chooser in the last folder used.
     */
    class PngRetryAction extends AbstractAction {
        String prompt;
        String suggestedFileName;
        Object callbackTarget;

        public PngRetryAction(String prompt,String suggestedFileName,Object callbackTarget) {
            super(SaveFlowgramDialog.this.resources_common.getString("NO"));
            this.prompt = prompt;
            this.suggestedFileName = suggestedFileName;
            this.callbackTarget = callbackTarget;
            
        }
        
        public void actionPerformed(ActionEvent e) {
            String oldSavePath = SaveFlowgramDialog.this.pngDirectory;
            new SaveFlowgramDialog(SaveFlowgramDialog.this.frame,true,prompt,"comment",null,suggestedFileName, oldSavePath,callbackTarget);
        }
    }

    protected void saveTSV(File opFile,String comment,Object callbackTarget) {

        PrintWriter opw=null;
        try {
            // Autoflush is on, so each println is pushed through to the file as it is written.
            opw = new PrintWriter(new FileWriter(opFile),true);
            opw.println(comment);
            // Throws ClassCastException if the target is not a FlowgramPane; the catch below logs
            // it and the finally still closes the writer.
            ProjectType projType = ((FlowgramPane)callbackTarget).getProjectType(); // assumes the callback target is also the
                                                       // flowgram pane
            if (projType == ProjectType.Assembler) {
                // The header is the comment line, then "<title>, <current date>", then each
                // location comment, then a blank line before the table.
                opw.println(resources.getString("frame.title_assembler")+", "+new Date().toString());
            } else {
                opw.println(resources.getString("frame.title_mapper")+", "+new Date().toString());
            }
            if(locComments!=null) {
                for(String locComment : locComments) {
                    opw.println(locComment);
                }
            }
            opw.println();
            ((WriteTSVable)callbackTarget).writeTSV(opw);
            // PrintWriter swallows IOExceptions, so this flag is the only sign that a write
            // failed.
            if (opw.checkError()) {
                log.error("save flowgram failed to write file:"+opFile.getAbsolutePath());
            }
        }
        catch(Exception e) {
            log.error("save flowgram failed file:"+opFile.getAbsolutePath()+":"+e);
        }
        finally {
            if (opw != null) {
                opw.close();
            }
        }
    }



    /**
     * The YES choice of a TSV prompt: it saves the text export to the file already chosen.
     */
    class TsvConfirmAction extends AbstractAction {
        private final File opFile;
        private final String comment;
        private final Object callbackTarget;

        public TsvConfirmAction(File opFile,String comment,Object callbackTarget) {
            super(resources_common.getString("YES"));
            this.opFile = opFile;
            this.comment=comment;
            this.callbackTarget=callbackTarget;
        }
        
        public void actionPerformed(ActionEvent e) {
            saveTSV(opFile,comment,callbackTarget);
        }
    }

    /**
     * The NO choice of a TSV prompt: it reopens the TSV chooser in the last folder used, keeping
     * the same comment and location lines.
     */
    class TsvRetryAction extends AbstractAction {
        private final String prompt;
        private final String comment;
        private final String suggestedFileName;
        private final Object callbackTarget;
        private final String[] locComments;

        public TsvRetryAction(String prompt, String comment, String[] locComments, String suggestedFileName,Object callbackTarget) {
            super(resources_common.getString("NO"));
            this.locComments=locComments;
            this.prompt = prompt;
            this.comment = comment;
            this.suggestedFileName = suggestedFileName;
            this.callbackTarget=callbackTarget;
        }
        
        public void actionPerformed(ActionEvent e) {
            String oldSavePath = SaveFlowgramDialog.this.pngDirectory;
            new SaveFlowgramDialog(frame,false,prompt,comment,locComments,
                    suggestedFileName, oldSavePath,callbackTarget);
        }
    }

}
