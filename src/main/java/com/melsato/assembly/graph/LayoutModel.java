package com.melsato.assembly.graph;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Class that implements the layout of contigs
 */
public class LayoutModel implements PropertyListener {
    
    private final Log LOG = LogFactory.getLog(getClass());

    GraphModel graph;

    LayoutContigProperty lcp;
    LayoutEdgeProperty lep;
    VisibleLayoutContigProperty vlcp;
    VisibleLayoutEdgeProperty vlep;
    int vlcpChangeCnt;
    
    LayoutContig gapFivepContig;    // contigs used by gap filling algorithm
    LayoutContig gapThreepContig;   

    RelaxAlgorithm alg;         // the relax algorithm
    Vector<RelaxContig> relaxContigs;
    Vector<RelaxEdge> relaxEdges;
    
    boolean algCleanFlag;       // flag goes to false when a property change to layout indicates cache was cleared
    boolean algContigChangeFlag;  // flag to indicate a contig has changed
    int algAdjustSize;          // non-zero means currently waiting to change size of relax area

    boolean userAnimateFlag;    // true if to keep counting animate rounds forever
    boolean isRelaxing;         // true if there is a relax round in progress
    boolean relaxOnHold;        // true if there is a relax round requested but on hold
    int animateRounds;          // count of number of desired relax rounds from callers
    int animateSmallChangeRounds; // number of small change rounds detected

    LongLenProperty longLen;
    SelectedProperty selected;
    
    public LayoutModel ( GraphModel g ) {
        graph = g;
        
        graph.getContigProperty().addListener( this );
        graph.getEdgeProperty().addListener( this );
        
        lcp = new LayoutContigProperty( graph.getContigProperty() );
        lcp.addListener( this );
        
        lep = new LayoutEdgeProperty( graph.getEdgeProperty(), lcp );
        
        vlcp = new VisibleLayoutContigProperty( lcp );
        vlcp.addListener( this );
        // Snapshot so startRelaxRound can tell whether the visible set changed since the lists
        // were built.
        vlcpChangeCnt = vlcp.getChangeCnt();
        
        vlep = new VisibleLayoutEdgeProperty( lep, vlcp );
        vlep.addListener( this );
        
        longLen = new LongLenProperty();

        selected = new SelectedProperty( lcp ); 
        
        gapFivepContig = null;
        gapThreepContig = null;
        
        userAnimateFlag = true;
        isRelaxing = false;
        // Relaxing starts on hold and is first released by a change to the visible contigs.
        relaxOnHold = true;
        animateRounds = 0;
        animateSmallChangeRounds = 0;

        relaxContigs = new Vector<RelaxContig>();
        relaxEdges = new Vector<RelaxEdge>();
        alg = new RelaxAlgorithm( this, relaxContigs, relaxEdges );
        
        algCleanFlag = false;       // contigs not always ready
        algContigChangeFlag = false;  // no change to contigs
        algAdjustSize = 0;          // no adjustment to size of relax area
    }
    
    public void initialize () {     // reset or delayed initialization
        // The default long-contig threshold is 2000.
        longLen.setLength( 2000 );
        selected.setContig( null );
        unsetGapContigs();
    }
    
    public GraphModel getGraphModel () {
        return graph;
        }
    
    public LayoutContigProperty getLayoutContigProperty () {
        return lcp;
        }
    
    public LayoutEdgeProperty getLayoutEdgeProperty () {
        return lep;
    }
    
    public VisibleLayoutContigProperty getVisibleLayoutContigProperty () {
        return vlcp;
        }
    
    public VisibleLayoutEdgeProperty getVisibleLayoutEdgeProperty () {
        return vlep;
    }
    
    public void hideAll () {
        hideAll( true );            // by default update all listeners
    }

    public void hideAll ( boolean updateFlag ) {
        
        unsetGapContigs();          // this is a reset - so unset any gap contigs
        if ( updateFlag ) {
            // Updates open lcp first and then vlcp, and close in the reverse order.
            lcp.startGroupUpdate();
            vlcp.startResetDelay();
        }
        
        for ( int i = 0; i < lcp.size(); ++i )
            lcp.get( i ).setVisible( false ); 

        if ( updateFlag ) {
            vlcp.endResetDelay(); // this may trigger first reset to vlcp listeners
            lcp.finishGroupUpdate();
        }
    }

    public void resetToLongContigs () {
        lcp.startGroupUpdate();
        vlcp.startResetDelay();
        
        hideAll ( false );              // dont trigger updates yet
        
        int thresh = longLen.getLength();
        // The threshold is inclusive: a contig exactly as long as the threshold stays visible.
        for ( int i = 0; i < lcp.size(); ++i )
            if ( lcp.get( i ).getContig().getLength() >= thresh )
                lcp.get( i ).setVisible( true );

        expand ( true, false );                    // dont trigger listener updates yet
        vlcp.endResetDelay();
        lcp.finishGroupUpdate();
    }
    
    public void resetToSelectedContig () {
        // The selection is read before hideAll, so it is kept through the reset.
        LayoutContig c = selected.getContig();
        if ( c != null ) {
        
            // leave lcp and vlcp listeners not updated until finished
            lcp.startGroupUpdate();
            vlcp.startResetDelay();
            
            hideAll ( false );              // turn off all contigs, dont trigger updates yet
            c.setVisible( true );           // turn selected contig on
            selected.setContig( c );        // this might trigger an update, or it might do nothing

            expand ( true, false );                // turn on all contigs associated with
                                // this one, dont trigger updates yet
            vlcp.endResetDelay();
            lcp.finishGroupUpdate();
        }
    }
    
    public void resetToId ( int id ) {
        Vector<LayoutContig> ctgs = lcp.findById( id );
        
        lcp.startGroupUpdate();
        vlcp.startResetDelay();
        
        hideAll ( false );                       // turn off all contigs, dont trigger updates yet
        for ( LayoutContig c : ctgs )
            c.setVisible( true );
        
        // check if there is now a selected contig
        if ( ctgs.size() == 1 )
            selected.setContig( ctgs.get( 0 ) );

        expand ( true, false );                // turn on all contigs associated with
                                // reset list, dont trigger updates 
        vlcp.endResetDelay();
        lcp.finishGroupUpdate();
    }
    
    public void resetToContig ( LayoutContig c ) {
        // Resetting to the already selected contig does nothing.
        if ( c != selected.getContig() ) {
            selected.setContig( c );
            resetToSelectedContig(); 
            }
    }

    public void resetToEdgeIndex ( int index ) {
        Vector<LayoutEdge> edges = lep.findByIndex( index );
        
        lcp.startGroupUpdate();
        vlcp.startResetDelay();
        
        hideAll ( false );      // turn off all contigs, dont trigger updates yet
        for ( LayoutEdge edge : edges) {
            edge.getContig ( 0 ).setVisible( true );
            edge.getContig ( 1 ).setVisible( true );
        }
        
        expand ( true, false );      // turn on all contigs associated with
                            // reset list, dont yet trigger updates 
        
        vlcp.endResetDelay();
        lcp.finishGroupUpdate ();
    }
    
    public void resetToGap ( int prevId, String prevDir, int nextId, String nextDir ) {
        // -1 marks a missing neighbour, and no reset is done.
        if ( prevId == -1 || nextId == -1 )
            return;                 // don't do anything for invalid id
        
        lcp.startGroupUpdate();
        vlcp.startResetDelay();
        
        hideAll ( false );              // turn off all contigs, dont trigger updates yet
        makeGapVisible( prevId, prevDir, nextId, nextDir, false );  // make gap filling contigs visible
        
        vlcp.endResetDelay();
        lcp.finishGroupUpdate();
    }
    
    public void makeGapVisible ( int prevId, String prevDir, int nextId, String nextDir ) {
        makeGapVisible ( prevId, prevDir, nextId, nextDir, true );
    }
        
    public void makeGapVisible ( int prevId, String prevDir, int nextId, String nextDir, 
            boolean doUpdateFlag ) {
        if ( prevId == -1 || nextId == -1 )
            return;                 // don't do anything for invalid id
        
        if ( doUpdateFlag ) {         // do we want to update listeners now
            lcp.startGroupUpdate();
            vlcp.startResetDelay();
        }
        
        Vector<Integer> ids = new Vector<Integer> ();
        ids.add( prevId );
        ids.add( nextId );
        
        Contig fivepContig = graph.getContigProperty().findById( prevId );
        // A "+" prev contig takes flow index 1 and a "+" next contig takes flow index 0. Any other
        // direction string is handled as "-" and swaps these.
        Vector<Integer> flowIds = fivepContig.getSeqFlowIds( prevDir.equals( "+" ) ? 1 : 0 );
        for ( Integer id : flowIds )
            ids.add( id );
        
        Contig threepContig = graph.getContigProperty().findById( nextId );
        flowIds = threepContig.getSeqFlowIds( nextDir.equals( "+" ) ? 0 : 1 );
        for ( Integer id : flowIds )
            ids.add( id );

        LayoutContig c1 = null;
        LayoutContig c2 = null;        

        // set up list of all layout contigs to make visible
        Vector<LayoutContig> ctgs = lcp.findByIds( ids );
        for ( LayoutContig c : ctgs ) {
            c.setVisible( true );
            if ( c.getContig() == fivepContig )
                c1 = c;
            if ( c.getContig() == threepContig )
                c2 = c;
        }
        
        // keep track of contigs to emphasize gap
        if ( c1 != null && c2 != null )
            setGapContigs( c1, c2 );
        else
            unsetGapContigs();
        
        if ( doUpdateFlag ) {
            vlcp.endResetDelay();
            lcp.finishGroupUpdate();
        }
    }
    
    private void setGapContigs ( LayoutContig c1, LayoutContig c2 ) {
        c1.setCircled( true );
        c2.setCircled( true );
        gapFivepContig = c1;
        gapThreepContig = c2;
    }
    
    private void unsetGapContigs () {
        if ( gapFivepContig != null )
            gapFivepContig.setCircled( false );
        gapFivepContig = null;
        if ( gapThreepContig != null )
            gapThreepContig.setCircled( false );
        gapThreepContig = null;
    }
    
    public void expand ( boolean expandAllVisible ) { // expand all or partial aka long
        expand ( expandAllVisible, true );          // update both listeners when done
        }
    
    private void expand ( boolean expandAllVisible, boolean doUpdate ) {    // expand all or partial aka long
        int thresh = longLen.getLength();       // only used when partial expand
        
        // read through all of edges in layout graph - turn on contigs that are connected
        //  to currently turned on contigs
        Vector<Integer> v = new Vector<Integer> ();
        for ( int i = 0; i < lep.size(); ++i ) {
            LayoutContig c1 = lep.get( i ).getContig( 0 );
            LayoutContig c2 = lep.get( i ).getContig( 1 );
            // Edges touching the circled gap contigs are skipped so the gap view is not widened.
            if ( c1 == gapFivepContig || c1 == gapThreepContig 
                    || c2 == gapFivepContig || c2 == gapThreepContig )
                continue;       // skip contigs involved in gap filling
            if ( c1.isVisible() && !c2.isVisible() ) {
                // In a partial expand, only short visible contigs pull in their neighbours. With a
                // threshold of 2000, a visible contig of length 1500 adds its neighbour and one of
                // 2500 does not.
                if ( expandAllVisible || c1.getContig().getLength() < thresh )
                    v.add( new Integer ( c2.getIndex() ) );
            }
            else if ( !c1.isVisible() && c2.isVisible() ) {
                if ( expandAllVisible || c2.getContig().getLength() < thresh )
                    v.add( new Integer ( c1.getIndex() ) );
            }
        }   // end of loop through edges
        
        // When nothing is added, no group update is opened and listeners are not notified.
        if ( v.size() > 0 ) {
            if ( doUpdate ) {
                lcp.startGroupUpdate();
                vlcp.startResetDelay();            
            }
                        
            for ( Integer i : v )
                lcp.get( i.intValue() ).setVisible( true );
            
            if ( doUpdate ) {
                vlcp.endResetDelay();
                lcp.finishGroupUpdate();
            }
        }
    }
    
    public void expandSelectedContig () {
        // Unlike expand, this shows every neighbour of the selection, whatever its length or gap
        // marking.
        LayoutContig c = selected.getContig();
        if ( c == null )
            return;
            
        // turn on lcp and vlcp listener groups
        lcp.startGroupUpdate();
        vlcp.startResetDelay();
        
        // read through all of edges in layout graph - turn on contigs that are connected
        //  to the selected contig
        for ( int i = 0; i < lep.size(); ++i ) {
            LayoutContig c1 = lep.get( i ).getContig( 0 );
            LayoutContig c2 = lep.get( i ).getContig( 1 );
            if ( c1 == c ) {
                if ( !c2.isVisible() )
                    c2.setVisible ( true );
            }   
            else if ( c2 == c ) {
                if (!c1.isVisible() )
                    c1.setVisible ( true );
            }
        }
        
        // turn off lcp and vlcp listener groups
        vlcp.endResetDelay();
        lcp.finishGroupUpdate();
    }
    
    public void setLongLength ( int len ) {
        longLen.setLength( len );
        }

    public LongLenProperty getLongLenProperty () {
        return longLen;
        }
    
    public void animate ( int numRounds ) {
        // -1 means run until the layout settles, as decided in finishRelaxRound.
        if ( numRounds == -1 ) {   // animate forever
            userAnimateFlag = true;
            animateRounds = 0;
            relaxOnHold = false;    // next relax attempt will happen immediately
            animateSmallChangeRounds = 0;   // animate will be forever
        }
        else {
            userAnimateFlag = false;
            animateRounds = numRounds;
            // A positive count leaves relaxOnHold as it is, so those rounds run only once the hold
            // is cleared. Zero stops rounds by holding.
            if ( numRounds == 0 )   // this means turn off animation
                relaxOnHold = true;
        }
        
        if ( canRelax() ) SwingUtilities.invokeLater( new Runnable () {
            public void run () {
                startRelaxRound();
                }
            } );   
        }
    
    public boolean isAnimated () {
        return userAnimateFlag;
        }

    public void adjustSize ( int increment ) {
        algAdjustSize += increment;
        }
    
    public boolean canRelax () {    // relax is not in progress and desired
        // True only when no round is running, relaxing is not held, and rounds are wanted, either
        // forever or by a positive count.
        return !isRelaxing && !relaxOnHold && ( userAnimateFlag || animateRounds > 0 );
        }
    
    public void startRelaxRound () {
        if ( isRelaxing ) return;   // nothing to do - relax already in progress
        
        int visibleCnt = 0;
        try {
            // Size changes build up between rounds and are applied in one call. For example, +2
            // then -1 gives adjustSize(1).
            if ( algAdjustSize != 0 ) {
                alg.adjustSize( algAdjustSize );
                algAdjustSize = 0;
            }

            // rebuild the relax lists when the visible contigs or edges have changed
            if ( algContigChangeFlag || vlcp.getChangeCnt() != vlcpChangeCnt || relaxContigs.size() != vlcp.size() 
                    || relaxEdges.size() != vlep.size() ) {
                vlcpChangeCnt = vlcp.getChangeCnt();
                relaxContigs.clear();
                relaxEdges.clear();
                Map<LayoutContig,Integer> ctgMap = new HashMap<LayoutContig,Integer>();

                for ( int i = 0; i < vlcp.size(); ++i ) {
                    RelaxContig rc = new RelaxContig();
                    rc.idx = i;
                    rc.c = vlcp.get( i );
                    relaxContigs.add( rc );
                    ctgMap.put( vlcp.get( i ), i );
                }

                for ( int i = 0; i < vlep.size(); ++i ) {
                    RelaxEdge re = new RelaxEdge ();
                    // Edges index into relaxContigs by position in vlcp, so relaxContigs.get(i)
                    // and vlcp.get(i) must stay aligned. An edge whose contig is not in vlcp makes
                    // get return null, and the unboxing throws into the catch below, which retries
                    // the round.
                    re.c1 = ctgMap.get( vlep.get( i ).getContig( 0 ) ).intValue();
                    re.c2 = ctgMap.get( vlep.get( i ).getContig( 1 ) ).intValue();
                    relaxEdges.add ( re );
                }

                algContigChangeFlag = false;
                algCleanFlag = false;
            }

            // The lists are rebuilt even when no relax is wanted, so they match vlcp whenever a
            // round does start.
            if ( canRelax() ) {
                // safety check that should not get triggered
                if (relaxContigs.size() != vlcp.size() || relaxEdges.size() != vlep.size() ) {
                    LOG.error( "Relaxcontig size " + relaxContigs.size() + "   vlcp size " + vlcp.size() );
                    LOG.error( "Relaxedge size " + relaxEdges.size() + "   vlep size " + vlep.size() );
                }

                // Update the relaxContigs and relaxEdges list according to the contig visible property 
                for ( int i = 0; i < relaxContigs.size(); ++i ) {
                    relaxContigs.get( i ).x = vlcp.get( i ).getX();
                    relaxContigs.get( i ).y = vlcp.get( i ).getY();
                    relaxContigs.get( i ).visible = vlcp.get( i ).isVisible();
                    if ( vlcp.get( i ).isVisible() ) ++visibleCnt;
                }

                // only the first visible edge between a pair of distinct contigs is relaxed
                Set<String> set = new HashSet<String>();
                for ( int i = 0; i < relaxEdges.size(); ++i ) {
                    relaxEdges.get( i ).visible = false;
                    int c1 = relaxEdges.get( i ).c1;
                    int c2 = relaxEdges.get( i ).c2;

                    if ( c1 == c2 || !vlep.get( i ).isVisible() )
                        continue;


                    // The key ignores edge direction, so 7-3 and 3-7 both give "3:7" and only the
                    // first is relaxed. Self-loops were skipped above.
                    String s = "" + Math.min( c1, c2 ) + ":" + Math.max( c1, c2 );
                    if ( set.add( s ) )
                        relaxEdges.get( i ).visible = true;
                }
            }
        } catch ( Exception e ) {
            // On any failure, wait 10 ms and requeue the round on the event thread. This returns
            // without setting isRelaxing, so a later call can still start a round.
            try {
                Thread.sleep( 10 );
                } 
            catch ( Exception e2 ) {}

            SwingUtilities.invokeLater ( new Runnable () {
                public void run () {
                    startRelaxRound ();
                    }
                } );
            return;
            }
        
        if ( canRelax() ) {
            if ( visibleCnt > 0 ) {
                // A property change during the relax clears this flag, and finishRelaxRound then
                // discards the computed positions instead of applying them to a changed layout.
                algCleanFlag = true;    // set this first to avoid thread race issues
                isRelaxing = true;
                alg.startRelax();
            }
            else {  // there are no visible contigs to animate
                // Nothing to animate, so hold until a visible-contig change releases it.
                algCleanFlag = true;
                relaxOnHold = true;
            }
        }        
    }
    
    public void finishRelaxRound() { // callback from relax algorithm after it's done
        // Only a clean round applies newX/newY. A dirty round still clears isRelaxing below and
        // may schedule a fresh round.
        if ( algCleanFlag ) {
            // Position updates are batched so vlcp listeners are notified once for the whole
            // round.
            vlcp.startGroupUpdate();
            boolean diffFlag = false;
            int maxDiff = 0;
            for ( int i = 0; i < vlcp.size(); ++i ) {
                if ( !vlcp.get( i ).isVisible() ) continue;
                if ( relaxContigs.get( i ).x == relaxContigs.get( i ).newX 
                        && relaxContigs.get( i ).y == relaxContigs.get( i ).newY )
                        continue;
                diffFlag = true;
                int d = Math.abs( relaxContigs.get( i ).x - relaxContigs.get( i ).newX );
                if ( d > maxDiff ) maxDiff = d;
                d = Math.abs( relaxContigs.get( i ).y - relaxContigs.get( i ).newY );
                if ( d > maxDiff ) maxDiff = d;
                vlcp.get( i ).setX( relaxContigs.get( i ).newX );
                vlcp.get( i ).setY( relaxContigs.get( i ).newY );
            }
            vlcp.finishGroupUpdate();
            
            // maxDiff is the largest single-axis move in pixels and stays 0 when nothing moved. A
            // move of at most 2 in both x and y counts as small.
            if ( maxDiff < 3 )
                ++animateSmallChangeRounds;
                else
                animateSmallChangeRounds = 0;
            // Forever animation stops when nothing moved or after more than 10 small rounds in a
            // row. For example, 11 consecutive rounds moving at most 2 pixels put relax on hold.
            if ( userAnimateFlag && ( !diffFlag || animateSmallChangeRounds > 10 ) )
                relaxOnHold = true;
            // Counted rounds are used up only by clean rounds.
            if ( animateRounds > 0 )
                --animateRounds;
        }
        
        isRelaxing = false;
        if ( canRelax() ) SwingUtilities.invokeLater ( new Runnable () {
            public void run () {
                startRelaxRound ();
                }
            } );
    }
    
    public void setSelectedContig ( LayoutContig c ) {
        selected.setContig( c );
        }

    public void setSelectedToId( int id ) {
        Vector<LayoutContig> ctgs = lcp.findById( id );
        // Unlike resetToId, this adds to the visible contigs without hiding any.
        for ( LayoutContig c : ctgs )
            if ( !c.isVisible() )
                c.setVisible( true );
        
        // check if there is now a selected contig
        if ( ctgs.size() == 1 )
            selected.setContig( ctgs.get( 0 ) );
    }
    
    public void setToEdgeIndex( int index ) {
        Vector<LayoutEdge> edges = lep.findByIndex( index );
        for ( LayoutEdge edge : edges ) {
            if ( !edge.getContig ( 0 ).isVisible() )
                edge.getContig ( 0 ).setVisible( true );
            if ( !edge.getContig ( 1 ).isVisible() )
                edge.getContig ( 1 ).setVisible( true );           
        }
    }
        
    public SelectedProperty getSelectedProperty () {
        return selected;
        }
    
    public void flipSelectedContig () {
        LayoutContig c = selected.getContig();
        if ( c != null )
            c.flipFlipped();
        }
    
    public void hideSelectedContig () {
        LayoutContig c = selected.getContig();
        if ( c != null )
            c.setVisible( false );
    }

    public void propertyChanged( Property p ) {
        // listened properties:  ContigProperty, EdgeProperty, LayoutContigProperty,
        //  VisibleLayoutContigProperty, VisibleLayoutEdgeProperty
        
        // if the layout properties change, the algorithm can no longer
        //  assume the layout model has been updated
        if ( p instanceof ContigProperty || p instanceof EdgeProperty || p instanceof LayoutContigProperty) {
            // Any change to contigs, edges or layout contigs marks the running round's results as
            // stale.
            algCleanFlag = false;
            // New contigs replace the layout contigs (this model hears of them first): hide the old
            // ones, so the visible sets keep no contigs or edges of the old graph.
            if ( p instanceof ContigProperty )
                hideAll();
        }
        
        // a change to the visible layout contigs invalidates the relax results
        //  and may signal another relax round
        else if ( p instanceof VisibleLayoutContigProperty ) {
            algCleanFlag = false;
            // Syncing the counter here means startRelaxRound's own counter check sees no change
            // for updates reported through this listener.
            if ( vlcp.getChangeCnt() != vlcpChangeCnt ) {
                algContigChangeFlag = true;
                vlcpChangeCnt = vlcp.getChangeCnt();
            }
            // A visible-contig change releases the hold, so a layout left idle or with no visible
            // contigs starts relaxing again.
            if ( relaxOnHold ) {
                relaxOnHold = false;
                SwingUtilities.invokeLater( new Runnable () {
                    public void run () {
                        startRelaxRound();
                        }
                    } );
            }
        }
        
        // other property changes are ignored
    }
}
