/*
 * Holds the contig section chosen for the contig selector and tells listeners that entries 0
 * through the section's read count changed; null input is logged and ignored.
 */
package com.melsato.assembly.view.results;

import com.melsato.assembly.service.results.ContigSection;

import javax.swing.DefaultComboBoxModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ComboBox model for the contig selector
 *
 */
public class ContigComboBoxModel extends DefaultComboBoxModel {

	private final Log log = LogFactory.getLog(getClass());

	ContigSection cSection;

	public void setData(ContigSection cs) {
		if (cs == null) {
			log.error("Combo setData cs null?");
			return;
		}
		this.cSection = cs;
		log.error("Combo setData cs:" + cs.getName());
		fireContentsChanged(this, 0, cs.getNumReads());
	}
}
