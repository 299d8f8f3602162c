/*
 * Builds the scaffold view for a model, lays it out in the given container, and then initializes
 * the model.
 */
package com.melsato.assembly.graph.scaffold;

import com.melsato.assembly.model.ProjectPresentationModel;

import java.awt.Container;

/**
 Central controller for Scaffold Display
 */
public class ScaffoldController {

  ScaffoldModel model;

  ScaffoldView view;

  public ScaffoldController( ScaffoldModel model, int increment,
      Container container, ProjectPresentationModel ppm ) {
    this.model = model;
    view = new ScaffoldView( model, ppm );
    // The view is filled into the container before the model resets its selection.
    view.createContents( container, increment );
    model.initialize();
  }

  public ScaffoldView getView() {
    return view;
  }
}
