/*
 * Tracks one selected ViewContig and reports changes through doUpdate. Besides listening on the
 * ScaffoldContigProperty, it listens on the selected contig itself. It drops the selection when
 * that contig reports a change while it is no longer visible.
 */
package com.melsato.assembly.graph.scaffold;

import com.melsato.assembly.graph.Property;
import com.melsato.assembly.graph.PropertyListener;

/**
 Property tracks the current selected contig
 */
public class ScaffoldSelectedProperty extends Property
    implements PropertyListener {

  private ViewContig selectedContig = null;

  public ScaffoldSelectedProperty( ScaffoldContigProperty p ) {
    p.addListener( this );
  }

  public void propertyChanged( Property p ) {
    // Only a change reported by the selected contig itself can clear the selection. Any other
    // source is ignored.
    if ( selectedContig != null && p instanceof ViewContig ) {
      ViewContig contig = (ViewContig) p;
      if ( contig == selectedContig && !contig.isVisible() ) {
        // no longer selected
        setContig( null );
        return;
      }
    }
  }

  public boolean hasSelection() {
    return selectedContig != null;
  }

  public ViewContig getContig() {
    return selectedContig;
  }

  public void setContig( ViewContig c ) {
    setContig( c, true );
  }

  public void setContig( ViewContig contig, boolean updateFlag ) {
    // Contigs are compared by reference, so setting the same contig again neither moves the
    // listener nor calls doUpdate. The listener moves from the old contig to the new one, so only
    // the selected contig reports here.
    if ( selectedContig != contig ) {
      if ( selectedContig != null ) {
        selectedContig.removeListener( this );
      }
      selectedContig = contig;
      if ( selectedContig != null ) {
        selectedContig.addListener( this );
      }
      if ( updateFlag ) {
        doUpdate();
      }
    }
  }

}
