/*
 * Runs a force-directed layout step for contigs on its own worker thread, controlled by the
 * volatile control flag. startRelax sets the flag to RELAX_THREAD. The polling loop in run then
 * calls relax once, and finishRelax hands control back and posts model.finishRelaxRound on the
 * Swing thread. Each relax pass reads x/y of the RelaxContig list, pulls together the ends of
 * deduplicated edges that are too long, and pushes nearby visible contigs apart. It blends the two
 * pushes for each contig and writes a clamped proposed position into newX/newY. relax works on the
 * caller's contig and edge vectors without locking, so the handoff through control is what keeps
 * the two threads from using them at once.
 */
package com.melsato.assembly.graph;

import java.awt.Point;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Computes new positions for the contigs on a background thread, one round at a time.
* Edges longer than MaxEdgeWidth pull their contigs together, and contigs that are within
* RepWidth pixels of another contig are pushed apart.  The result of a round is left in
* newX/newY of each RelaxContig and the model is told on the Swing thread.
 */

public class RelaxAlgorithm implements Runnable {
	private final Log log = LogFactory.getLog(getClass());
	
	Thread thread;
	
	LayoutModel model;
	
	/**
	 * Values of control: SWING_THREAD leaves the layout data to the Swing side and the worker only
	 * sleeps; RELAX_THREAD asks the worker to run one round.
	 */
	public static final int SWING_THREAD = 0;
	public static final int RELAX_THREAD = 1;
	
	/**
	 * Pixel widths: contigs closer than RepWidth repel each other, and edges longer than
	 * MaxEdgeWidth pull their ends together; adjustSize shifts all three by the same step.
	 */
	private int RepWidth = 140;
	private int MinEdgeWidth = 10;
	private int MaxEdgeWidth = 140;
	/**
	 * Volatile so a change made on the Swing thread is seen by the polling worker without locking.
	 */
	volatile int control;
	
	Vector<Vector<RelaxContig>> grid;
	Vector<RelaxContig> contigs;
	Vector<RelaxEdge> edges;
	HashSet<Point> dupset;
	Point duppoint;
	
	public RelaxAlgorithm(LayoutModel layoutModel, Vector<RelaxContig> relaxContigs, Vector<RelaxEdge> relaxEdges) {
		model = layoutModel;
		contigs = relaxContigs;
		edges = relaxEdges;
		dupset = new HashSet<Point>();
		duppoint = new Point();
		control = SWING_THREAD;
		// The worker starts polling at once but does nothing until startRelax changes control.
		thread = new Thread(this);
		thread.start();
		grid = new Vector<Vector<RelaxContig>>();
	}
	
	public void adjustSize(int increment) {
		// Each increment step is 10 pixels, e.g. adjustSize(1) turns the defaults 140/10/140 into
		// 150/20/150.
		RepWidth += increment * 10;
		MinEdgeWidth += increment * 10;
		MaxEdgeWidth += increment * 10;
	}
	
	public void startRelax() {
		control = RELAX_THREAD;
	}
	
	public boolean canStart() {
		return control == RELAX_THREAD;
	}

	public void finishRelax() {
		// control is reset before the Swing callback is queued, so a startRelax issued from
		// finishRelaxRound cannot be overwritten by this line.
		control = SWING_THREAD;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				model.finishRelaxRound();
			}
		});
	}
	
	public void run() {
		for (;;) {
			int sleepAmt = 100;
			if (canStart()) {
				relax();
				finishRelax();
				// After a round the worker checks again after 10 ms instead of 100, so rounds
				// requested one after another start quickly.
				sleepAmt = 10;
			} else {
				sleepAmt = 100;
			}
			try {
				Thread.sleep(sleepAmt);
			} catch (InterruptedException e) {
				// Interrupting the thread ends it; the loop has no other return.
				return;
			}	
		}
	}
	
	private void relax() {
		// printflag is a local false, so every trace print below is skipped, and printidx only
		// matters when it is on.
		boolean printflag = false;
		LayoutContig lc = model.getSelectedProperty().getContig();
		int printidx = -1;
		boolean initflag = false;
		int minx=0, maxx=0, miny=0, maxy=0;
		for (RelaxContig c1 : contigs) {
			if (!initflag) {
				minx = maxx = c1.x;
				miny = maxy = c1.y;
				initflag = true;
			} else {
				if (c1.x < minx) minx = c1.x;
				if (c1.x > maxx) maxx = c1.x;
				if (c1.y < miny) miny = c1.y;
				if (c1.y > maxy) maxy = c1.y;
			}
			if (c1.c == lc) printidx = c1.idx;
			c1.numRep = 0;
			c1.numEdges = 0;
			c1.edgedx = c1.edgedy = 0.0;
			c1.edgeweight = 0.0;
			c1.repdx = c1.repdy = 0.0;
			c1.repweight = 0.0;
			c1.repclose = 0;
			// Starts at RepWidth so the repulsion pass can lower it to the distance of the nearest
			// neighbour; 0 marks a coincident neighbour.
			c1.repcloselen = RepWidth;
			c1.switchflag = false;
			c1.idealedgex = 0;
			c1.idealedgey = 0;
			c1.numideal = 0;
			c1.switchidx = -1;
			c1.switchdist = -1;
		}
		dupset.clear();
		for (RelaxEdge e1 : edges) {
			e1.useFlag = false;
			if (e1.visible) {
				// Edges are keyed by the unordered index pair, so a-b and b-a count as one edge
				// and only the first visible one in list order gets useFlag.
				duppoint.x = Math.min(e1.c1,e1.c2);
				duppoint.y = Math.max(e1.c1,e1.c2);
				if (!dupset.contains(duppoint)) {
					e1.useFlag = true;
					// A copy is stored because duppoint is reused as the lookup key, and a Point
					// changed after insertion would break the HashSet.
					dupset.add(new Point(duppoint));
			
				}
			}
		}
		if (printflag && (printidx != -1)) {
			System.out.println("------------------------------");
			System.out.println("Edges for idx " + printidx + ", contig " + lc.getContig().getId() + ":");
		}
		for (RelaxEdge e1 : edges) {
			if (!e1.useFlag) continue;	
			// numEdges counts each used edge at both ends, whether or not the contig itself is
			// visible; the weights below divide by it.
			contigs.get(e1.c1).numEdges++;
			contigs.get(e1.c2).numEdges++;
			if (printflag && ((e1.c1 == printidx) || (e1.c2 == printidx))) {
				System.out.println("   Count edge " + e1.c1 + " and " + e1.c2);
			}
		};
		for (RelaxEdge e1 : edges) {
			if (!e1.useFlag) continue;
			e1.minoptlen = MinEdgeWidth;
			e1.maxoptlen = MaxEdgeWidth;
		}
		if (printflag && (printidx != -1)) {
			System.out.println("Checking edges:");
		}
		for (RelaxEdge e1 : edges) {
			if (!e1.useFlag) continue;

			RelaxContig c1 = contigs.get(e1.c1);
			RelaxContig c2 = contigs.get(e1.c2);
			double vx = c2.x - c1.x;
			double vy = c2.y - c1.y;
			double len = 0;
			// len stays 0 for coincident ends; the pull below divides by len and only runs when
			// len is above maxoptlen.
			if ((vx != 0) || (vy != 0)) len = Math.sqrt(vx * vx + vy * vy);
			double edgedx = 0;
			double edgedy = 0;
			if (len > e1.maxoptlen) {
				// The pull points backward along c1->c2: c1 at (0,0), c2 at (200,0) and maxoptlen
				// 140 give len 200 and edgedx -60, so subtracting it moves c1 right and adding it
				// to c2 moves c2 left.
				edgedx = (e1.maxoptlen - len) * (vx / len);
				edgedy = (e1.maxoptlen - len) * (vy / len);
			}
			if (printflag && (c1.idx == printidx || c2.idx == printidx)) {
				System.out.println("   Edge " + c1.idx + ":" + c1.x + "," + c1.y + " to " + c2.idx + ":" + c2.x + "," + c2.y + " with len " + len + " is shifting " + edgedx + "," + edgedy);
				System.out.println("     " + c1.idx + " num=" + c1.numEdges + "   " + c2.idx + " num=" + c2.numEdges);
			}	
			// The end with fewer edges takes the larger share: with c1 on 1 edge and c2 on 3, c1
			// gets w 3/4 (45 of the 60 px) and c2 gets 1/4 (15 px), which closes the whole 60 px
			// gap.
			double w = c2.numEdges * 1.0 / (c1.numEdges + c2.numEdges);
			c1.edgedx -= w * edgedx;
			c1.edgedy -= w * edgedy;
			if (c1.numEdges == 1) {
				// With a single edge the ideal spot is where the full pull would put the contig,
				// e.g. 0 - (-60) = 60, with the int cast truncating toward zero; with more edges
				// the partners' positions are summed here and averaged later.
				c1.idealedgex = c1.x - (int)edgedx;
				c1.idealedgey = c1.y - (int)edgedy;
			} else {
				c1.idealedgex += c2.x;
				c1.idealedgey += c2.y;
				c1.numideal++;
				if (printflag && (c1.idx == printidx)) {
					System.out.println("   idealchange add " + c2.x + "," + c2.y + "  to make " + c1.numideal + ":" + c1.idealedgex + "," + c1.idealedgey);
				}
			}
			if (printflag && (c1.idx == printidx)) {
				System.out.println("    " + printidx + " edge=" + c1.edgedx + "," + c1.edgedy + "   w=" + w + "edged=" + edgedx + "," + edgedy);
			}
			w = c1.numEdges * 1.0 / (c1.numEdges + c2.numEdges);
			c2.edgedx += w * edgedx;
			c2.edgedy += w * edgedy;
			if (c2.numEdges == 1) {
				c2.idealedgex = c2.x + (int)edgedx;
				c2.idealedgey = c2.y + (int)edgedy;
			} else {
				c2.idealedgex += c1.x;
				c2.idealedgey += c1.y;
				c2.numideal++;
				if (printflag && (c2.idx == printidx)) {
					System.out.println("   idealchange add " + c1.x + "," + c1.y + "  to make " + c2.numideal + ":" + c2.idealedgex + "," + c2.idealedgey);
				}
			}
			if (printflag && (c2.idx == printidx)) {
				System.out.println("    " + printidx + " edge=" + c2.edgedx + "," + c2.edgedy + "   w=" + w + "edged=" + edgedx + "," + edgedy);
			}
		}
		for (RelaxContig c1 : contigs) {
			if (!c1.visible) continue;
			if (c1.numideal > 1) {
				// A contig reaching here with numideal above 1 had at least two edges, so this
				// turns the summed partner positions into their integer mean.
				c1.idealedgex = c1.idealedgex / c1.numideal;
				c1.idealedgey = c1.idealedgey / c1.numideal;
			}
			if (printflag && c1.idx == printidx) {
				System.out.println("Idx " + c1.idx + " cur=" + c1.x + "," + c1.y + "  idealedge=" + c1.idealedgex + "," + c1.idealedgey + ":");
			}
			for (RelaxContig c2 : contigs) {
				if (!c2.visible) continue;
				if (c2.idx == c1.idx) continue;
				// numRep counts visible neighbours strictly inside the square of half-side
				// RepWidth; any neighbour later pushed because len < RepWidth lies in that square,
				// so both numRep values in the weight below are at least 1.
				if ((c2.x > c1.x - RepWidth) && (c2.x < c1.x + RepWidth) &&
					(c2.y > c1.y - RepWidth) && (c2.y < c1.y + RepWidth)) {
					c1.numRep++;
				}
			}
		}
		if (printflag && (printidx != -1)) {
			System.out.println("Repulsions:");
		}
		for (RelaxContig c1 : contigs) {
			if (!c1.visible) continue;
			for (RelaxContig c2 : contigs) {
				if (!c2.visible) continue;
				if (c2.idx == c1.idx) continue;
				if ((c2.x >= c1.x - RepWidth) && (c2.x <= c1.x + RepWidth) &&
				 	(c2.y >= c1.y - RepWidth) && (c2.y <= c1.y + RepWidth)) {
					double repdx = 0;
					double repdy = 0;
					double vx = c1.x - c2.x;
					double vy = c1.y - c2.y;
					if ((vx == 0) && (vy == 0)) {
						// same position: push in a random direction
						c1.repdx += Math.round(10 * Math.random() - 5);
						c1.repdy += Math.round(10 * Math.random() - 5);
						c1.repclose++;
						c1.repcloselen = 0;
					} else {
						double len = Math.sqrt(vx * vx + vy * vy);
						if (len < RepWidth) {
							// Pushes away from c2 by half the overlap, since c2 gets the mirror
							// push on its own turn; e.g. RepWidth 140 and len 40 give 50, which
							// drops to 40 because 40 < 70, and is then scaled by w.
							repdx = (RepWidth - len) * (vx / len) / 2;
							repdy = (RepWidth - len) * (vy / len) / 2;
							if (len < RepWidth / 2) {
								c1.repclose++;
								repdx *= .8;
								repdy *= .8;
							}
							// A contig with fewer crowding neighbours than c2 takes more of the
							// push; equal counts give w = 0.5, so the 40 px above adds 20.
							double w = c2.numRep * 1.0 / (c1.numRep + c2.numRep);
							c1.repdx += w * repdx;
							c1.repdy += w * repdy;
							c1.repweight += 1;
							if (len < c1.repcloselen) c1.repcloselen = len;
						}
					}
					
				}
			}
		}
		
		for (RelaxContig c1 : contigs) {
			if (!c1.visible) continue;
			double edgedist = 0;
			if (c1.numEdges >= 1) {
				edgedist = Math.abs(c1.x - c1.idealedgex) + Math.abs(c1.y - c1.idealedgey);
				if (c1.numEdges == 1) {
					edgedist -= RepWidth;
					if (edgedist < 0) edgedist = 0;
				}
			}
			// Two contigs that name each other as switch partners skip the force blend, and each
			// lands 2 px from the other's current spot on its own side.
			if (c1.switchidx != -1) {
				RelaxContig c2 = contigs.get(c1.switchidx);
				if (c2.switchidx != -1 && c2.switchidx == c1.idx) {
				    // a switched item will not do anything else, lets it jockey to find it's switched position
				    c1.newX = c2.x + (c1.x < c2.x ? 2 : -2);
			    	c1.newY = c2.y + (c1.y < c2.y ? 2 : -2);
			
			    	if (printflag && c1.idx == printidx) System.out.println("Switching " + c1.idx + " from " + c1.x + "," + c1.y + " to " + c1.newX + "," + c1.newY);
			    	continue;
			    }
			}
			if (printflag && (c1.idx == printidx)) {
				System.out.println("Pushes to " + c1.idx + ":" + c1.x + "," + c1.y);
				System.out.println("  rep=" + c1.repdx + " / " + c1.repdy + "  " + c1.repweight);
				System.out.println("  edge=" + c1.edgedx + " / " + c1.edgedy + " " + c1.edgeweight);
			}
			int repdx = 0;
			int repdy = 0;
			if (c1.numRep > 0) {
				repdx = (int)Math.round(c1.repdx);
				repdy = (int)Math.round(c1.repdy);
			}
			int edgedx = 0;
			int edgedy = 0;
			edgedx = (int)Math.round(c1.edgedx);
			edgedy = (int)Math.round(c1.edgedy);
			if (printflag && (c1.idx == printidx)) {
				System.out.println("Shifts  rep=" + repdx + "," + repdy + "   edge=" + edgedx + "," + edgedy);
			}
			int dx,dy;
			double repdamper = 1;
			double edgedamper = 1;
			if ((c1.numRep + c1.numEdges) > 0) {
				// Repulsion and edge pulls are weighted by their share of the contig's neighbours
				// plus edges, e.g. numRep 3 and numEdges 1 give 0.75 and 0.25; with neither, both
				// shifts are already 0.
				repdamper = c1.numRep*1.0 / (c1.numRep + c1.numEdges);
				edgedamper = c1.numEdges*1.0 / (c1.numRep + c1.numEdges);
			}
			dx = (int)Math.round(repdamper * repdx) + (int)Math.round(edgedamper * edgedx);
			dy = (int)Math.round(repdamper * repdy) + (int)Math.round(edgedamper * edgedy);
			if (printflag && (c1.idx == printidx)) {
				System.out.println("Dampers  rep=" + repdamper + "    edge=" + edgedamper + "   closelen=" + c1.repcloselen + "   edgedist=" + edgedist);
			}
			
			// limit the step per round
			int maxStep = 40;
			// Each axis is clamped on its own, so a shift of (57, -12) becomes (40, -12).
			if (dx < -maxStep) { 
				dx = -maxStep;
			} else if (dx > maxStep) {
				dx = maxStep;
			}
			if (dy < -maxStep) { 
				dy = -maxStep;
			} else if (dy > maxStep) {
				dy = maxStep;
			}
			c1.newX = c1.x + dx;
			c1.newY = c1.y + dy;
			
			if (printflag && (c1.idx == printidx)) {
				System.out.println("Shifting " + c1.idx + " from " + c1.x + "," + c1.y + " to " + c1.newX + "," + c1.newY);
			}
		}
		// if every visible contig would move by the same amount, keep them where they are
		int diffx = 0;
		int diffy = 0;
		// numdiff counts contigs whose shift differs from that of the first visible one, so it
		// stays 1 only when every visible contig has the same shift.
		int numdiff = 0;
		for (RelaxContig c1 : contigs) {
			if (!c1.visible) continue;
			if (numdiff == 0) {
				diffx = c1.x - c1.newX;
				diffy = c1.y - c1.newY;
				numdiff++;
			} else if ((diffx != c1.x - c1.newX) || (diffy != c1.y - c1.newY)) {
				numdiff++;
			}
		}
		// A lone visible contig always passes this test, so its move is dropped too; a shared zero
		// shift needs no reset.
		if ((numdiff == 1) && (diffx != 0 || diffy != 0)) {
			for (RelaxContig c1 : contigs) {
				if (!c1.visible) continue;
				c1.newX = c1.x;
				c1.newY = c1.y;
			}
		}
		
	}
	
}
