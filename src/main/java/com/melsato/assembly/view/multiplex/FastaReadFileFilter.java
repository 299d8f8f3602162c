/*
 * File chooser filter that accepts directories, so the user can browse into them, and files
 * ProjectPresentationModel reports as FASTA or FASTQ.
 */
package com.melsato.assembly.view.multiplex;

import com.melsato.assembly.model.ProjectPresentationModel;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class FastaReadFileFilter extends FileFilter {

	@Override
	public boolean accept(File tf) {
		return tf.isDirectory() ||
			( 
				ProjectPresentationModel.isFASTAorFASTQfile(tf));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.filechooser.FileFilter#getDescription()
	 */
	@Override
	public String getDescription() {
		return "FASTA and FASTQ files";
	}
}
