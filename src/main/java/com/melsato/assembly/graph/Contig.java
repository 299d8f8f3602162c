package com.melsato.assembly.graph;

import java.util.Scanner;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Model for representing contigs/scaffolds.
 *
 */
public class Contig {
	/**
	 * Instance logger, used only to report end arguments other than 0 or 1.
	 */
	private final Log log = LogFactory.getLog(this.getClass());

        // used to indicate an edge is not in a group
	public static final int NoGroup = -1;

        // contig data
        private int id;
        private int idx;
         private int length;
         private String name;
         private String depth;
	private int intdepth;
        private String sequence;
	private String flows;
	private String fivepPairFlows;
	private String threepPairFlows;
	private String fivepSeqFlows;
	private String threepSeqFlows;
	private String fivepNewPairFlows;
	private String threepNewPairFlows;

        // contig edges
        private Vector<Edge> fivepEndList;
        private Vector<Edge> threepEndList;
        private Vector<EdgePair> groupPairs;   // edge groups on the 5prime and 3prime ends of the contig
        private Vector<Edge> fivepOtherEdges;  // all 5prime edges that are not in a group
        private Vector<Edge> threepOtherEdges; // all 3prime edges that are not in a group
        private boolean otherEdgesIsGroup;     // indicates whether the other edges are in a group or not
        private boolean inScaffold;            // indicates whether the contig is in a scaffold

        /**
         * A fresh contig has id and index -1 and reports one leftover edge group even with no
         * edges, until addEdgeGroup recomputes otherEdgesIsGroup.
         */
        public Contig() {
            id = -1;
            idx = -1;
            length = 0;
	    intdepth = 0;
            fivepEndList = new Vector<Edge>();
            threepEndList = new Vector<Edge>();
            groupPairs = new Vector<EdgePair>();
            fivepOtherEdges = new Vector<Edge>();
            threepOtherEdges = new Vector<Edge>();
            otherEdgesIsGroup = true;
            inScaffold = false;
            initStrings();
        }

        /**
         * Flow strings start empty so getSeqFlowIds returns an empty vector before setSeqFlows is
         * called.
         */
        private void initStrings() {
            sequence = "no sequence";
            flows = "";
            fivepSeqFlows = "";
            threepSeqFlows = "";
            threepPairFlows = "";
            fivepPairFlows = "";
            fivepNewPairFlows = "";
            threepNewPairFlows = "";
        }

        // basic properties
        public int getId() { return id; }
        public void setId(int val) { id = val; }
        public int getIndex() { return idx; }
        public void setIndex(int val) { idx = val; }
        public int getLength() { return length; }
        public void setLength(int len) { length = len; }
        public String getName() { return name; }
        public void setName(String s) { name = s; }
        public String toString() { return getName() + ", " + getLength() + "bp  " + getNumEdges(0) + "/" + getNumEdges(1); }

        // read depth
        public String getDepth() { return depth; }
	public int getIntDepth() { return intdepth; }
        /**
         * Depth is kept both as given and rounded to the nearest int, e.g. "12.5" gives 13 and
         * "12.4" gives 12; a non-numeric string makes Float.parseFloat throw.
         */
        public void setDepth(String d) { depth = d; intdepth = Math.round(Float.parseFloat(d)); }

        // sequence
        public String getSequence() { return sequence; }
        public void setSequence(String s) { sequence = s; }

	// flow data
	public String getFlows() { return flows; }
	public void setFlows(String s) { flows= s; }

	// flantes pair data
	public String getPairFlows(int dir) { return (dir == ContigEnd.FIVEP_END ? fivepPairFlows : threepPairFlows); }
	public void setPairFlows(String fivep, String threep) { fivepPairFlows = fivep; threepPairFlows = threep; }

	// flantes sequence data
	public String getSeqFlows(int dir) { return (dir == ContigEnd.FIVEP_END ? fivepSeqFlows : threepSeqFlows); }
	/**
	 * Takes the integer before the first "/" in each whitespace-separated token, e.g. "12/34 56/7"
	 * gives [12, 56]. Null, empty or "-" gives an empty vector, and a token not starting with an
	 * integer throws. Any dir other than FIVEP_END reads the 3' string.
	 */
	public Vector<Integer> getSeqFlowIds(int dir) { 
		Vector<Integer> results = new Vector<Integer>();
		String s = getSeqFlows(dir);
		if (s == null || s.length() == 0 || s.equals("-")) return results;
		Scanner scan = new Scanner(s);
		while (scan.hasNext()) {
			String seq = scan.next();
			Scanner scan2 = new Scanner(seq).useDelimiter("/");
			results.add(new Integer(scan2.nextInt()));
		}
		return results;
	}
	public void setSeqFlows(String fivep, String threep) { fivepSeqFlows = fivep; threepSeqFlows = threep; }

	// flantes pair2 data
	public String getNewPairFlows(int dir) { return (dir == ContigEnd.FIVEP_END ? fivepNewPairFlows : threepNewPairFlows); }
	public void setNewPairFlows(String fivep, String threep) { fivepNewPairFlows = fivep; threepNewPairFlows = threep; }

        // scaffold attributes
        public boolean isInScaffold() { return inScaffold; }
        public void setInScaffold(boolean val) { inScaffold = val; }

        // basic edges
        public int getNumEdges(int end) {
            // End must be 0 (5') or 1 (3'); anything else is logged and returns -10000 rather than
            // throwing.
            if (end == 0) return fivepEndList.size();
            if (end == 1) return threepEndList.size();
            log.error("Error:  Invalid getNumEdges parameter.\n");
            return -10000;
        }
        public Edge getEdge(int end, int num) {
            // An invalid end returns null, but a num out of range throws.
            if (end == 0) return fivepEndList.elementAt(num);
            if (end == 1) return threepEndList.elementAt(num);
            log.error("Error:  Invalid getEdge parameter.\n");
            return null;
        }
        public void addEdge(int end, Edge edge) {
            // Every new edge also goes into the ungrouped list for its end and leaves it only
            // through addEdgeGroup.
            if (end == 0) { fivepEndList.add(edge); fivepOtherEdges.add(edge); }
            else if (end == 1) { threepEndList.add(edge); threepOtherEdges.add(edge); }
            else log.error("Error:  Invalid addEnd parameter.\n");
        }

        // make a pair of edges part of an edge group
        public int addEdgeGroup(Edge fivepEdge, Edge threepEdge) {
            // Returns the new group's id, which is its position in groupPairs.
            EdgePair p = new EdgePair();
            p.fivepEdge = fivepEdge;
            p.threepEdge = threepEdge;
            groupPairs.add(p);
            // Removal is by identity and stops at the first match, so an edge added twice stays
            // ungrouped once; an edge not in the list is left alone.
            for (int i = 0; i < fivepOtherEdges.size(); i++) {
                if (fivepOtherEdges.get(i) == fivepEdge) { fivepOtherEdges.remove(i); break; }
            }
            for (int i = 0; i < threepOtherEdges.size(); i++) {
                if (threepOtherEdges.get(i) == threepEdge) { threepOtherEdges.remove(i); break; }
            }
            // The leftover group exists only while either end still has an ungrouped edge. Its id
            // is always groupPairs.size(), so with two pairs the leftover group is 2.
            otherEdgesIsGroup = fivepOtherEdges.size() > 0 || threepOtherEdges.size() > 0;
            return groupPairs.size() - 1;
        }

        // return the number of edge groups -- edge pair groups plus one for the leftover edges
        public int getNumEdgeGroups() { return groupPairs.size() + (otherEdgesIsGroup ? 1 : 0); }
        
        // get the index of the "other" edge group
        public int getOtherGroupId() { return (otherEdgesIsGroup ? groupPairs.size() : Contig.NoGroup); }

        // get the number of edges in a group
        public int getNumGroupEdges(int groupNum, int end) {
            // Checked only when assertions are enabled.
            assert(groupNum >= 0 && groupNum < getNumEdgeGroups());
            // A paired group always holds exactly one edge per end.
            if (groupNum < groupPairs.size()) return 1;
            else if (end == 0) return fivepOtherEdges.size();
            else return threepOtherEdges.size();
        }
        
        // get an edge in a specified group
        public Edge getGroupEdge(int groupNum, int end, int index) {
            assert(groupNum >= 0 && groupNum < getNumEdgeGroups());
            // For paired groups index is ignored; for the leftover group it indexes that end's
            // ungrouped list. Any end other than 0 reads the 3' side.
            if (groupNum < groupPairs.size()) {
                if (end == 0) return groupPairs.get(groupNum).fivepEdge;
                else return groupPairs.get(groupNum).threepEdge;
            } else {
                if (end == 0) return fivepOtherEdges.get(index);
                else return threepOtherEdges.get(index);
            }
        }
}
