/*
 * Holds the display values for one reference row, with counts stored as text so that an unknown
 * count can show as "-". The processed flag tells ReferencesTableCellRenderer whether the count
 * columns have data yet.
 */
package com.melsato.assembly.view.projectdata;

public class Reference {
    /**
     * Defaults: name "reference", empty path and multiplex, counts "-" (as for an unknown count);
     * accession stays null until set.
     */
    private String refName = "reference";
    private String refPath = "";
    private String multiplex = "";
    private String numReads = "-";
    private String numBases = "-";
    private String accession;

	/**
	 * False until setProcessed(true) is called.
	 */
	private boolean isProcessed;

    public String getName() {
        return refName;
    }

    public void setName(String refName) {
        this.refName = refName;
    }

    public String getPath() {
        return refPath;
    }

    public void setPath(String refPath) {
        this.refPath = refPath;
    }

    public String getMultiplex() {
        return multiplex;
    }

    public void setMultiplex(String multiplex) {
        this.multiplex = multiplex;
    }

    public String getNumReads() {
        return numReads;
    }

    public void setNumReads(int newNumReads) {
        // A negative count stores "-", so setNumReads(-1) gives "-" and setNumReads(42) gives
        // "42"; setNumBases follows the same rule for longs.
        this.numReads = newNumReads < 0 ? "-" : Integer.toString(newNumReads);
    }

    public String getNumBases() {
        return numBases;
    }

    public void setNumBases(long newNumBases) {
        this.numBases = newNumBases < 0 ? "-" : Long.toString(newNumBases);
    }

    public String getAccession() {
        return accession;
    }

    public void setAccession(String accession) {
        this.accession = accession;
    }

	public void setProcessed(boolean isProcessed) {
		this.isProcessed = isProcessed;
	}

	public boolean isProcessed() {
		return isProcessed;
	}

}
