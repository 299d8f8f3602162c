/*
 * Keeps a scaffold together with its on-screen rectangle and converts between positions and
 * section indices, where sections are contigs or gaps laid end to end from the rectangle's left
 * edge. Each section's scaled width is rounded on its own. Lookups return -1 when there is no
 * scaffold or the position lies past the last section.
 */
package com.melsato.assembly.graph.scaffold;

import com.melsato.assembly.graph.Property;

import java.awt.Rectangle;

public class TestScaffold extends Property
  {

	//-----------DATA---------------
	Scaffold _scaffold;
	Rectangle _rect;
	
	//-----------CONSTRUCTORS-------
	public TestScaffold(Scaffold s)
	  {
		_scaffold = s;
		_rect = new Rectangle(0,0,0,0);
	  }
	
	//-----------PUBLIC METHODS-----
	public int getContigOrGapIndex(int px, int py, double scale)
	  {
		int ci = -1;
		
		if (_scaffold == null) 
		  {
			return ci;
		  }
		
		int sx = _rect.x;
		
		for (int i = 0; i < _scaffold.getSectionCount(); i++)
		  {
			int slen = _scaffold.getSectionLength(i);
			int width = (int) Math.round(slen * scale); 
			
			sx += width;

			if (px < sx)
			  {
			    return i;
			  }

		  }
		

		return ci;
	  }	
	
	/**
	 * Uses the same walk with no scale and no rectangle offset, so dx is a distance in
	 * section-length units from the scaffold start: with lengths 100 and 50, dx 120 returns 1.
	 */
	public int getContigOrGapIndex(int dx)
	  {
		int ci = -1;
		
		if (_scaffold == null) 
		  {
			return ci;
		  }
		
		int sx = 0;
		
		for (int i = 0; i < _scaffold.getSectionCount(); i++)
		  {
			int slen = _scaffold.getSectionLength(i);
			int width = slen; 
			
			sx += width;

			if (dx < sx)
			  {
			    return i;
			  }

		  }
		

		return ci;
	  }
	
	/**
	 * Returns a fixed 200x120 box centred on the section that starts 10 pixels above the scaffold
	 * rectangle. With rect.x 0, lengths 100 and 50 and scale 1, section 1 is centred at 125, so
	 * the box starts at x 25.
	 */
	public Rectangle getSectionRectangle(int section, double scale)
	  {
		Rectangle sr = null;
		
		if (_scaffold == null) 
		  {
			return sr;
		  }
		
		sr = new Rectangle();
		
		int sx = _rect.x;
		
		// find contig left bound
		for (int i = 0; i < section; i++)
		  {
		    int slen = _scaffold.getSectionLength(i);
		    int width = (int) Math.round(slen * scale); 
		    sx += width;
		  }
		
	    int slen = _scaffold.getSectionLength(section);
		int width = (int) Math.round(slen * scale);

		// contig center
		int cx = sx + width / 2;

		int fw = 200;
		int h = 120;
		
		sr.x = cx - fw / 2;
		sr.y = _rect.y - 10;
		sr.width = fw;
		sr.height = h;
		
		return sr;
	  }
	
	public boolean contains(int px, int py)
	  {
		return _rect.contains(px, py);
	  }

	public void setLocation(int px, int py)
	  {
		_rect.setLocation(px, py);	
	  }
	
	public void setSize(int width, int height)
	  {
		_rect.setSize(width,height);	
	  }
	
	/**
	 * Returns the live rectangle, so changing it moves the area used by contains and the section
	 * lookups.
	 */
	public Rectangle getRectangle()
	  {
		return _rect;
	  }
	
	public Scaffold getScaffold()
	  {
		return _scaffold;
	  }
	
	
  }
