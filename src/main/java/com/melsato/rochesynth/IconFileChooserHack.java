package com.melsato.rochesynth;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * The application's file chooser. Under Swing's default look and feel, which the application
 * keeps (see {@link SynthLookAndFeelRoche}), the chooser already shows file and folder icons, so
 * this is a plain {@link JFileChooser}.
 */
public class IconFileChooserHack extends JFileChooser
{
    private static final long serialVersionUID = 1L;

    /**
     * Opens on the user's default directory.
     */
    public IconFileChooserHack() {
        super();
    }

    /**
     * @param currentDirectory the directory to open on
     */
    public IconFileChooserHack(File currentDirectory) {
        super(currentDirectory);
    }

    /**
     * @param currentDirectoryPath the path of the directory to open on
     */
    public IconFileChooserHack(String currentDirectoryPath) {
        super(currentDirectoryPath);
    }
}
