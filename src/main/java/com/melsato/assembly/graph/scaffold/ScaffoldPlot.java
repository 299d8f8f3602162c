/*
 * Draws the chosen scaffold as a bar chart with one bar per section, colored by whether the
 * section is a gap. Section depth is overlaid as a red stick trace on an integer right axis
 * labeled Depth. Until a scaffold is chosen, initPlot shows 20 placeholder bars.
 * setSelectedScaffold wraps the scaffold, rebuilds the bars and the trace through convertData, and
 * repaints.
 */
package com.melsato.assembly.graph.scaffold;

import com.melsato.analysis.plot.DataTrace;
import com.melsato.analysis.plot.HistoClumpPlot;
import com.melsato.analysis.plot.HistoData;
import com.melsato.analysis.plot.HistoDatable;
import com.melsato.analysis.plot.HistoRec;
import com.melsato.analysis.plot.OverlayPlot;
import com.melsato.analysis.plot.OverlayStickPlot;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A ScaffoldPlot holds all of the drawing logic for this Panel.
 */

public class ScaffoldPlot extends HistoClumpPlot {

  // resources
  private static final Resources RESOURCES = ResourceFactory
          .get( ScaffoldPlot.class );

  private final Log log = LogFactory.getLog( getClass() );

  TestScaffold _testScaffold = null;

  /**
   * Static, so every instance overwrites the same three labels, and getMyNLines reports their
   * count.
   */
  public static String[] mouseLabels;

  /**
   * Field initializers run after the superclass constructor returns, so overlay is set by the time
   * the constructor body uses it.
   */
  OverlayPlot overlay = new OverlayStickPlot( this );

  public ScaffoldPlot() {

    super( null, null, null, null );

    setOverlayPlot( overlay, true );
    overlay.getRightAxis().setIntAxis( true );

    overlay.setRightAxisLabel( "Depth" );
    mouseLabels = new String[3];
    mouseLabels[0] = "name";
    mouseLabels[1] = "len";
    mouseLabels[2] = "xx";
    setMouseLabels( mouseLabels );
    addMouseListeners();

    initPlot(); // blank
  }

  public void initPlot() {
    int xnum = 20;
    float[] xValues = new float[xnum];
    String[] columnLabels = new String[xnum];
    for ( int i = 0; i < xnum; i++ ) {
      // Every placeholder bar has height 10, and the bars are labeled c:1 through c:20.
      xValues[i] = 10;
      columnLabels[i] = "c:" + ( i + 1 );
    }
    setYAxisLabel( "Length" );
    setCategories( xValues, columnLabels );
  }

  public void setSelectedScaffold( Scaffold scaffold ) {
    _testScaffold = new TestScaffold( scaffold );
    convertData();
    repaint();
  }
  
  private void convertData() {
    Scaffold s = _testScaffold.getScaffold();
    // With no scaffold, the earlier plot data stays in place.
    if ( s == null ) {
      return;
    }
    int sectionCount = s.getSectionCount();
    float[] xValues = new float[sectionCount];
    String[] columnLabels = new String[sectionCount];
    
    List<HistoDatable> clumps = new ArrayList<HistoDatable>(xValues.length);
        
    float[] depth = new float[sectionCount];

    for ( int i = 0; i < sectionCount; i++ ) {
      String name = s.getSection( i );
      int sectionLength = s.getSectionLength( i );
      // Bars sit at x equal to the section index, and the depth trace uses the same x values, so
      // bar i and depth point i line up.
      xValues[i] = i;
      columnLabels[i] = name;
      HistoData histoData = new HistoData( null, 1.0f );
      Color color = Color.green;
      // Sections whose names start with gap are drawn blue and all others green. Bar height is the
      // section length.
      if ( name.startsWith( "gap" ) ) {
	color = Color.blue;
      }
      float yValue = (float) sectionLength;
      HistoRec bar = new HistoRec( xValues[i], yValue, color );
      histoData.addBar( bar );
      depth[i] = s.getSectionDepth( i );
      clumps.add( histoData );
    }
    
    setClumps( clumps );

    // depth overlay trace
    Color depthColor = Color.red;
    Vector<DataTrace> traces = new Vector<DataTrace>( 1 );
    // One trace, with one depth value per section, drawn in red.
    DataTrace dt = new DataTrace( depthColor, "depth", xValues, depth );
    traces.add( dt );

    if ( overlay != null && overlay instanceof OverlayStickPlot ) {
      ( (OverlayStickPlot) overlay ).setData( traces );
    }

    setYAxisLabel( "Length" );
    setCategories( xValues, columnLabels );
  }

  public int getMyNLines() {
    return mouseLabels.length;
  }

  // convert mouse location to string
  public String p2s( int nline, int px, int py ) {
    int w = getWidth();
    // Uses integer division by the panel width, so a px of 150 in a 400-pixel-wide panel gives
    // xi:0. nline and py are not read.
    int xi = px / w;
    String st = "xi:" + xi;
    log.info( "SP str:" + st );
    return st;
  }
}
