/*
 * Identifies one end of a contig as a Contig reference plus 0 for the 5' end or 1 for the 3' end,
 * the same numbering Contig uses for its edge lists. Edge holds two of these and compares them
 * with equals to work out which side of the edge a caller means.
 */
package com.melsato.assembly.graph;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ContigEnd {
    private static final Log LOG = LogFactory.getLog(ContigEnd.class);
    
    public Contig contig;
    public int end;
    public static final int FIVEP_END = 0;
    public static final int THREEP_END = 1;
    
    /**
     * Maps 0 to 1 and 1 to 0; with assertions off, any value other than 0 yields 0.
     */
    public static int getOtherEnd(int e) {
        assert(e == FIVEP_END || e == THREEP_END);
        return ((e == FIVEP_END) ? THREEP_END : FIVEP_END);
    }

    public ContigEnd(Contig c, int e) {
        if (e != FIVEP_END && e != THREEP_END) {
            LOG.error("Invalid contig end initialization.");
        }
        
        contig = c;
        end = e;
    }
    
    public Contig getContig() {
        return contig;
    }
    
    public void setContig(Contig c) {
        contig = c;
    }
    
    public int getEnd() {
        return end;
    }
    
    public void setEnd(int e) {
        if (e != FIVEP_END && e != THREEP_END) {
            LOG.error("Invalid contig end initialization.");
        }
        
        end = e;
    }
    
    /**
     * Contigs are compared by reference, so ends of two distinct Contig objects with the same id
     * never match.
     */
    public boolean equals(ContigEnd end2) {
        return (contig == end2.contig && end == end2.end);
    }
    
    public int hashCode() {
        return contig.hashCode() + end;
    }
    
    public String toString() {
        return "" + contig.getId() + "-" + endToString();
    }
    
    public String endToString() {
        return (end == FIVEP_END) ? "5\'" : "3\'";
    }
}
