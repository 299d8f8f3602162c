/*
 * Wraps a GraphModel for the scaffold display. It builds a ScaffoldContigProperty from the graph's
 * contig and scaffold properties, plus a ScaffoldSelectedProperty that listens on it.
 */
package com.melsato.assembly.graph.scaffold;

import com.melsato.assembly.graph.GraphModel;
import com.melsato.assembly.graph.Property;
import com.melsato.assembly.graph.PropertyListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 Central model for Scaffold Display
 */
public class ScaffoldModel implements PropertyListener {

  private static final Log LOG = LogFactory.getLog( ScaffoldModel.class );

  private GraphModel graph;

  private ScaffoldContigProperty scp;

  private ScaffoldSelectedProperty selected;

  public ScaffoldModel( GraphModel g ) {
    graph = g;
    scp = new ScaffoldContigProperty( g.getContigProperty(),
        g.getScaffoldProperty() );
    // The property gets this model through setLMX and also gains it as a listener, though this
    // model's propertyChanged only logs.
    scp.setLMX( this );
    scp.addListener( this );
    selected = new ScaffoldSelectedProperty( scp );
  }

  public void initialize() {
    // setContig acts only when the selection differs, so this clears the selection and notifies
    // only if a contig was selected. With no selection it does nothing.
    selected.setContig( null );
  }

  public GraphModel getGraphModel() {
    return graph;
  }

  public ScaffoldContigProperty getScaffoldContigProperty() {
    return scp;
  }

  public void setSelectedContig( ViewContig c ) {
    selected.setContig( c );
  }

  public ScaffoldSelectedProperty getSelectedProperty() {
    return selected;
  }

  public void propertyChanged( Property property ) {
    LOG.info( "do nothing - pc:" + property.getClass() );
  }
}
