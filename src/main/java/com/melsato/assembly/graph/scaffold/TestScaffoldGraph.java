/*
 * Swing panel that draws one selected scaffold, or a list of scaffolds, as ordered contig and gap
 * sections scaled by length and read depth. Selections arrive through setSelectedContig and
 * setSelectedScaffold, and changes to the model's selected and scaffold-contig properties reach
 * propertyChanged, which repaints. paintComponent sends a selected scaffold to paintHorizontal and
 * every other state to paintComponentX, which stacks scaffolds longest first. The painters and the
 * mouse tracker share _scalex, dcx and vstartx: painters record where base 0 lands on screen, and
 * the tracker turns pixel positions back into base offsets to zoom, recenter and describe gaps
 * under the cursor.
 */
package com.melsato.assembly.graph.scaffold;

import com.melsato.assembly.AppAction;
import com.melsato.assembly.graph.Contig;
import com.melsato.assembly.graph.Property;
import com.melsato.assembly.graph.PropertyListener;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.ui.action.ActionPerformer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.MouseInputAdapter;

public class TestScaffoldGraph extends JPanel implements PropertyListener{

    int dwidth=0;
    int dheight=0;

    /**
     * Scaffold position, in bases and depth units, that the scaled painters put at the horizontal
     * centre of the view; set on scaffold selection, drag release and non-left clicks.
     */
    int dcx=0;
    int dcy=0;

    int vwidth=0;
    int vheight=0;

    /**
     * Screen x and y where base 0 of the scaffold was drawn on the last scaled paint; mouse
     * handlers subtract vstartx before dividing by _scalex to get a base offset.
     */
    int vstartx=0;
    int vstarty=0;

    
    /**
     * Also serves as the marker paintComponentTS checks to decide whether _scalex still needs a
     * width-based value.
     */
    final static double INIT_SCALE=1.0;

    // drawing scale
    //
    double _scalex;
    /**
     * Pixels per base (x) and pixels per depth unit (y) for the scaled painters and the mouse
     * conversions.
     */
    double _scaley;

    private ScaffoldModel model;

    private ProjectPresentationModel _ppm;


    /**
     * Last contig or scaffold handed to a setter, or null.
     */
    Object _selObject=null;

    Contig _testContig=null;

    TestScaffold _testScaffold=null;


    /**
     * Status line drawn by several painters; mouseMoved rewrites it when the cursor is over a gap.
     */
    String _mouseText="----";

    /* X position of magnified drawing.
     *
     */
    int _magX=-1;


    /**
     * Screen point where the last mouse press happened; start of the drag rectangle.
     */
    int imx=0;
    int imy=0;

    boolean dragging=false; // mouse drag in progress

    /**
     * Latest drag point; paintComponent outlines from (imx, imy) to here only while dragging.
     */
    int dmx=0;
    int dmy=0;

    /**
     * Must be called before an OpenContigAlignmentAction fires, since that action reads _ppm
     * directly.
     */
    public  void setPPM(ProjectPresentationModel ppm) {
        _ppm=ppm;
    }



    /**
     * Set the contig for the test.
     *
     * @param tc The contig to view.
     */
    public void setSelectedContig(Contig tc) {
	// A contig selection drops any scaffold view, so paintComponent falls through to the
	// contig-filtered scaffold list.
	_selObject=tc;
	_testScaffold=null;

	if (_selObject!=null) {
	    this._testContig=tc;
	    repaint();
	    return;
	}

	_testContig=null;
	_testScaffold=null;
	repaint();

    }

    /**
     * Set the scaffold for the test.
     *
     * @param scaffold The scaffold to view.
     */
    public void setSelectedScaffold(Scaffold scaffold) {
	// Passing null clears only the scaffold; any contig kept in _testContig still filters the list
	// that is then painted.
	_selObject=scaffold;

	if (_selObject!=null) {
	    this._testScaffold=new TestScaffold(scaffold);

	    this._testContig=null;

	    int w=getWidth();
	    int h=getHeight();

	    // Before the panel has a size, fall back to unit scale and a fixed centre so the mouse
	    // math has nonzero divisors.
	    if (w<=0) {
		_scalex=INIT_SCALE;
		_scaley=INIT_SCALE;
		dcx=10;
		dcy=10;

		vstartx=0;
		vstarty=0;

		return;
	    }

	    vstartx=0;
	    vstarty=0;

	    int maxLen=(_testScaffold.getScaffold()).getTotalLen();
	    double maxDepth=(_testScaffold.getScaffold()).getMaxDepth();

	    // Fit the whole scaffold to the width and the deepest section to a third of the height;
	    // e.g. width 800 and length 4000 give 0.2 px per base, height 300 and max depth 50 give
	    // 100/50 = 2 px per depth unit.
	    _scalex= (double)w / maxLen;
	    _scaley=(double)(h/3)/maxDepth;
	    dcx=maxLen/2;
	    dcy=(int)(maxDepth/2);
    
	    repaint();
	    return;
	}

	_testScaffold=null;
	repaint();

    }


    /**
     * Listening to both properties makes every selection or content change in the model end in a
     * repaint via propertyChanged.
     */
    public TestScaffoldGraph(ScaffoldController controller
			     , ScaffoldModel model) {
	this.model=model;
	model.getSelectedProperty().addListener(this);
	model.getScaffoldContigProperty().addListener(this);

	// One tracker handles presses, releases and clicks as well as moves and drags, so it is
	// registered for both listener kinds.
	MouseTracker tracker = new MouseTracker();
	addMouseListener(tracker);
	addMouseMotionListener(tracker);

    }

    /**
     * Walks sections left to right from the TestScaffold rectangle, which paintComponentTS sets
     * before calling this. Gaps are red blocks, or one orange pixel column when narrower than 2
     * px; contigs are blue and are each followed by a red tick 5 px taller. Narrow gaps and every
     * contig add one extra pixel to the running x, so the drawn strip ends further right than the
     * length times _scalex.
     */
    private void drawTestScaffold(Graphics g, TestScaffold ts) {
	Rectangle r=ts.getRectangle();

	Scaffold s=ts.getScaffold();
	int oc=s.getSectionCount();

	int sx=r.x;

	int dh=r.height;

	for (int i=0;i<oc;i++) {
	    String n=s.getSection(i);

	    int slen=s.getSectionLength(i);

	    int width=(int)Math.round(slen*_scalex);

	    if (n.startsWith("gap")) {
		if (width>1) {
		    dh=r.height+1;
		    g.setColor(Color.red);
		    g.fillRect(sx,r.y,width,dh);

		} else {
		    dh=r.height+1;
		    g.setColor(Color.orange);
		    g.drawLine(sx,r.y,sx,r.y+dh);
		    sx++;
		}

	    } else {
		if (width>1) {
		    dh=r.height;
		    g.setColor(Color.blue);
		    g.fillRect(sx,r.y,width,dh);
		} else {
		    dh=r.height;
		    g.setColor(Color.blue);
		    g.drawLine(sx,r.y,sx,r.y+dh);
		}
		sx++;
		dh=r.height+5;
		g.setColor(Color.red);
		g.drawLine(sx,r.y,sx,r.y+dh);
	    }

	    sx+=width;

	}
    
    }

    /**
     * Paints the full scaffold as one blue bar, then cuts the gaps out in white. A gap whose
     * rounded width is 0 still gets a one-pixel line when its exact width passes 0.25 px, e.g. 3
     * bases at scale 0.1 give 0.3 px. The running x adds rounded widths, so rounding errors
     * accumulate along the bar.
     */
    private void drawScaffold(Graphics g,int px, int py, Scaffold s
			      , double scale, int rh) {
	int tl=s.getTotalLen();

	int twidth=(int)Math.round(tl*scale);

	g.setColor(Color.blue);
	g.fillRect(px, py, twidth, rh);


	int oc=s.getSectionCount();

	int sx=px;
	int dh=rh;


	for (int i=0;i<oc;i++) {
	    String n=s.getSection(i);

	    int slen=s.getSectionLength(i);

	    double dw=slen*scale;
	    int width=(int)Math.round(slen*scale);

	    if (n.startsWith("gap")) {
		if (width>0) {
		    dh=rh+1;
		    g.setColor(Color.white);
		    g.fillRect(sx,py,width,dh);

		} else if (dw>.25) {
		    dh=rh+1;
		    g.setColor(Color.white);
		    g.drawLine(sx,py,sx,py+dh);
		}
	    }


	    sx+=width;

	}
    
    }


    /**
     * Depth as a fraction of max; e.g. depth 30 with max 60 gives 0.5.
     */
    double depthScale(float depth,double max) {
	double ds=0.0;

	ds = (double)depth / max;

	return(ds);
    }

    /**
     * Maps a depth fraction to a colour band: below 0.1 blue, below 0.25 green, below 0.5 orange,
     * otherwise yellow; 0.3 gives orange.
     */
    Color depthColor(double v) {
	Color dc=Color.red;

	if (v<.1) {
	    dc=Color.blue;

	} else if (v<.25) {
	    dc=Color.green;

	} else if (v<.5) {
	    dc=Color.orange;
	} else {
	    dc=Color.yellow;
	}

	return(dc);
    }

    /**
     * Draws depth bars hanging down from py, each 2 px plus its share of graphH relative to the
     * scaffold's deepest section, with gaps as full-height white blocks. Every section is at least
     * 1 px wide, then a red frame and midline span the rounded-down total width.
     */
    private void drawScaffold_Depth(Graphics g,int px, int py, Scaffold s
				, double scale, int graphH) {


	int oc=s.getSectionCount();

	int sx=px;
	int dh=graphH;

	double maxDepth = s.getMaxDepth();

	for (int i=0;i<oc;i++) {
	    String n=s.getSection(i);

	    int slen=s.getSectionLength(i);

	    if (n.startsWith("gap")) {
		dh=graphH;
		g.setColor(Color.white);

	    } else {
		float depth = s.getSectionDepth(i);

		double ds=depthScale(depth,maxDepth);
		int extra = (int)(ds * (double)graphH);
		Color dc = Color.blue; 

		dh=2+extra;

		g.setColor(dc);
	    }

	    int width=(int)Math.round(slen*scale);
	    if (width<=0) width=1;

	    g.fillRect(sx, py, width, dh);

	    sx+=width;

	}

	int twidth=(int)(s.getTotalLen()*scale);
	g.setColor(Color.red);
	g.drawRect(px, py, twidth, graphH);
	g.drawLine(px,py+graphH/2,px+twidth,py+graphH/2);
    
    }

    /**
     * Draws depth bars that rise from the baseline py + graphH, scaled against a fixed depth of
     * 100 rather than the scaffold's maximum, so depth 50 in a 40 px graph is a 20 px bar starting
     * at py + 20 and a depth above 100 reaches above py. Gaps are full-height red blocks; contig
     * bars under 1 px are skipped but still advance x.
     */
    private void drawScaffold_DepthUp(Graphics g,int px, int py, Scaffold s
				, double scale, int graphH) {


	int oc=s.getSectionCount();

	int sx=px;
	int dh=graphH;

	double maxDepth = 100.0;


	for (int i=0;i<oc;i++) {
	    int dy=0;

	    String n=s.getSection(i);
	    int slen=s.getSectionLength(i);

	    int width=1;

	    if (n.startsWith("gap")) {
		dh=graphH;
		g.setColor(Color.red);

		width=(int)Math.round(slen*scale);
		if (width<=0) width=1;

		g.fillRect(sx, py, width, dh);

		
		
	    } else {
		float depth = s.getSectionDepth(i);

		double ds = depthScale(depth,maxDepth);

		dy = (int)(ds * graphH);
		Color dc = Color.blue; 

		dh = dy;

		g.setColor(dc);

		width=(int)Math.round(slen*scale);
		if (width<=0) width=1;

		int topdy = graphH - dy;
		int y1 = py + topdy;

		if (dy>=1)
		    g.fillRect(sx, y1, width, dh);


	    }

	    sx+=width;

	}



    
    }


    /**
     * A selected scaffold uses the column view; a contig selection and no selection both use the
     * scaffold list, which paintComponentX filters by contig itself.
     */
    @Override
    protected void paintComponent(Graphics g) {
	if (_testScaffold!=null) {
	    paintHorizontal(g);
	} else if (_testContig != null) {
	    paintComponentX(g);
	} else {
	    paintComponentX(g);
	}

	if (dragging == true) {
		g.setColor(Color.yellow);


		// The outline is only drawn for drags down and to the right, because drawRect needs a
		// non-negative width and height.
		if (imx>dmx) return;
		if (imy>dmy) return;

		g.drawRect(imx, imy, dmx-imx, dmy-imy);


	    
	    
	}

    }

    /**
     * Alternative dispatch that paints a selected scaffold as a single strip through
     * paintComponentTS instead of the column view.
     */
    protected void paintComponentOrig(Graphics g) {
	if (_testScaffold==null) {
	    paintComponentX(g);
	} else {
	    paintComponentTS(g);
	}

    }


    protected void paintVertical(Graphics g) {
	
	int height=getHeight();
	int width=getWidth();
    
	// gray
	//
	g.setColor(Color.white.darker());
	g.fillRect(0, 0, width, height);


	TestScaffold ts=_testScaffold;

	if (ts==null) return;

	ScaffoldContigProperty tcp = this.model.getScaffoldContigProperty();

	ScaffoldMeta sMeta = tcp.getScaffoldMeta();

	// y top edge of graph ticks
	//
	int textEndY = 50;

	// mouse tracking text x
	//
	int mtx=30;
	int mty=textEndY/2;

	g.setColor(Color.yellow);
	g.drawString(_mouseText, mtx, mty);

	Scaffold s=_testScaffold.getScaffold();
	double maxDepth=s.getMaxDepth();

	int c_g=s.getSectionCount();
	//
	// draw the vertical sets of lines
    
	int dx=10;		// set dx left edge
			    
	int dy=textEndY;

	int gaph=16;

	int maxLen=0;

	for (int i=0; i<c_g; i++) {
	    int slen = s.getSectionLength(i);
	    if (slen > maxLen) maxLen = slen;
	}

	int xStart = 10;
	double scalex = (double)(width - 2*xStart) / maxLen;

	for (int i=0; i<c_g; i++) {
	    String n=s.getSection(i);

	    int slen=s.getSectionLength(i);
	    int dh=8;
	    int dw = (int)(scalex * slen);

	    
	    // check for gap
	    //
	    if (n.startsWith("gap")) {

		dh=gaph;

		if (dh>1) {
		    g.setColor(Color.red);
		    g.fillRect(dx, dy, dw, dh);

		    g.setColor(Color.red.brighter());
		    g.drawString(""+slen, dx+dw+5, dy+dh-4);


		    dy+=dh;

		} else {
		    g.setColor(Color.orange);
		    g.drawLine(dx,dy,dx+dw,dy);
		    dy++;
		}

	    } else {

		// ok its a contig
		// get scaffolds for this contig
		//
		List<Scaffold> sList = sMeta.getScaffolds(n);

		double depth = s.getSectionDepth(i);

		dh=20;

		if (dh>1) {

		    g.setColor(Color.green.darker());
		    g.fillRect(dx, dy, dw, dh);

		    // outline contigs shared by several scaffolds
		    //
		    if (sList.size()>1) {
			g.setColor(Color.black);
			g.drawRect(dx, dy, dw-1, dh-1);
		    }

		    int ddw = (int)(2*(depth));

		    g.setColor(Color.white);

		    int dh2 = dh/2;
		    g.drawLine(dx, dy+dh2, dx+ddw, dy+dh2);

		    g.setColor(Color.white);
		    g.drawString(""+(int)depth, dx+ddw, dy+dh-4);


		    dy+=dh;

		} else {

		    g.setColor(Color.blue);
		    g.drawLine(dx,dy,dx+dw,dy);

		    int ddw = (int)(2*(depth));
		    g.setColor(Color.orange);
		    g.drawLine(dx,dy,dx+ddw,dy);

		    dy++;
		}

	    }	// check if gap

	}	// each section

	return;
    
    }

    /**
     * Draws one column per section in scaffold order, every column the same width, with height
     * proportional to the section's length against the longest section and all columns standing on
     * one baseline. E.g. height 500, margin 50 and longest 2000 give 0.2 px per base, a 400 px
     * tall area, and a 1000-base section 200 px tall with its top at y 250.
     */
    protected void paintHorizontal(Graphics g) {
	
	int height=getHeight();
	int width=getWidth();
    
	// gray
	//
	g.setColor(Color.white.darker());
	g.fillRect(0, 0, width, height);


	TestScaffold ts=_testScaffold;

	if (ts==null) return;

	ScaffoldContigProperty tcp = this.model.getScaffoldContigProperty();

	ScaffoldMeta sMeta = tcp.getScaffoldMeta();

	// y top edge of graph ticks
	//
	int startY = 50;

	// x left edge of graph ticks
	//
	int startX = 50;

	Scaffold s=_testScaffold.getScaffold();

	int c_g=s.getSectionCount();
	//
	// draw the horizontal sets of lines
    
    
	int dx=startX;		// x position for start
			    
	int dy=startY;

	int maxLen=0;

	for (int i=0; i<c_g; i++) {
	    int slen = s.getSectionLength(i);
	    if (slen > maxLen) maxLen = slen;
	}

	// distribute along x axis
	//
	// example:width=300, xStart=50 == 200 pixels / 5 contigs == 40
	double scalex = (double)(width - 2*startX) / c_g;

	// distribute length along y axis
	//
	double scaley = (double)(height - 2*startY) / maxLen;

	int maxy2 = (int)(maxLen * scaley);

	g.setColor(Color.black);
	g.drawLine(startX, startY, width, startY); // horiz 1

	g.drawLine(startX, startY+maxy2, width, startY+maxy2); // horiz 2


	for (int i=0; i<c_g; i++) {
	    String n=s.getSection(i);

	    int slen=s.getSectionLength(i);

	    int dw = (int)(scalex);
	    int dh = (int)(slen * scaley);

	    // draw from bottom up
	    //
	    dy = startY + maxy2 - dh;

	    int cx = dx + (int)(scalex / 2);

	    
	    // check for gap
	    //
	    if (n.startsWith("gap")) {

		g.setColor(Color.red);
		g.fillRect(dx, dy, dw, dh);

		String str = String.valueOf(slen);

		g.drawString(str, cx-20, dy-10);


	    } else {
		g.setColor(Color.green);
		g.fillRect(dx, dy, dw, dh);

		String str = String.valueOf(slen);

		g.drawString(str, cx-20, dy-10);

		// get scaffolds for this contig
		List<Scaffold> sList = sMeta.getScaffolds(n);


		double depth = s.getSectionDepth(i);

		// Depth is drawn as a white line rising 10 px per depth unit from the baseline through the
		// column centre.
		int ddy = (int)(depth * 10);

		g.setColor(Color.white);

		int y1 = (startY + maxy2) - ddy;

		g.drawLine(cx, y1, cx, (startY + maxy2));


		String dstr = String.valueOf((int)depth);

		g.drawString(dstr, cx-10, y1);


		// A black strip under the baseline marks contigs that ScaffoldMeta places in more than one
		// scaffold.
		if (sList.size()>1) {
		    g.setColor(Color.black);
		    g.fillRect(dx, startY+maxy2, dw-1, 10);
		}

	    }
	    	    
	    // Advancing by the truncated width keeps every column step equal to dw.
	    dx += (int)scalex;

	}	// each section

	return;
    
    }

    /**
     * Draws the scaffold through a transform so drawing units are bases across and depth units
     * down. The view is positioned so base dcx sits at the horizontal centre, and that origin is
     * stored in vstartx for the mouse handlers; e.g. width 800, dcx 2000 and _scalex 0.2 give px =
     * 400 - 400 = 0.
     */
    protected void paintScaled(Graphics g) {
	
	int height=getHeight();
	int width=getWidth();
    
	// white
	//
	g.setColor(Color.white);
	g.fillRect(0, 0, width, height);

	
	TestScaffold ts=_testScaffold;

	if (ts==null) return;

	// y top edge of graph ticks
	//
	int textEndY = 50;

	// mouse tracking text x
	//
	int mtx=30;
	int mty=textEndY/2;

	g.setColor(Color.blue.darker());
	g.drawString(_mouseText, mtx, mty);

	Scaffold s=_testScaffold.getScaffold();
	double tl=s.getTotalLen();
	double md=s.getMaxDepth();

	int pw=(int)(tl*_scalex);
	int ph=(int)(md*_scaley);

	int pcx=(int)(dcx*_scalex);

	

	// center of view
	int vwidth=getWidth();
	int vcx=vwidth/2;
	


	int px=vcx-pcx;


	int py=textEndY;

	vstartx=px;
	vstarty=py;


	Graphics2D g2d = (Graphics2D) g;



	// get current
	AffineTransform saveAT = g2d.getTransform();

	// clone current
	AffineTransform at = new AffineTransform(saveAT);

	// add translation
	at.translate(px,py);
	// Translate first, then scale, so the offsets stay in pixels while everything drawn later is
	// in bases and depth units.
	at.scale(_scalex,_scaley);






	// set new
	g2d.setTransform(at);


	int oc=s.getSectionCount();

	int sx=0;

	// Pixel bounds divided by _scaley to become depth units inside the scaled space; contig bars
	// stand on gb and gaps start at gt.
	int gb=(int)((py+ph)/_scaley);
	int gt=(int)((py)/_scaley);

	for (int i=0;i<oc;i++) {
	    String n=s.getSection(i);

	    int slen=s.getSectionLength(i);

	    double depth=s.getSectionDepth(i);

	    int rx=0;
	    int ry=0;
	    int rw=0;
	    int rh=0;
    
	    rx=sx;
	    ry=gt;
	    rw=slen;
	    rh=((int)(depth));

	    
	    if (n.startsWith("gap")) {

		if (rw>0) {
		    g.setColor(Color.gray);
		    rh=(int)(md);
		    g.fillRect(rx,ry,rw,rh);
		} else {
		    g.setColor(Color.gray);
		    g.drawLine(rx,ry,rx,ry+rh);
		    sx++;
		}


	    } else {

		int ry2=gb;
		int ry1=ry2-rh;

		if (rw>0) {
		    g.setColor(Color.blue);
		    g.fillRect(rx+1,ry1,rw,rh);
		} else {
		    g.setColor(Color.orange);
		    g.drawLine(rx,ry1,rx,ry1+rh);
		    sx++;
		}


	    }

	    // Each section is followed by a one-base spacer, plus one more for sections with zero
	    // length.
	    sx=sx+slen+1;

	}



	// restore old
	g2d.setTransform(saveAT);

    }

    /**
     * Same base-and-depth transform as paintScaled but anchored 10 px from the top, with a red
     * frame around the whole plot, the mouse text below it, and contig bars hanging down from the
     * top edge while gaps fill the full maximum depth in white.
     */
    protected void paintScaledDown(Graphics g) {
    

	
	TestScaffold ts=_testScaffold;

	if (ts==null) return;

	Scaffold s=_testScaffold.getScaffold();
	double tl = (double) s.getTotalLen();
	double md = s.getMaxDepth();


	int pw=(int)(tl*_scalex);
	int ph=(int)(md*_scaley);

	int pcx=(int)(dcx*_scalex);

	// center of view
	int vwidth=getWidth();
	int vcx=vwidth/2;

	int px=vcx-pcx;
	int py=10;




	vstartx=px;
	vstarty=py;


	g.setColor(Color.red);
	g.drawRect(px+1, py+1, pw-2, ph-2);


	// text for current mouse position
	//
	int mtx=30;
	int mty=py+ph+20;
    
	g.drawString(_mouseText, mtx, mty);



	Graphics2D g2d = (Graphics2D) g;

	// get current
	AffineTransform saveAT = g2d.getTransform();

	// clone current
	AffineTransform at = new AffineTransform(saveAT);

	// add translation
	at.translate(px,py);
	at.scale(_scalex,_scaley);



	// set new
	g2d.setTransform(at);

    

	int oc=s.getSectionCount();

	int sx=0;


	for (int i=0;i<oc;i++) {
	    String n=s.getSection(i);

	    int slen=s.getSectionLength(i);

	    int width=slen;

	    double depth=s.getSectionDepth(i);

	    int rx=sx;
	    int ry=0;			
	    int rw=width;
	    int rh=((int)depth);



	    if (n.startsWith("gap")) {



		if (rw>0) {
		    g.setColor(Color.white);
		    rh=(int)(md);
		    g.fillRect(rx,ry,rw,rh);
		} else {
		    g.setColor(Color.white);
		    g.drawLine(rx,ry,rx,ry+rh);
		    sx++;
		}


	    } else {



		if (rw>0) {
		    g.setColor(Color.blue);
		    g.fillRect(rx+1,ry,rw,rh);
		} else {
		    g.setColor(Color.orange);
		    g.drawLine(rx,ry,rx,ry+rh);
		    sx++;
		}



	    }

	    sx=sx+width+1;


	}



	// restore old
	g2d.setTransform(saveAT);

    }

    /**
     * Magnifies the area around the cursor x in _magX: a 100 px window in scaffold-local
     * coordinates, taken by subtracting the strip's x, is outlined in red and redrawn five times
     * wider in a 500 by 50 box 100 px lower. It needs a selected scaffold whose rectangle was set
     * by paintComponentTS.
     */
    void drawMagnified(Graphics g) {

	Rectangle scaffoldRect=_testScaffold.getRectangle();

	
	int cw=100;
	int cx=_magX - (cw/2) - scaffoldRect.x;
	int cy=scaffoldRect.y;
	int ch=scaffoldRect.height;

	Rectangle cr = new Rectangle(cx,cy,cw,ch);

	// outline original
	g.setColor(Color.red);
	g.drawRect(cr.x+scaffoldRect.x,cr.y,cr.width,cr.height);

	double newscale=5.0;

	int ow=(int)(cw*newscale);

	int ox=_magX - (ow/2) + 50;
	int oy=cr.y+100;
	int oh=50;

	Rectangle or = new Rectangle(ox,oy,ow,oh);

	// draw outline before clipping
	g.setColor(Color.orange);
	g.fillRect(or.x - 1,or.y - 2,or.width+ 1,or.height+2);

	// limit area to drawn magnified text
	 g.setClip(or);

	// origin to 0.
	AffineTransform at = new AffineTransform();
	// Read right to left: shift the window start cr.x to 0, stretch x by 5, then move to the box's
	// x, so local x cr.x lands on or.x; y is unchanged.
	at.translate(or.x,0);

	// scale
	at.scale(newscale, 1.0);

	at.translate(-cr.x,0);




	// setTransform replaces the panel's existing transform rather than adding to it; the saved one
	// is put back at the end.
	Graphics2D g2d = (Graphics2D) g;

	// get current
	AffineTransform saveAT = g2d.getTransform();

	// set new
	g2d.setTransform(at);


	Scaffold s=_testScaffold.getScaffold();

	int oc=s.getSectionCount();

	int sx=0;

	for (int i=0;i<oc;i++) {
	    String n=s.getSection(i);

	    int slen=s.getSectionLength(i);

	    int width =(int)Math.round(slen*_scalex);

	    {

		// Only sections that overlap the window are filled; the others still advance x.
		if (sx<=cr.x+cr.width && sx+width>=cr.x) {


		    // draw the contigs by color

		    int rx=0;
		    int ry=0;
		    int rw=0;
		    int rh=0;

		    rx=sx;
		    ry=or.y;			
		    rw=width;
		    rh=or.height;
    
		    if (n.startsWith("gap")) {
			g.setColor(Color.white);
		    } else {
			g.setColor(Color.green.darker());
		    }

		    g.fillRect(rx,ry,rw,rh);

		}



	    }

	    sx=sx+width;


	    
	}



	// restore old
	g2d.setTransform(saveAT);

    }

    /**
     * Draws a header with id, length, contig count, gap count and largest gap, then places the
     * TestScaffold rectangle 55 px down at x 20, as long as the scaffold's length times _scalex
     * and 20 px high, and draws the strip and mouse text beneath it.
     */
    protected void paintComponentTS(Graphics g) {
	super.paintComponent(g);
	
	int w=getWidth();
	int h=getHeight();

	// paint gray background
	//
	g.setColor(Color.gray);
	g.fillRect(0, 0, w, h);

	// set default _scalex to use a width but lean to left

	if (_scalex==1.0) {
	    // While the scale still equals INIT_SCALE it is set so the longest scaffold in
	    // ScaffoldMeta fills the width less 50 px, which gives every scaffold the same scale.
	    ScaffoldContigProperty tcp = this.model.getScaffoldContigProperty();
	    int maxLen=tcp.getScaffoldMeta().getMaxLen();
	    _scalex = (double)(w-50)/maxLen;
	}

	// y value header
	//
	int py=30;

	TestScaffold ts=_testScaffold;

	if (ts==null) return;
    
	int graphH=20;		// contig
	int gapH=5;


	int textH=30;		// text labels

    
	int px=20;
    
	Scaffold s = ts.getScaffold();

	String str = "Id:"+s.getId()+" len:"+s.getTotalLen();
	str += " c:"+s.getContigCount()+" g:"+s.getGapCount();
	str += " lg:"+s.getLargestGap();


	g.setColor(Color.black);
	g.drawString(str, px, py);


	// put scaffold below
	py+=(gapH+graphH);

	int tsy = py;
	// The location and size have to be set before drawTestScaffold, which reads the rectangle for
	// its origin and height.
	ts.setLocation(px,tsy);

	int tl=s.getTotalLen();

	int twidth=(int)Math.round(tl*_scalex);

	ts.setSize(twidth,graphH);

	drawTestScaffold(g,ts);

	py=tsy+graphH+40;
	g.drawString(_mouseText, px, py);

    }

    /**
     * Lists every scaffold, or only those ScaffoldMeta links to the selected contig's name, sorted
     * longest first. All rows share one scale so the longest fills the width less 50 px; e.g.
     * width 850 and longest 16000 give 0.05 px per base. Each row is a 20 px label band plus a 40
     * px depth graph from drawScaffold_DepthUp and a 20 px gap, 80 px in all.
     */
    protected void paintComponentX(Graphics g) {
	super.paintComponent(g);
	
	int w=getWidth();
	int h=getHeight();

	// paint gray background
	//
	g.setColor(Color.gray.brighter());


	g.fillRect(0, 0, w, h);

	//
	// find factor for largest scaffold
    
	ScaffoldContigProperty tcp = this.model.getScaffoldContigProperty();

	Collection<Scaffold> scaffolds = tcp.getScaffoldMeta().getScaffolds();

	if (_testContig != null) {

	    String cn = _testContig.getName();

	    scaffolds = tcp.getScaffoldMeta().getScaffolds(cn);

	}


	// Copied into a list because Collections.sort needs a List and the collection from
	// ScaffoldMeta is not modified.
	List<Scaffold> sList = new ArrayList<Scaffold> (scaffolds);

	ScaffoldLengthComparator slc = new ScaffoldLengthComparator();

	Collections.sort(sList, slc); // sort

	int maxLen=0;

	for (Scaffold s : sList) {
	    int tl=s.getTotalLen();
	    if (tl>maxLen) maxLen=tl;
	}

	double scale = (double)(w-50)/maxLen;

	// paint scaffolds

	int py=10;

	int textH=20;		// text labels
	int graphH=40;		// contig
	int gapH=20;

	int px=20;
    
	for (Scaffold s : sList) {

	    String str = "Id:"+s.getId()+" len:"+s.getTotalLen();
	    str += " c:"+s.getContigCount()+" g:"+s.getGapCount();
	    str += " lg:"+s.getLargestGap();

	    g.setColor(Color.blue);
	    g.drawString(str, px, py+textH/2);

	    drawScaffold_DepthUp(g,px,py+textH,s,scale,graphH);

	    py+=graphH+gapH+textH;
	}



    }

    public void adjustSize(int increment) {
    }

    public void updateLayout() {
	repaint();
    }

    /** Called when the selection has changed in another view. */
    public void propertyChanged(Property property) {
	updateLayout();
	
    }


    private class MouseTracker extends MouseInputAdapter {

	public void mousePressed(MouseEvent e) {

	    imx=e.getX();
	    imy=e.getY();

	}

	public void mouseDragged(MouseEvent e) {

	    dmx=e.getX();
	    dmy=e.getY();

	    dragging = true;

	    repaint();


	}

	public void mouseReleased(MouseEvent e) {

	    // The drag state is cleared first so the next paint drops the outline even when no zoom
	    // follows.
	    boolean wasDragging = dragging;
	    dragging = false;

	    // center of the dragged range, in scaffold coordinates
	    int cx=imx+ (int)((dmx-(double)imx)/2);
	    // Converts the drag's centre and width from pixels to bases; e.g. a drag from 100 to 300
	    // with vstartx 0 and _scalex 0.5 gives centre base 400 and width 400 bases.
	    int cdx = (int)((cx-vstartx)/_scalex);

	    int ddx = (int)((dmx-imx)/_scalex);

	    // A plain click, a leftward drag or a drag narrower than one base changes nothing but the
	    // repaint.
	    if (!wasDragging || ddx<=0) {
		repaint();
		return;
	    }

	    int width=getWidth();

	    // zoom so the dragged range fills the view
	    _scalex =(double)width / ddx;

	    // Zoom so the dragged bases fill the width and centre on them; with the numbers above and
	    // width 800, _scalex becomes 2.0 and dcx 400.
	    dcx=cdx;

	    repaint();

	}

	public void mouseMoved(MouseEvent e) {

	    if (_testScaffold==null) return;

	    int mx=e.getX();

	    // Same pixel-to-base conversion as the drag handlers, relying on vstartx from the last
	    // scaled paint.
	    int dx = (int)((mx-vstartx)/_scalex);

	    int tindex = _testScaffold.getContigOrGapIndex(dx);


	    // test for no match
	    //
	    if (tindex<0) return;
	    
	    // Magnifier position and status text are updated only when the cursor is over a section.
	    _magX=mx;

	    String n=_testScaffold.getScaffold().getSection(tindex);

	    if (n.startsWith("gap")) {
		int len=_testScaffold.getScaffold().getSectionLength(tindex);
		_mouseText = n + " index:"+tindex+" len:"+len;
		// g1 and g2 report the lengths of the sections before and after the gap, with "---"
		// standing in at either end of the scaffold.
		if (tindex==0) {
		    int g2len=_testScaffold.getScaffold().getSectionLength(tindex+1);
		    _mouseText = _mouseText  + " g1:" + "---" + " g2:" + g2len;

		} else if (tindex==_testScaffold.getScaffold().getSectionCount()-1) {
		    int g1len=_testScaffold.getScaffold().getSectionLength(tindex-1);
		    _mouseText = _mouseText  + " g1:" + g1len + " g2:" + "---" ;


		} else {
		    int g1len=_testScaffold.getScaffold().getSectionLength(tindex-1);
		    int g2len=_testScaffold.getScaffold().getSectionLength(tindex+1);
		    _mouseText = _mouseText  + " g1:" + g1len + " g2:" + g2len;
		}


		repaint();
	    }

	}


	/**
	 * Left click zooms in by 1.5; any other button recentres on the clicked base offset.
	 */
	public void mouseClicked(MouseEvent e) {

	    int mx=e.getX();
	    int my=e.getY();

	    int dx = (int)((mx-vstartx)/_scalex);

	    int dy = (int)((my-10)/_scaley);

		// adjust scale
		if (e.getButton() == MouseEvent.BUTTON1) {
		    _scalex = _scalex * 1.5;
		} else {
		    dcx=dx;
		}

		repaint();

	}

    }

    /**
     * Offers a one-item popup at the given point that opens the alignment for the contig named
     * here.
     */
    private void doMenu(String contigName, int x, int y) {
	
	String rowLabel="Show Alignment of " + contigName;

	OpenContigAlignmentAction a = new OpenContigAlignmentAction(rowLabel, contigName);

	JMenuItem menuItem= new JMenuItem(a);

	JPopupMenu menu = new JPopupMenu();
	menu.add (menuItem);

	menu.show(this,x,y);

    }


    /**
     * Menu action that loads the stored contig into the presentation model and then fires the
     * model's show-alignment-tab action with a new event, so the content is in place before the
     * tab is shown.
     */
    class OpenContigAlignmentAction extends AbstractAction {
	String contigName;

	public OpenContigAlignmentAction(String label, String contigName) {
	    super(label);

	    this.contigName = contigName;
	}
        
	public void actionPerformed(ActionEvent e) {
    
	    ProjectPresentationModel ppm = _ppm;
	
	    // The name is the one stored when the menu was opened for this contig.
	    String contigName=this.contigName;

	    System.out.println("DBG TSG contigName:"+contigName);

	    // Loading the contig before firing the action means the tab opens on this contig.
	    ppm.updateContigContent(contigName);

	    ActionPerformer ap=(ActionPerformer) ppm.getActions().get(AppAction.ShowAlignmentResultsTab); 

	    int id=123;
	    String cmd="showAlignmentTab";

	    ActionEvent ae = new ActionEvent(this, id, cmd);

	    ap.actionPerformed(ae);

	}

    }





    /**
     * Orders scaffolds by total length, longest first; equal lengths compare as 0, and the stable
     * sort keeps their original order.
     */
    class ScaffoldLengthComparator implements Comparator {

	public int compare(Object o1, Object o2) {

	    Scaffold s1 = (Scaffold) o1;
	    Scaffold s2 = (Scaffold) o2;

	    if (s1.getTotalLen() > s2.getTotalLen()) return -1;
	    if (s1.getTotalLen() < s2.getTotalLen()) return 1;
		
	    
	    return 0;

	}

    }





}
