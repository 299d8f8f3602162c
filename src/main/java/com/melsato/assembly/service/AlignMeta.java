package com.melsato.assembly.service;

/**
 * 
 * <p>
 * Description: information about a contig that is needed in display to label
 * the contig: its name, the number of bases and the number of reads.
 * 
 * 
 */
public class AlignMeta {

    // the contig name
    private String contigName;

    // the number of bases
    private int numBases;

    // the number of reads assembled into this contig
    private int numReads;

    /**
     * Until the setters are called, the name is null and both counts are 0.
     */
    public AlignMeta() {
    }

    /**
     * set the contig name
     */
    public void setName(String n) {
        contigName = n;
    }

    /**
     * get the contig name
     */
    public String getName() {
        return contigName;
    }

    /**
     * set the number of bases in the contig
     */
    public void setNumBases(int nb) {
        numBases = nb;
    }

    /**
     * get the number of bases
     * 
     * @return number of bases in the consensus
     */
    public int getNumBases() {
        return numBases;
    }

    /**
     * set the number of reads assembled into this contig
     */
    public void setNumReads(int nr) {
        numReads = nr;
    }

    /**
     * get the number of reads
     * 
     * @return the number of reads assembled into this contig
     */
    public int getNumReads() {
        return numReads;
    }

    /**
     * override for display
     */
    @Override
    public String toString() {
        // Example: contig "c1" with 500 bases and 12 reads gives "AlignMeta contig:c1 bases:500
        // reads:12". A name that was never set prints as "null".
        String str = "AlignMeta contig:" + contigName + " bases:" + numBases;
        str += " reads:" + numReads;
        return str;
    }
}
