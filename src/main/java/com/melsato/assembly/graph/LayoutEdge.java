/*
 * Draws one edge group of an Edge between two LayoutContigs. Each endpoint comes from its contig's
 * getEdgeX and getEdgeY for the matching end. A scaffold edge is drawn as a wide purple stroke,
 * and a contig edge as a black line labelled with its depth. An edge from a contig to itself is
 * drawn as a loop above the box.
 */
package com.melsato.assembly.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LayoutEdge
{
	private final Log log = LogFactory.getLog(getClass());

	private Edge edge;
	private int edgeGroup;
	private int index;
	private LayoutContig contig1, contig2;

	private static Color purple = new Color(255, 153, 255);
	private static Color darkRed = new Color(153, 0, 0);
	
	private static final BasicStroke normalStroke = new BasicStroke(1.0f);
	private static final BasicStroke wideStroke = new BasicStroke(5.0f);

	public LayoutEdge(Edge e, int eg, LayoutContig c1, LayoutContig c2)
	{
		// Edge end 0 must belong to c1's contig and end 1 to c2's. A mismatch is only logged, and
		// the object is still built.
		if (e.getEnd(0).getContig() != c1.getContig()
			|| e.getEnd(1).getContig() != c2.getContig())
		{
			log.error("Error:  Invalid initialization of LayoutEdge.\n");
		}
		edge = e;
		edgeGroup = eg;
		contig1 = c1;
		contig2 = c2;
		index = -1;
	}

	public Edge getEdge() { return edge; }
	public int getEdgeGroup() { return edgeGroup; }
	public LayoutContig getContig(int num) {
		// Any num other than 0 selects contig2.
		return (num == 0 ? contig1 : contig2); }
	public LayoutContig getOtherContig(LayoutContig c) {
		// With assertions disabled, a contig that is neither endpoint gets contig1 back.
		assert(c == contig1 || c == contig2);
		return (c == contig1 ? contig2 : contig1); }

	public int getIndex() { return index; }
	public void setIndex(int val) { index = val; }

	public boolean isVisible() {
		// Drawn only when both endpoints are visible.
		return contig1.isVisible() && contig2.isVisible(); }

	public void draw(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g;
		
		if (isVisible())
    	{
        	FontMetrics fm = g2.getFontMetrics();
			int height = fm.getHeight();
		
        	// Flipping a contig moves these attachment points to the other side of its box.
        	int x1 = contig1.getEdgeX(edge.getEnd(0).getEnd());
        	int y1 = contig1.getEdgeY(edge.getEnd(0).getEnd());
        	int x2 = contig2.getEdgeX(edge.getEnd(1).getEnd());
        	int y2 = contig2.getEdgeY(edge.getEnd(1).getEnd());

        	if (contig1 != contig2)
        	{
				// The scaffold stroke is drawn first, so a contig edge's black line sits on top of
				// it.
				if (edge.isScaffoldEdge())
				{
					g2.setColor(purple);
					g2.setStroke(wideStroke);
					g2.drawLine(x1, y1, x2, y2);
					g2.setStroke(normalStroke);
				}
				
				if (edge.isContigEdge())
				{
					g2.setColor(Color.black);
					g2.drawLine(x1, y1, x2, y2);
					
					// The depth label is centred on the midpoint of the line.
					int midx = (x1 + x2)/2;
					int midy = (y1 + y2)/2;
					String d = "" + edge.getDepth();
					int dlen = fm.stringWidth(d);
					g2.setColor(darkRed);
					g2.drawString(d, midx - dlen/2, midy + height/2);
				}
        	}
        	else
        	{
				// A self-edge becomes a loop rising hOffset pixels above the box. With x1=80,
				// x2=120 and y1=50, it gives rx=72, ry=20, rw=56 and rh=30.
				int wOffset = 8;
				int hOffset = 30;

				int minx = Math.min(x1, x2);
				int maxx = Math.max(x1, x2);

				int rx = minx - wOffset;
				int ry = y1 - hOffset;
				int rw = maxx + wOffset - (minx - wOffset);
				int rh = hOffset;

				if (edge.isScaffoldEdge())
				{
					g2.setColor(purple);
					g2.setStroke(wideStroke);
					g2.drawRoundRect(rx, ry, rw, rh, hOffset/2, hOffset/2);
					g2.setStroke(normalStroke);
				}

				if (edge.isContigEdge())
				{
					g2.setColor(Color.black);

					// Draw the straight line
					g2.drawLine(minx, ry, maxx, ry);
					// Draw the right arc
					g2.drawArc(maxx - wOffset,
						ry, wOffset*2, hOffset, 270, 180);
					// Draw the left arc
					g2.drawArc(minx - wOffset,
						ry, wOffset*2, hOffset, 90, 180);
					
					// The label is centred horizontally on the loop's top line.
					int midx = (x1 + x2)/2;
					int midy = ry;
					String d = "" + edge.getDepth();
					int dlen = fm.stringWidth(d);
					g2.setColor(darkRed);
					g2.drawString(d, midx - dlen/2, midy + height/2 - 2);
				}
        	}
    	}
    }
}
