/*
 * Connects a LayoutModel to a LayoutView. Each constructor builds the view first and then
 * initializes the model. The other methods forward user commands to the model unchanged.
 */
package com.melsato.assembly.graph;

import com.melsato.assembly.model.Project;
import com.melsato.assembly.model.ProjectPresentationModel;

import java.awt.Container;

public class LayoutController
{
	LayoutModel model;
	LayoutView view;

	/**
	 * Builds a standalone view. It then applies the increment to the model after initialize, so
	 * the contigs created during initialization are resized.
	 */
	public LayoutController(LayoutModel model, int increment)
	{
		this.model = model;
		view = new LayoutView(this, model);
		view.createView(increment);
		model.initialize();
		model.adjustSize(increment); // Use the initial increment to make things visible
	}

	/**
	 * Embeds the view in the given container. Unlike the standalone constructor, it does not call
	 * model.adjustSize, and the increment goes only to createContents.
	 */
	public LayoutController(LayoutModel model, int increment, Container container, Project p)
	{
		this.model = model;
		view = new LayoutView(this, model, p);
		view.createContents(container, increment);
		model.initialize();
	}
	
	public LayoutController(LayoutModel model, int increment, Container container, ProjectPresentationModel ppm)
	{
		this.model = model;
		view = new LayoutView(this, model, ppm);
		view.createContents(container, increment);
		model.initialize();
	}

	/**
	 * The flag passed to expand is false for short expansion and true for expanding everything.
	 */
	public void expandShort() { model.expand(false); }
	public void expandAll() { model.expand(true); }
	public void startAnimation() { model.animate(-1); }
	public void stopAnimation() { model.animate(0); }
	public void bounceAnimation() { model.animate(100); }

	public void setSelectedToId(int id) { model.setSelectedToId(id); }
	public void resetToLongContigs() { model.resetToLongContigs(); }
	public void resetToSelectedContig() { model.resetToSelectedContig(); }
	public void resetToContig(LayoutContig c) { model.resetToContig(c); }
	public void resetToId(int id) { model.resetToId(id); }
	public void setToEdgeIndex(int index) { model.setToEdgeIndex(index); }
	public void resetToEdgeIndex(int index) { model.resetToEdgeIndex(index); }

	public void expandSelectedContig() { model.expandSelectedContig(); }
	public void flipSelectedContig() { model.flipSelectedContig(); }
	public void hideSelectedContig() { model.hideSelectedContig(); }
	public void setLongLength(int len) { model.setLongLength(len); }
	public void hideAll() { model.hideAll(); }

	public LayoutView getLayoutView() { return view; }
	
	/**
	 * The gap is given by the ids and direction strings of the contigs on either side, passed
	 * through as is.
	 */
	public void makeGapVisible(int prevId, String prevDir, int nextId, String nextDir)
	{
		model.makeGapVisible(prevId, prevDir, nextId, nextDir);
	}
	
	public void resetToGap(int prevId, String prevDir, int nextId, String nextDir)
	{
		model.resetToGap(prevId, prevDir, nextId, nextDir);
	}
}
