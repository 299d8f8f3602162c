/*
 * Holds the on-screen state of one edge group of a contig: its position, its visibility, its drag,
 * flip and circle flags, and the layout edges attached at each of its two ends. Each setter that
 * changes visible state calls doUpdate from the Property base, but only when the value actually
 * changes. LayoutContigProperty registers as a listener on each instance and relays those changes.
 * draw and getDrawArea both work from the same centre point (x, y) and the half-sizes X_WIDTH and
 * Y_WIDTH.
 */
package com.melsato.assembly.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LayoutContig extends Property
{
	private final Log log = LogFactory.getLog(getClass());

	private Contig contig;    // Parent contig
	/**
	 * Fixed at construction; a contig with several edge groups gets one LayoutContig per group.
	 */
	private int edgeGroup;    // Group of contigs this belongs too

	/**
	 * Stays -1 until LayoutContigProperty sets it to this object's position in its list.
	 */
	private int index;        // Contig index
	private int visibleIndex; // Visible index

	/**
	 * Edges at end 0 are kept here and edges at end 1 in threepEdges; every end-indexed method
	 * uses that mapping.
	 */
	private Vector<LayoutEdge> fivepEdges;
	private Vector<LayoutEdge> threepEdges;

	private int x, y;
	private boolean visible;
	private boolean dragging;
	private boolean flipped;
	private boolean circled;

	private static Color purple = new Color(255, 153, 255);
	private static Color darkRed = new Color(153, 0, 0);
	
	private static final BasicStroke normalStroke = new BasicStroke(1.0f);
	private static final BasicStroke wideStroke = new BasicStroke(4.0f);

	/**
	 * A hidden contig sits at these coordinates; setVisible(false) resets x and y to them.
	 */
	public static final int X_NULL = -1000;
	public static final int Y_NULL = -1000;

	/**
	 * These are instance fields, not constants: adjustSize grows X_WIDTH and TEXT_HEIGHT, while
	 * Y_WIDTH never changes.
	 */
	private int X_WIDTH = 20;
	private int Y_WIDTH = 6;
	private int TEXT_HEIGHT = 20;

	public LayoutContig(Contig c, int g)
	{
		contig = c;
		edgeGroup = g;

		index = -1;
		visibleIndex = -1;

		fivepEdges = new Vector<LayoutEdge>();
		threepEdges = new Vector<LayoutEdge>();

		x = X_NULL;
		y = Y_NULL;
		visible = false; // Not visible initially
		dragging = false;
		flipped = false;
		circled = false;
	}

	public Contig getContig() { return contig; }
	public int getEdgeGroup() { return edgeGroup; }

	public int getIndex() { return index; }
	public void setIndex(int val) { index = val; }

	public int getVisibleIndex() { return visibleIndex; }
	public void setVisibleIndex(int val) { visibleIndex = val; }

	/**
	 * Does not call doUpdate, so LayoutContigProperty.adjustSize raises a single update after
	 * resizing every contig. For example, an increment of 5 takes X_WIDTH from 20 to 25, so the
	 * box becomes 50 wide.
	 */
	public void adjustSize(int increment)
	{
		X_WIDTH += increment;
		TEXT_HEIGHT += increment;		
	}
	
	/**
	 * Any end other than 0 or 1 is logged and returns -10000, so a loop up to the count does
	 * nothing.
	 */
	public int getNumEdges(int end)
	{
		if (end == 0) return fivepEdges.size();
		else if (end == 1) return threepEdges.size();

		log.error("Error:  Invalid getNumEdges parameter.\n");
		return -10000;
	}

	/**
	 * An invalid end gives null, but an out-of-range num throws from Vector.get.
	 */
	public LayoutEdge getEdge(int end, int num)
	{
		if (end == 0) return fivepEdges.get(num);
		else if (end == 1) return threepEdges.get(num);

		log.error("Error:  Invalid getEdge parameter.\n");
		return null;
	}

	public void addEdge(int end, LayoutEdge edge)
	{
		if (end == 0) fivepEdges.add(edge);
		else if (end == 1) threepEdges.add(edge);
		else log.error("Error:  Invalid addEnd parameter.\n");
	}

	public int getX() { return x; }
	public void setX(int val) { setX(val, true); }
	/**
	 * Ignored while dragging, so layout code cannot move a contig the user is holding. Passing
	 * updateFlag false lets a caller move many contigs before raising one update.
	 */
	public void setX(int val, boolean updateFlag) {
		if (!dragging && x != val)
		{
			x = val;
			if (updateFlag) doUpdate();
		}
	}
	public void setDragX(int val) {
		// Drag positions are clamped to at least 30 on each axis; for example, 12 becomes 30.
		int trueVal = Math.max(val, 30);
		if (dragging && x != trueVal) {
			x = trueVal;
			doUpdate();
		}
	}
	public int getY() { return y; }
	public void setY(int val) { setY(val, true); }
	public void setY(int val, boolean updateFlag) {
		if (!dragging && y != val) {
			y = val;
			if (updateFlag) doUpdate();
		}
	}
	public void setDragY(int val) {
		int trueVal = Math.max(val, 30);
		if (dragging && y != trueVal) {
			y = trueVal;
			doUpdate();
		}
	}

	public boolean isVisible() { return visible; }
	/**
	 * Hiding a contig discards its position. Showing it again leaves the sentinel coordinates in
	 * place until setX or setY is called.
	 */
	public void setVisible(boolean val)
	{
		if (val != visible)
		{
			if (!val)
			{
				x = X_NULL;
				y = Y_NULL;
			}
			visible = val;
			doUpdate();
		}
	}

	public boolean isCircled() { return circled; }
	public void setCircled(boolean val)
	{
		if (val != circled)
		{
			circled = val;
			doUpdate();
		}
	}

	public boolean isDragging() { return dragging; }
	/**
	 * Raises no update, since changing the flag does not move anything.
	 */
	public void setDragging(boolean val) { dragging = val;	}

	public boolean isFlipped() { return flipped; }
	public void flipFlipped() { flipFlipped(true); }
	/**
	 * Hidden contigs keep their orientation, because the toggle only happens while visible.
	 */
	public void flipFlipped(boolean updateFlag)
	{
		if (visible)
		{
			flipped = !flipped;
			if (updateFlag) doUpdate();
		}
	}

	public int getEdgeX(int end)
	{
		// When unflipped, end 0 attaches on the left and end 1 on the right; flipping swaps the
		// sides. With x=100 and X_WIDTH=20, end 0 is at 80 unflipped and at 120 flipped.
		if ((!flipped && end == 0) || (flipped && end == 1)) return x - X_WIDTH;
		else return x + X_WIDTH;
	}

	public int getEdgeY(int end)
	{
		return y;
	}

	public String toString() { return contig.getName(); }

	/**
	 * Spans from 6 pixels above the box down through the text area below it. With x=100, y=50 and
	 * the default sizes, this gives Rectangle(80, 38, 40, 32).
	 */
	public Rectangle getDrawArea()
	{
		return new Rectangle(x - X_WIDTH, y - Y_WIDTH - 6,
		                     X_WIDTH * 2, Y_WIDTH * 2 + TEXT_HEIGHT);
	}

    public void draw(Graphics g, boolean isSelected)
    {
		Graphics2D g2 = (Graphics2D) g;

		if (isVisible())
    	{
        	FontMetrics fm = g2.getFontMetrics();
			int height = fm.getHeight();

        	// Draw the box
        	if (isSelected) g2.setColor(Color.red);
			else g2.setColor(Color.green);
        	g2.fillRect(x - X_WIDTH, y - Y_WIDTH,
        	            X_WIDTH * 2, Y_WIDTH * 2);
			
			if (circled)
			{
				g2.setColor(purple);
				g2.setStroke(wideStroke);
				// Uses X_WIDTH on both axes, so the outline is a circle centred on (x, y) with
				// diameter 2*(X_WIDTH+10).
				g2.drawOval(x - X_WIDTH - 10, y - X_WIDTH - 10,
					2*(X_WIDTH + 10), 2*(X_WIDTH + 10));
				g2.setStroke(normalStroke);
			}

			if (contig.isInScaffold())
			{
				g2.setColor(purple);
				g2.setStroke(wideStroke);
				g2.drawLine(x - X_WIDTH, y, x + X_WIDTH, y);
				g2.setStroke(normalStroke);
			}
			
			// The depth is rounded to a whole number and centred just above the box.
			String d = "" + Math.round(new Double(contig.getDepth()));
			int dlen = fm.stringWidth(d);
			g2.setColor(darkRed);
			g2.drawString(d, x - dlen/2, y - Y_WIDTH - 1);

        	// Draw the text
        	String s1 = "ctg" + contig.getId()
			            + (!flipped ? "" : "  (rev)");
        	String s2 = "(" + contig.getLength() + ")";
        	int len1 = fm.stringWidth(s1);
        	int len2 = fm.stringWidth(s2);
        	g2.setColor(Color.black);
			// The id line and the length line are stacked under the box, one font height apart. "
			// (rev)" marks a flipped contig.
			g2.drawString(s1, x - len1/2, y + Y_WIDTH + height);
        	g2.drawString(s2, x - len2/2, y + Y_WIDTH + height*2);
    	}
    }
}
