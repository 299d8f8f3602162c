/*
 * Lets a Swing file chooser show directories, so the user can navigate, and files whose name ends
 * in .sff in any letter case.
 */
package com.melsato.assembly.view.multiplex;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class SffReadFileFilter extends FileFilter {
   public boolean accept( File file ) {
      return file.isDirectory() || isSFF(file);
   }

   private static boolean isSFF( final File file ) {
      return file.getName().toLowerCase().endsWith(".sff");
   }

   public String getDescription() {
      return "SFF files (*.sff)";
   }
}
