/*
 * Holds the view state of one contig and calls doUpdate only when a value actually changes.
 * Position has two write paths: the plain setters are ignored while dragging, and the drag setters
 * act only while dragging. Callers therefore bracket a drag with setDragging(true) and
 * setDragging(false). setDragging itself triggers no update.
 */
package com.melsato.assembly.graph.scaffold;

import com.melsato.assembly.graph.Contig;
import com.melsato.assembly.graph.Property;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

  /**
   * Encapsulates the location, visibility and orientation of a
   * Contig in an associated view-like object.  
   */
  public class ViewContig extends Property
    {

	//-----------DEBUG--------------
	private static final Log LOG = LogFactory.getLog(ViewContig.class);
	
	//-----------DATA---------------
	
	private Contig contig;

	private int x;  // rect start
	private int y; 
	
	private boolean visible;
	private boolean dragging;
	private boolean flipped;
	
	//-----------CONSTRUCTORS-------

	public ViewContig(Contig c)
	  {
		contig = c;
	  }

	//-----------PUBLIC METHODS-----
	
	public Contig getContig()
	  {
		return contig;
	  }

	
	public int getX()
	  {
		return x;
	  }

	public void setX(int val)
	  {
		setX(val, true);
	  }

	/**
	 * Passing false for updateFlag stores the new value without calling doUpdate.
	 */
	public void setX(int val, boolean updateFlag)
	  {
		if (dragging) return;
		
		if (x == val) return;

		x = val;
		
		if (updateFlag)
		  {
		    doUpdate();
		  }
	  }

	/**
	 * Example: while dragging, setDragX(12) stores 30 and setDragX(45) stores 45; when not
	 * dragging, both calls are ignored.
	 */
	public void setDragX(int val)
	  {
		// dragged position is clamped to a minimum of 30
		int trueVal = Math.max(val, 30);
		  
		if (!dragging) return;
		
		if (x == trueVal) return;

		x = trueVal;
		
		doUpdate();
	  }

	
	
	public int getY()
	  {
		return y;
	  }

	public void setY(int val)
	  {
		setY(val, true);
	  }

	public void setY(int val, boolean updateFlag)
	  {
      	if (dragging) return;
		
		if (y == val) return;

		y = val;
		
		if (updateFlag)
		  {
		    doUpdate();
		  }
		

	  }

	public void setDragY(int val)
	  {
		// dragged position is clamped to a minimum of 30
		int trueVal = Math.max(val, 30);
          
		if (!dragging) return;
		
		if (y == trueVal) return;

		y = trueVal;
		
		doUpdate();
		

	  }

	
	public boolean isVisible()
	  {
		return visible;
	  }

	public void setVisible(boolean val)
	  {
		if (val == visible) return;

		visible = val;
		
		doUpdate();
	  }

	
	
	public boolean isDragging()
	  {
		return dragging;
	  }

	public void setDragging(boolean val)
	  {
		dragging = val;
	  }

	
	public boolean isFlipped()
	  {
		return flipped;
	  }

	public void flipFlipped()
	  {
		flipFlipped(true);
	  }

	/**
	 * A hidden contig keeps its orientation, because the call returns before toggling.
	 */
	public void flipFlipped(boolean updateFlag)
	  {
		if (!visible) return;
		
		// toggle flipped flag when visible
		flipped = !flipped;
		
		if (updateFlag)
		  {
		    doUpdate();
		  }
	  }

	
	/**
	 * Shows the wrapped contig's name, so it needs a non-null contig.
	 */
	@Override
	public String toString()
	  {
		return contig.getName();
	  }
	
  } // __ViewContig__
