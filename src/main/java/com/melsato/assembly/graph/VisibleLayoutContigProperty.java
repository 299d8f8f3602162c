/*
 * Maintains the ordered list of visible layout contigs taken from a LayoutContigProperty, and
 * keeps their on-screen positions usable. It listens both to the source property and to each
 * contig, and rebuilds the list when the source's change count moves or when a contig's visibility
 * no longer matches its membership. Every update first runs revalidate, unless a reset delay is
 * active. revalidate places newly shown contigs near their visible neighbours and shifts the
 * layout so its top-left edge stays between 30 and 100. Callers bracket bulk visibility edits with
 * startResetDelay and endResetDelay so the list is rebuilt only once.
 */
package com.melsato.assembly.graph;

import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Vector;

public class VisibleLayoutContigProperty extends Property implements PropertyListener {

    private LayoutContigProperty cp;
    private Vector<LayoutContig> contigs;
    /**
     * Last change count seen on the source property; a mismatch means the source list changed and
     * the visible list must be rebuilt.
     */
    private int cpChangeCnt;
    /**
     * Incremented on every rebuild so that dependents, such as the visible edge property, can
     * detect that the visible list changed.
     */
    private int changeCnt;
    /**
     * While true, visibility changes on single contigs are ignored and doUpdate skips revalidate.
     */
    private boolean delayResetFlag;

    public VisibleLayoutContigProperty(LayoutContigProperty p) {
        super();
        cp = p;
        cpChangeCnt = cp.getChangeCnt();
        contigs = new Vector<LayoutContig>();
        cp.addListener(this);
        this.changeCnt = 0;
    }

    public void startResetDelay() {
        delayResetFlag = true;
    }

    /**
     * Ends the delay with one rebuild and one update covering every change made while it was
     * active.
     */
    public void endResetDelay() {
        delayResetFlag = false;
        resetContigs();
        doUpdate();
    }

    protected void doUpdate() {
        if (delayResetFlag == false) {
            revalidate();
        }
        super.doUpdate();
    }

    /**
     * Resizes every visible contig by the same increment, then revalidates and notifies listeners
     * once.
     */
    public void adjustSize(int increment) {
        Iterator i = contigs.iterator();
        while (i.hasNext()) {
            LayoutContig c = (LayoutContig) i.next();
            c.adjustSize(increment);
        }
        doUpdate();
    }

    /**
     * A source change only rebuilds the list when its change count moved, but it always updates. A
     * single contig only triggers work when its visibility flag disagrees with its presence in the
     * list.
     */
    public void propertyChanged(Property p) {
        if (p instanceof LayoutContigProperty) {
            if (cp.getChangeCnt() != cpChangeCnt) {
                cpChangeCnt = cp.getChangeCnt();
                resetContigs();
            }
            doUpdate();
        } else if (p instanceof LayoutContig) {
            LayoutContig lc = (LayoutContig) p;
            if (delayResetFlag == false) {
                if (lc.isVisible() != exists(lc)) {
                    resetContigs();
                    doUpdate();
                }
            }
        }
    }

    public int getChangeCnt() {
        return changeCnt;
    }

    /**
     * Walks the source in order, so visible contigs keep their source order. Each visible contig's
     * visible index equals its position here, and hidden ones get -1. The edge property's score
     * arrays rely on that index.
     */
    private void resetContigs() {
        contigs.clear();
        for (int i = 0; i < cp.size(); i++) {
            LayoutContig c = cp.get(i);
            c.addListener(this);
            if (c.isVisible() == false) {
                c.setVisibleIndex(-1);
            } else {
                c.setVisibleIndex(contigs.size());
                contigs.add(c);
            }
        }
        changeCnt++;
    }

    /**
     * Identity test by linear scan, so the cost grows with the number of visible contigs.
     */
    public boolean exists(LayoutContig c) {
        Iterator i = contigs.iterator();
        while (i.hasNext()) {
            LayoutContig c2 = (LayoutContig) i.next();
            if (c == c2) {
                return true;
            }
        }
        return false;
    }

    public int size() {
        return contigs.size();
    }

    public LayoutContig get(int i) {
        return contigs.get(i);
    }

    public Contig getContig(int i) {
        return contigs.get(i).getContig();
    }

    /**
     * Gives a contig a starting position from its already-placed visible neighbours, one edge end
     * at a time.
     */
    private void makeVisible(LayoutContig c) {

        // Only contigs whose X is negative (not yet placed) are positioned.
        if (c.getX() >= 0) {
            return;
        }

        int x;
        int numother = 0;
        int otherx = 0;
        int othery = 0;
        int end = 0;
        int num = c.getNumEdges(end);
        for (x = 0; x < num; x++) {
            LayoutEdge e = c.getEdge(end, x);
            LayoutContig c2 = e.getOtherContig(c);
            if ((c2.isVisible() == true) && (c2 != c) && (c2.getX() >= 0)) {
                numother++;
                // Neighbours on end 0 pull the contig 20 to their right, and neighbours on end 1
                // pull it 20 to their left.
                otherx += c2.getX() + 20;
                othery += c2.getY();
            }
        }
        end = 1;
        num = c.getNumEdges(end);
        for (x = 0; x < num; x++) {
            LayoutEdge e = c.getEdge(end, x);
            LayoutContig c2 = e.getOtherContig(c);
            if ((c2.isVisible() == true) && (c2 != c) && (c2.getX() >= 0)) {
                numother++;
                otherx += c2.getX() - 20;
                othery += c2.getY();
            }
        }

        // With several neighbours the contig sits at their mean, for example neighbours at x 100
        // and 200 on end 0 give (120+220)/2 = 170. One neighbour gives its offset point jittered
        // by up to ±50, and none gives a random point within ±100 of (300,300).
        if (numother > 1) {
            c.setX(otherx / numother, false);
            c.setY(othery / numother, false);
        } else if (numother == 1) {
            c.setX(otherx + (int) (Math.random() * 100 - 50), false);
            c.setY(othery + (int) (Math.random() * 100 - 50), false);
        } else {
            c.setX(300 + (int) (Math.random() * 200 - 100), false);
            c.setY(300 + (int) (Math.random() * 200 - 100), false);
        }
    }

    /**
     * Places unpositioned visible contigs, then finds the smallest draw-area corner over all
     * visible contigs and separately over those not being dragged.
     */
    private void revalidate() {
        Iterator i = contigs.iterator();
        while (i.hasNext()) {
            LayoutContig c = (LayoutContig) i.next();
            if ((c.isVisible() == true) && (c.getX() == LayoutContig.X_NULL)) {
                makeVisible(c);
            }
        }

        // -1000 marks a minimum that is not yet set, so it is replaced by the first value found.
        int minx = -1000;
        int miny = -1000;
        int ndminx = -1000;
        int ndminy = -1000;
        i = contigs.iterator();
        while (i.hasNext()) {
            LayoutContig c = (LayoutContig) i.next();
            if (c.isVisible() == false) {
                continue;
            }
            Rectangle r = c.getDrawArea();
            if ((minx == -1000) || (r.x < minx)) {
                minx = r.x;
            }
            if ((miny == -1000) || (r.y < miny)) {
                miny = r.y;
            }

            if (c.isDragging() == false) {
                if ((ndminx == -1000) || (r.x < ndminx)) {
                    ndminx = r.x;
                }
                if ((ndminy == -1000) || (r.y < ndminy)) {
                    ndminy = r.y;
                }
            }
        }

        // No visible contigs means there is nothing to shift.
        if (minx == -1000) {
            return;
        }

        // Pushes the layout back so its leftmost or topmost edge is at 30. For example, minx 10
        // gives shiftx 20. If the non-dragged contigs are at 50 or beyond, only the dragged ones
        // move, so a drag toward the edge does not shove the rest of the graph.
        if ((minx < 30) || (miny < 30)) {
            int shiftx = 30 - minx;
            int shifty = 30 - miny;
            i = contigs.iterator();
            while (i.hasNext()) {
                LayoutContig c = (LayoutContig) i.next();
                if (c.isVisible() == false) {
                    continue;
                }
                if ((minx < 30) && ((ndminx < 50) || (c.isDragging() == true))) {
                    c.setX(c.getX() + shiftx, false);
                }
                if ((miny < 30) && ((ndminy < 50) || (c.isDragging() == true))) {
                    c.setY(c.getY() + shifty, false);
                }
            }
        } else if ((minx > 100) || (miny > 100)) {
            if (minx > 100) {
                i = contigs.iterator();
                while (i.hasNext()) {
                    LayoutContig c = (LayoutContig) i.next();
                    if (c.isVisible() == true) {
                        c.setX(c.getX() - (minx - 100), false);
                    }
                }
            }
            if (miny > 100) {
                i = contigs.iterator();
                while (i.hasNext()) {
                    LayoutContig c = (LayoutContig) i.next();
                    if (c.isVisible() == true) {
                        c.setY(c.getY() - (miny - 100), false);
                    }
                }
            }
        }
    }
}
