/*
 * Loads an assembly project directory into four shared containers (contigs, edges, scaffolds,
 * diffs), and views read them through the getters. readGraph drives the load. It opens a group
 * update on every container and clears them. It then parses the contig graph file, whose S lines
 * go to readScaffold, then the optional edit and diff files. It ends with finishEdgePairs, which
 * needs every contig and edge already present. On failure the containers are emptied and the
 * exception rethrown; either way the group updates are closed later on the Swing event thread.
 */
package com.melsato.assembly.graph;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Scanner;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GraphModel {

	private static final Log LOG = LogFactory.getLog( GraphModel.class ) ;
	
    /**
     * False from the start of each readGraph until all its reads succeed, so a failed read leaves
     * it false.
     */
    private boolean valid = false;
    public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	/**
	 * Set by readGraph from whether the project directory holds an .EditIndexMetadata file; a
	 * failed read keeps the previous value.
	 */
	private boolean finished = false;

    private ContigProperty cp;
    private EdgeProperty ep;
    private ScaffoldProperty sp;
    private DiffProperty dp;

    /**
     * Null until setProjectDirectory runs; after that it ends in "/" so file names can be appended
     * directly.
     */
    String dirname;
    /**
     * Whole text of the edit metadata file, or empty when that file is absent.
     */
    String editText;

    // reports
    public boolean isFinished() {
        return finished;
    }

    // constructors
    public GraphModel() {
        init();
    }

	// constructors
    public GraphModel(String d) throws Exception
    {
        // readGraph(null) reuses the directory just set; read errors propagate out of the
        // constructor.
        init();
        setProjectDirectory(d);
        readGraph(null);
    }

    /**
     * The containers are created once here; later reloads clear them in place, so objects returned
     * by the getters remain the ones being filled.
     */
    private void init()
    {
        cp = new ContigProperty();
        ep = new EdgeProperty();
        sp = new ScaffoldProperty();
        dp = new DiffProperty();
        editText = "";
    }

    public ContigProperty getContigProperty()
    {
        return cp;
    }

    public EdgeProperty getEdgeProperty()
    {
        return ep;
    }

    public ScaffoldProperty getScaffoldProperty()
    {
        return sp;
    }

    public DiffProperty getDiffProperty()
    {
        return dp;
    }

    public String getEditText()
    {
        return editText;
    }

    public String getProjectDirectory()
    {
        return dirname;
    }

    public void setProjectDirectory(String d)
    {
        try
        {
            File file = new File(d);
            // The canonical form resolves relative parts, e.g. "proj" run from /data becomes
            // "/data/proj", then "/data/proj/" after the slash check below.
            dirname = file.getCanonicalPath();
        }
        catch (Exception e)
        {
            // canonical path unavailable, use the path as given
            dirname = d;

        }

        if (!dirname.endsWith("/"))
            dirname = dirname + "/";
    }

    public void rereadGraph()
    {
        try
        {
            // With no directory ever set dirname is null; the resulting exception is caught and
            // only logged, like any read error here.
            if (dirname.length() > 0) {
            	readGraph(dirname);
            }
        }
        catch (Exception e)
        {
        	LOG.error( "rereadGraph e:" + e ) ;
        }
    }

    public void readGraph(String projLoc) throws Exception
    {

		LOG.info( "readGraph proj loc:" + projLoc ) ;

        // clear existing data
        valid = false;

        // A null location keeps the current directory rather than changing it.
        if (projLoc != null)
    		setProjectDirectory( projLoc ) ;
    	
    	String filename = getProjectDirectory();
        
        // Each container gets startGroupUpdate here and a matching finishGroupUpdate in the
        // finally block, so the pair stays balanced even when reading fails.
        cp.startGroupUpdate();
        ep.startGroupUpdate();
        sp.startGroupUpdate();
        dp.startGroupUpdate();

        cp.clear();
        ep.clear();
        sp.clear();
        dp.clear();
        
        try
        {
            // read the contig graph data
            LOG.info( "start reading contig graph" ) ;
            // This file is required: if it cannot be opened readContigGraph throws, unlike the
            // edit and diff files, whose absence is ignored.
            String graphfile = filename + "454ContigGraph.txt";
            readContigGraph(graphfile);
            LOG.info( "done reading contig graph contigs:" + cp.size() + " scaffold:" + sp.size() ) ;

            // read the editor information (if available)
            String editfile = filename + ".EditMetadata";
            readEdits(editfile);
            LOG.info( "done reading edits" ) ;

            // read the diff information (if available)
            String difffile = filename + ".HCDiffsMetadata";
            readDiffs(difffile);
            LOG.info( "done reading diffs" ) ;

            // loop thru and finish any edge pairs
            finishEdgePairs();
            LOG.info( "done finish edge pairs" ) ;

        }
        catch (Exception e)
        {
            // Empties the containers so no partial load remains visible; the rethrow also skips
            // the code after the finally block, so valid stays false and finished keeps its old
            // value.
            cp.clear();
            ep.clear();
            sp.clear();
            dp.clear();

        	throw e;
        }
        finally
        {
            // The finishes are queued onto the Swing event thread instead of running here, so they
            // run later, in cp, ep, sp, dp order, whether or not the read succeeded.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    cp.finishGroupUpdate();
                    LOG.info( "done finish cp group update" ) ;

                    ep.finishGroupUpdate();
                    LOG.info( "done finish ep group update" ) ;

                    sp.finishGroupUpdate();
                    LOG.info( "done finish sp group update" ) ;

                    dp.finishGroupUpdate();
                    LOG.info( "done finish dp group update" ) ;
                }
            });
        }

        // graph is valid now
        valid = true;

        LOG.info( "done reading all graph data" ) ;

        String finishMetadataFileName = filename + ".EditIndexMetadata" ;

        File finishMetadataFile = new File( finishMetadataFileName ) ;

        // finished reflects only whether this file exists, not what it contains.
        if( finishMetadataFile.exists() )
        {
        	LOG.info( "finishMetadata file exists:" + finishMetadataFileName ) ;
        	finished = true ;
        }
        else
        {
        	LOG.info( "finishMetadata file does not exist:" + finishMetadataFileName ) ;
        	finished = false ;
        }
        
    }

    //
    // readContigGraph()
    // Loads data from specified 454ContigGraph file
    //
    public void readContigGraph(String filename) throws Exception
    {
        BufferedReader stream = null;

        try
        {
            // A missing or unreadable file surfaces as an IOException and is reported as a
            // StringException naming the file.
            stream = new BufferedReader(new FileReader(filename));

            String line;
            int lc = 0 ;
            while ((line = stream.readLine()) != null)
            {
    			lc++ ;
    			if( LOG.isDebugEnabled() )
    				if( lc % 1000 == 0 )
    					LOG.debug( "line:" + lc ) ;

    			// Each line is dispatched on its first character: C, S, I, P, Q and F start
    			// records of those kinds, and any other line is read as a contig node "id name
    			// length depth". Records that look up a contig by id rely on its node line
    			// appearing earlier, because contigs enter cp only through the node branch.
    			if (line.startsWith("C"))
                {
                    // edge data
                    Scanner s = new Scanner(line);
                    // Layout is C id1 end1 id2 end2 depth, where each end token must be 5' or 3';
                    // anything else rejects the line with a StringException.
                    s.next();
                    int id1 = s.nextInt();
                    String end = s.next();
                    int end1 = ContigEnd.FIVEP_END;
                    if (end.equals("5'"))
                        end1 = ContigEnd.FIVEP_END;
                    else if (end.equals("3'"))
                        end1 = ContigEnd.THREEP_END;
                    else
                        throw new StringException("Error:  Invalid 454ContigGraph.txt line format:  " + line);
                    int id2 = s.nextInt();
                    end = s.next();
                    int end2 = ContigEnd.FIVEP_END;
                    if (end.equals("5'"))
                        end2 = ContigEnd.FIVEP_END;
                    else if (end.equals("3'"))
                        end2 = ContigEnd.THREEP_END;
                    else
                        throw new StringException("Error:  Invalid 454ContigGraph.txt line format:  " + line);
                    // Depth is kept as the raw token string, not parsed as a number.
                    String depth = s.next();

                    Contig c = null;
                    c = cp.findById(id1);
                    Contig c2 = null;
                    c2 = cp.findById(id2);

                    ContigEnd e1 = new ContigEnd(c, end1);
                    ContigEnd e2 = new ContigEnd(c2, end2);
                    // Edges from the graph file get flags true,false, the reverse of the
                    // scaffold-link edges made in readScaffold. The same Edge object is registered
                    // on both contig ends and in ep.
                    Edge e = new Edge(e1, e2, depth, true, false);
                    // add link to both contigs
                    c.addEdge(e1.getEnd(), e);
                    c2.addEdge(e2.getEnd(), e);
                    // add link to center view
                    ep.add(e);
                }
                else if( line.startsWith("S")) {
                	readScaffold(line) ;
                }
                else if (line.startsWith("I"))
                {
                    // contig IUPAC ambiguity sequence
                    Scanner s = new Scanner(line);
                    s.next();
                    int id = s.nextInt();
                    String seq = s.next();
                    String flows = "";
                    if (s.hasNext())
                        flows = s.next().replace(';', '\n');
                    assert (!s.hasNext());

                    Contig c = cp.findById(id);
                    c.setSequence(seq);
                    c.setFlows(flows);

                }
                else if (line.startsWith("P"))
                {
                    // contig pair flow values
                    Scanner s = new Scanner(line);
                    s.next();
                    int id = s.nextInt();
                    // Layout is P id flows1 flows2, where "-" stands for an empty value; the
                    // replace runs first but cannot alter "-".
                    String flows1 = s.next().replace(';', '\n');
                    if (flows1.equals("-"))
                        flows1 = "";
                    String flows2 = s.next().replace(';', '\n');
                    if (flows2.equals("-"))
                        flows2 = "";
                    assert (!s.hasNext());

                    Contig c = cp.findById(id);
                    c.setPairFlows(flows1, flows2);

                }
                else if (line.startsWith("Q"))
                {
                    // contig pair flow values (versus default flow order)
                    Scanner s = new Scanner(line);
                    // Same layout as the P record, stored through setNewPairFlows.
                    s.next();
                    int id = s.nextInt();
                    String flows1 = s.next().replace(';', '\n');
                    if (flows1.equals("-"))
                        flows1 = "";
                    String flows2 = s.next().replace(';', '\n');
                    if (flows2.equals("-"))
                        flows2 = "";
                    assert (!s.hasNext());

                    Contig c = cp.findById(id);
                    c.setNewPairFlows(flows1, flows2);

                }
                else if (line.startsWith("F"))
                {
                    // sequencer sequence flow, by sequence number
                    Scanner s = new Scanner(line);
                    // Same layout as the P record, stored through setSeqFlows.
                    s.next();
                    int id = s.nextInt();
                    String flows1 = s.next().replace(';', '\n');
                    if (flows1.equals("-"))
                        flows1 = "";
                    String flows2 = s.next().replace(';', '\n');
                    if (flows2.equals("-"))
                        flows2 = "";
                    assert (!s.hasNext());

                    Contig c = cp.findById(id);
                    c.setSeqFlows(flows1, flows2);

                }
                else
                {
                    // contig node data
                    Scanner s = new Scanner(line);
                    // A non-integer id or length throws InputMismatchException, which is not an
                    // IOException and so propagates unchanged.
                    int id = s.nextInt();
                    String name = s.next();
                    int len = s.nextInt();
                    String depth = s.next();
                    assert (!s.hasNext());

                    Contig c = new Contig();
                    c.setId(id);
                    c.setName(name);
                    c.setLength(len);
                    c.setDepth(depth);
                    cp.add(c);

                }

            }
			LOG.info( "contig graph lines:" + lc ) ;
        }
        catch (IOException e)
        {
            throw new StringException("Error:  Unable to read file:  " + filename);
        }
        finally
        {
            // Runs on success and on failure, so the reader is closed either way.
            if (stream != null)
                stream.close();

        }

    }

    /**
     * Parses one S line of the form S name token path, where the third token is only logged. The
     * path is a ";"-separated list of "contig:dir" nodes, e.g. "12:+;gap1:250;7:-". Each node is
     * appended to sp, and consecutive contigs are linked by edges.
     */
    public void readScaffold( String line ) throws Exception
    {

    	Scanner s = new Scanner( line ) ;
    	s.next() ;
    	String scaffold = s.next() ;

    	String xxx = s.next() ;
    	
    	String path = s.next() ;

        if( LOG.isDebugEnabled() )
        	LOG.debug( "S scaffold:" + scaffold + " p:" + path + " x:" + xxx ) ;
        
    	assert( !s.hasNext() ) ;

        // clear local vars
        boolean lastGap = false;
        // Once set, lastLink stays true for the rest of the path; it records whether any link was
        // made in this scaffold.
        boolean lastLink = false;
        int lastContigId = -1;  // any "other" gaps are given id -1
        int lastDir = 0;
        Edge lastEdge = null;
        int lastGroupId = -1;

    	Scanner s2 = new Scanner( path ).useDelimiter( ";" ) ;
    	while( s2.hasNext() ) {
    		String node = s2.next() ;
    		
        	Scanner s3 = new Scanner( node ).useDelimiter( ":" ) ;
        	String contig = s3.next() ;
        	String dirstr = s3.next() ;
        	assert( !s3.hasNext() ) ;
        	
            // Gap nodes are recognised by a case-insensitive "gap" prefix; their second field must
            // be an integer, which is stored as the gap length, and they add no edge.
            boolean gapline = contig.toLowerCase().startsWith("gap");

            if (gapline)
            {
                sp.add(scaffold, contig, "", Integer.parseInt(dirstr), -1, -1.0);

                lastGap = true;
                lastEdge = null;
                lastGroupId = -1;
                
                // lastContigId is kept, so the next contig is still linked to the contig before
                // the gap.
                continue ;
                
            }
            
            int dir = 0 ;
            // Only a leading "+" gives direction 0; any other string, including "-", gives 1.
            if( dirstr.startsWith("+") )
            	dir = 0 ;
            else
            	dir = 1 ;

            int contigId = -1 ;
            try {
            	contigId = Integer.parseInt( contig ) ;
            } catch( Exception ex ) {
                LOG.error("bad contigId:" + contig ) ;
                // A non-numeric contig ends processing of this path, and nodes already added stay
                // in sp.
                break ;
            }
            
            Contig c2 = cp.findById(contigId);
            // Scaffold entries name contigs by a zero-padded id, e.g. 12 becomes "contig00012".
            String cstr = String.format("contig%05d", contigId);
            double contigDepth = -1.0;

    		try {
    			// An unparsable contig depth is logged and stored as -1.0.
    			contigDepth = Double.parseDouble(c2.getDepth().trim());
    		} catch (NumberFormatException ex) {
    			LOG.error("contigDepth:" + c2.getDepth() + ":");
    		}
            
            sp.add(scaffold, cstr, dirstr, c2.getLength(), contigId, contigDepth);

            Edge curEdge = null;
            int curGroupId = -1;
            // The first contig of a path only records itself; from the second on, each contig is
            // linked to the previous one.
            if (lastContigId != -1)
            {
                Contig c1 = cp.findById(lastContigId);

                // use this area to add an edge in the contig flow graph between the last contig and current

                c1.setInScaffold(true);
                c2.setInScaffold(true);

                // The previous contig is left by the end opposite its direction, and the current
                // contig is entered at the end given by its own direction. For example, lastDir 0
                // then dir 1 joins c1 at getOtherEnd(0) to c2 at end 1.
                ContigEnd e1 = new ContigEnd(c1, ContigEnd.getOtherEnd(lastDir));
                ContigEnd e2 = new ContigEnd(c2, dir);

                // Without a gap, an existing edge between exactly these two ends is reused and
                // flagged as a scaffold edge, and a new one is made only if none matches. Across a
                // gap no search is done and a new edge with depth "0" is always added.
                if (!lastGap)
                {
                    int num = c1.getNumEdges(e1.getEnd());
                    boolean found = false;
                    for (int x = 0; x < num; x++)
                    {
                        Edge e = c1.getEdge(e1.getEnd(), x);
                        ContigEnd otherEnd = e.getOtherEnd(e1);
                        if (otherEnd.equals(e2))
                        {
                            e.setScaffoldEdge(true);
                            curEdge = e;
                            found = true;
                            break;
                        }

                    }
                    if (!found)
                    {
                        // add an edge to contig data
                        Edge e = new Edge(e1, e2, "0", false, true);
                        e1.getContig().addEdge(e1.getEnd(), e);
                        e2.getContig().addEdge(e2.getEnd(), e);
                        ep.add(e);
                        curEdge = e;
                        curGroupId = -1;
                    }

                }
                else
                {
                    // add an edge to contig data
                    Edge e = new Edge(e1, e2, "0", false, true);
                    e1.getContig().addEdge(e1.getEnd(), e);
                    e2.getContig().addEdge(e2.getEnd(), e);
                    ep.add(e);
                    curEdge = e;
                    curGroupId = -1;
                }

                lastLink = true;
            }

            // save last info for next
            lastContigId = contigId;
            lastDir = dir;
            lastGap = false;
            lastEdge = curEdge;
            lastGroupId = curGroupId;
        }
        
        // mark the last contig if it was not linked
        if( lastContigId != -1 && !lastLink )
        {	
        	// Reached only when no link was made in the whole path, such as a single-contig
        	// scaffold; linked contigs were already marked in the loop.
        	Contig c1 = cp.findById(lastContigId);
            c1.setInScaffold(true);

        }

    }
    
    //
    // readScaffolds()
    // Loads data from specified scaffold file
    //
    // TODO:  Should this be loading scaffold data only (so it
    // can be attached to original contig data in other methods)?
    //
    public void readScaffolds(String filename) throws Exception
    {
        BufferedReader stream = null;

        try
        {
            stream = new BufferedReader(new FileReader(filename));
        }
        catch (IOException e)
        {
            // return (rather than exception) because
            // this file may be non-existant, which is OK
            return;
        }

        try
        {

            // clear local vars
            String lastScaffold = "XXXX";
            boolean lastGap = false;
            boolean lastLink = false;
            int lastContigId = -1;  // any "other" gaps are given id -1
            int lastDir = 0;
            Edge lastEdge = null;
            int lastGroupId = -1;

            // Clears only the scaffold container; edges and in-scaffold flags from earlier reads
            // remain.
            sp.clear();

            String line;
            while ((line = stream.readLine()) != null)
            {
                // first, the problem with reading the file.
                // the first and 4th token need to be shifted,
                // so this is NOT read using delimiters

                Scanner s = new Scanner(line);
                // The tokens are the scaffold name, three ignored tokens, and a type token whose
                // "N" prefix marks a gap. Next come the contig name (or gap length), an ignored
                // token and the length, plus a direction for contigs.
                String scaffold = s.next();
                // skip unused tokens
                s.next();
                s.next();
                s.next();
                String testch = s.next();
                boolean gapline = testch.startsWith("N");
                String contig = s.next();
                s.next();
                String contiglen = s.next();
                int contigId = -1;
                int dir = 0;
                if (!gapline)
                {
                    String dirstr = s.next();
                    if (dirstr.startsWith("+"))
                        dir = 0;
                    else
                        dir = 1;
                    // Contig names are expected as "contig" followed by digits, e.g. "contig00012"
                    // gives id 12.
                    contigId = Integer.parseInt(contig.substring(6, contig.length()));
                    sp.add(scaffold, contig, dirstr, Integer.parseInt(contiglen),
                           contigId, -1.0);

                }
                else
                    sp.add(scaffold, "gap", "", Integer.parseInt(contig), -1, -1.0);

                assert (!s.hasNext());

                // The first row of each scaffold only resets the state, so its contig is never
                // linked back into the previous scaffold. The assert expects that row not to be a
                // gap.
                if (!scaffold.equals(lastScaffold))
                {

                    // mark the previous scaffold's last contig if it was not linked

                    if (lastContigId != -1 && !lastLink)
                    {
                        Contig c1 = cp.findById(lastContigId);
                        c1.setInScaffold(true);

                    }

                    // save last info for next
                    assert (!gapline);
                    lastScaffold = scaffold;
                    lastContigId = contigId;
                    lastDir = dir;
                    lastGap = false;
                    lastLink = false;
                    lastEdge = null;
                    lastGroupId = -1;

                    continue;
                }

                if (!gapline)
                {
                    Edge curEdge = null;
                    int curGroupId = -1;
                    if (lastContigId != -1)
                    {
                        Contig c1 = cp.findById(lastContigId);
                        Contig c2 = cp.findById(contigId);

                        c1.setInScaffold(true);
                        c2.setInScaffold(true);

                        ContigEnd e1 = new ContigEnd(c1, ContigEnd.getOtherEnd(lastDir));
                        ContigEnd e2 = new ContigEnd(c2, dir);

                        if (!lastGap)
                        {
                            int num = c1.getNumEdges(e1.getEnd());
                            boolean found = false;
                            for (int x = 0; x < num; x++)
                            {
                                Edge e = c1.getEdge(e1.getEnd(), x);
                                ContigEnd otherEnd = e.getOtherEnd(e1);
                                if (otherEnd.equals(e2))
                                {
                                    e.setScaffoldEdge(true);
                                    curEdge = e;
                                    found = true;
                                    break;
                                }

                            }
                            if (!found)
                            {
                                // add an edge to contig data
                                Edge e = new Edge(e1, e2, "0", false, true);
                                e1.getContig().addEdge(e1.getEnd(), e);
                                e2.getContig().addEdge(e2.getEnd(), e);
                                ep.add(e);
                                curEdge = e;
                                curGroupId = -1;
                            }

                        }
                        else
                        {
                            // add an edge to contig data
                            Edge e = new Edge(e1, e2, "0", false, true);
                            e1.getContig().addEdge(e1.getEnd(), e);
                            e2.getContig().addEdge(e2.getEnd(), e);
                            ep.add(e);
                            curEdge = e;
                            curGroupId = -1;
                        }

                        lastLink = true;
                    }

                    // save last info for next
                    lastContigId = contigId;
                    lastDir = dir;
                    lastGap = false;
                    lastEdge = curEdge;
                    lastGroupId = curGroupId;

                }
                else
                {
                    // lastContigId is kept, so the next contig is linked across the gap with a new
                    // edge.
                    lastGap = true;
                    lastEdge = null;
                    lastGroupId = -1;

                }

            }

            // mark the final scaffold's last contig if it was not linked
            if (lastContigId != -1 && !lastLink)
            {
                Contig c1 = cp.findById(lastContigId);
                c1.setInScaffold(true);

            }
        }
        catch (IOException e)
        {
            throw new StringException("Error:  Unable to read file:  " + filename);
        }
        finally
        {
            if (stream != null)
                stream.close();

        }

    }

    //
    // finishEdgePairs()
    // finish up the edge pair data (called at end of read*)
    //
    public void finishEdgePairs()
    {
        // loop thru all edges
        // for edges that go to a contig with paired reads,
        // and that contig has only one group, then mark that
        // edge as the other group, marking other side with
        // the "other" group id

        for (int i = 0; i < cp.size(); i++)
        {
            // Contigs whose other group id is NoGroup are skipped entirely.
            Contig c = cp.get(i);

            int id = c.getOtherGroupId();
            if (id == Contig.NoGroup)
                continue;

            // yes, then loop thru all edges off of it
            ContigEnd end = new ContigEnd(c, ContigEnd.FIVEP_END);
            // For each edge group at this end, every edge whose first contig is c receives the
            // pair (c's group id, far contig's group id). The check on getContig(0) means an edge
            // is handled only from its first contig.
            for (int g = 0; g < c.getNumEdgeGroups(); g++)
            {
                int num = c.getNumGroupEdges(g, end.getEnd());
                for (int x = 0; x < num; x++)
                {
                    Edge e = c.getGroupEdge(g, end.getEnd(), x);
                    // make sure edge is from c
                    if (e.getContig(0) != c)
                        continue;

                    // add the "other" id to the edge
                    Contig c2 = e.getOtherEnd(end).getContig();
                    int otherId = c2.getOtherGroupId();
                    // The assert expects the far contig to have a group too; with assertions off a
                    // NoGroup id is passed on unchanged.
                    assert (otherId != Contig.NoGroup);
                    e.addGroup(id, otherId);

                }

            }

            // repeat for the other end
            end.setEnd(ContigEnd.THREEP_END);
            for (int g = 0; g < c.getNumEdgeGroups(); g++)
            {
                int num = c.getNumGroupEdges(g, end.getEnd());
                for (int x = 0; x < num; x++)
                {
                    Edge e = c.getGroupEdge(g, end.getEnd(), x);
                    // make sure edge is from c
                    if (e.getContig(0) != c)
                        continue;

                    // add the "other" id to the edge
                    Contig c2 = e.getOtherEnd(end).getContig();
                    int otherId = c2.getOtherGroupId();
                    assert (otherId != Contig.NoGroup);
                    e.addGroup(id, otherId);

                }

            }

        }

        // finish edges too
        for (int i = 0; i < ep.size(); i++)
        {
            Edge e = ep.get(i);
            // Runs once per edge, after all group pairs have been added above.
            e.finishGroups();

        }

    }

    ///
    // readEdits()
    // Loads data from specified metadata file
    //
    public void readEdits(String filename) throws Exception
    {
        // Reads the whole file into editText, ending each line with "\n". A missing file returns
        // after the reset below, so editText is left empty.
        editText = "";
        BufferedReader stream = null;

        try
        {
            stream = new BufferedReader(new FileReader(filename));
        }
        catch (IOException e)
        {
            // return (rather than exception) because
            // this file may be non-existant, which is OK
            return;
        }

        try
        {
            editText = "";

            String line;
            while ((line = stream.readLine()) != null)
            {
                // Each line keeps a trailing break, e.g. lines a and b give "a\nb\n".
                editText += line + "\n";

            }

        }
        catch (IOException e)
        {
            throw new StringException("Error:  Unable to read file:  " + filename);
        }
        finally
        {
            if (stream != null)
                stream.close();

        }

    }

    //
    // readDiffs()
    // Loads data from specified diff file
    //
    public void readDiffs(String filename) throws Exception
    {
        BufferedReader stream = null;

        try
        {
            stream = new BufferedReader(new FileReader(filename));
        }
        catch (IOException e)
        {
            // return (rather than exception) because
            // this file may be non-existant, which is OK
            return;
        }

        try
        {

            String line;
            while ((line = stream.readLine()) != null)
            {
                if (line.startsWith("Reference Accno"))
                    // skip header line
                    continue;

                // The row layout is contig name, start, end, two tokens joined as "x/y" (e.g. A
                // and G give "A/G"), depth, then two counts.
                Scanner s = new Scanner(line);
                String contig = s.next();
                int startPos = s.nextInt();
                int endPos = s.nextInt();
                String diff = s.next() + "/" + s.next();
                int depth = s.nextInt();
                // freq is the two counts as a rounded percentage of depth: counts 3 and 2 with
                // depth 20 give round(500/20) = 25. Because the division is in float, a depth of 0
                // yields Integer.MAX_VALUE or 0 rather than an exception.
                int freq = Math.round((s.nextInt() + s.nextInt()) * 100.0F / depth);

                // For example, "contig00012" yields id 12, and the full name is stored alongside
                // it.
                int contigId = Integer.parseInt(contig.substring(6, contig.length()));
                dp.add(contig, contigId, startPos, endPos, diff, freq, depth);

            }

        }
        catch (IOException e)
        {
            throw new StringException("Error:  Unable to read file:  " + filename);
        }
        finally
        {
            if (stream != null)
                stream.close();

        }

    }

}
