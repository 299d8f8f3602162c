package com.melsato.assembly.graph;

/** This contains the selected node.  
* Wraps the LayoutContigProperty listener to clear the selected status if called for */

public class SelectedProperty extends Property implements PropertyListener {
	private LayoutContig selectedContig;
	
	/**
	 * Listens to the contig list so that a removed contig drops out of the selection.
	 */
	public SelectedProperty(LayoutContigProperty p) {
		selectedContig = null;
		p.addListener(this);
	}
	
	/** Clears the selection when the selected contig is removed or becomes invisible */
	public void propertyChanged(Property p) {
		if (selectedContig != null) {
			if (p instanceof LayoutContigProperty) {
				LayoutContigProperty lcp = (LayoutContigProperty)p;
				if (!lcp.exists(selectedContig)) {
					setContig(null);
				}
			} else if (p instanceof LayoutContig) {
				LayoutContig c = (LayoutContig)p;
				if (c == selectedContig && !c.isVisible()) {
					setContig(null);
				}
			}
		}
	}
	
	public boolean hasSelection() {
		return (selectedContig != null);
	}
	
	public LayoutContig getContig() {
		return selectedContig;
	}
	
	public void setContig(LayoutContig c) {
		setContig(c, true);
	}

	/**
	 * The listener moves to the new contig so only the selected one's changes arrive here;
	 * choosing the same contig sends nothing, and updateFlag false changes it silently.
	 */
	public void setContig(LayoutContig c, boolean updateFlag) {
		if (selectedContig != c) {
			if (selectedContig != null) selectedContig.removeListener(this);
			selectedContig = c;
			if (selectedContig != null) selectedContig.addListener(this);
			if (updateFlag) doUpdate();		
		}
	}
}
