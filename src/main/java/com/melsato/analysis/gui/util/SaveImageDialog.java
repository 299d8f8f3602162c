package com.melsato.analysis.gui.util;

import com.melsato.analysis.plot.GenericPlot;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Saves a picture of a component as a PNG file. The constructor does it all: it asks for the file,
 * confirms replacing an existing one, then paints the component into an image and writes it.
 */
public class SaveImageDialog implements SaveDialogPath
{
    private static final Log LOG = LogFactory.getLog(SaveImageDialog.class);

    /** PNG image files. */
    public static final SaveFileFilter PNG_FILE_FILTER = new SaveFileFilter("PNG image", ".png");

    private String savedPath;

    /**
     * Shows a modal save chooser and saves the picture to the chosen file.
     *
     * @param parent the parent of the dialogs
     * @param prompt the dialog title
     * @param suggestedName the file name offered
     * @param oldSavePath the directory to start in, null for the default one
     * @param filters the file types offered, the first selected; the chosen one gives the
     *                extension added to a file name without it
     * @param toRender the component pictured, at its current size
     */
    public SaveImageDialog(Component parent, String prompt, String suggestedName, String oldSavePath,
            List<SaveFileFilter> filters, Component toRender) {
        savedPath = oldSavePath;
        JFileChooser chooser = new JFileChooser(oldSavePath);
        chooser.setDialogTitle(prompt);
        chooser.setAcceptAllFileFilterUsed(false);
        for (SaveFileFilter filter : filters) {
            chooser.addChoosableFileFilter(filter);
        }
        chooser.setFileFilter(filters.get(0));
        chooser.setSelectedFile(new File(oldSavePath, suggestedName));
        Geometry.dialogSize(chooser);
        if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = ((SaveFileFilter) chooser.getFileFilter()).addExtension(chooser.getSelectedFile());
        savedPath = file.getParent();
        if (file.exists() && JOptionPane.showConfirmDialog(parent, file.getName() + " already exists. Replace it?",
                prompt, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        // Plots leave out their on-screen decorations while pictured.
        GenericPlot.setSnapshotFlag(true);
        try {
            PngJpegUtil.savePng(render(toRender), file);
            LOG.info("saved " + file);
        }
        catch (IOException e) {
            LOG.error("cannot save " + file, e);
            JOptionPane.showMessageDialog(parent, "Cannot save " + file + ": " + e.getMessage(), prompt,
                    JOptionPane.ERROR_MESSAGE);
        }
        finally {
            GenericPlot.setSnapshotFlag(false);
        }
    }

    /**
     * Paints the component, at its current size, on its background colour.
     */
    private static BufferedImage render(Component component) {
        BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(),
                BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(component.getBackground());
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        component.paint(g);
        g.dispose();
        return image;
    }

    public String getSavedPath() {
        return savedPath;
    }
}
