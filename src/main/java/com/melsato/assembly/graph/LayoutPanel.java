/*
 * Draws contigs and edges from a LayoutModel and lets the user select and drag contigs with the
 * mouse. Notifications from the model's selected, visible-contig and visible-edge properties reach
 * propertyChanged, which refits the preferred size and repaints. A press picks the contig under
 * the pointer, and dragging then releasing moves it. A right-button press on a contig opens a
 * popup that loads its content into the ProjectPresentationModel and shows the alignment tab.
 */
package com.melsato.assembly.graph;

import com.melsato.assembly.AppAction;
import com.melsato.assembly.model.ProjectPresentationModel;
import com.melsato.ui.action.ActionPerformer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.MouseInputAdapter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LayoutPanel extends JPanel implements PropertyListener
{
	private final Log			log			= LogFactory.getLog(this.getClass());
	private LayoutModel			model;
	/**
	 * Index into the visible contig property of the contig being dragged, or -1 when the last
	 * press hit no contig.
	 */
	private int					dragIndex;
	/**
	 * Contig position minus the press point, so the grabbed spot stays under the pointer while
	 * dragging.
	 */
	private int					dragOffsetX;
	private int					dragOffsetY;

	/**
	 * Read by the popup action's actionPerformed, so it must be set before that menu item is
	 * chosen.
	 */
	private ProjectPresentationModel 			_ppm;
	
	public void setPPM(ProjectPresentationModel ppm)
	{
		_ppm = ppm;
	}

	
	public LayoutPanel(LayoutController controller, LayoutModel model)
	{
		this.model = model;
		model.getSelectedProperty().addListener(this);
		model.getVisibleLayoutContigProperty().addListener(this);
		model.getVisibleLayoutEdgeProperty().addListener(this);
		MouseTracker tracker = new MouseTracker();
		this.addMouseListener(tracker);
		this.addMouseMotionListener(tracker);
		dragIndex = -1;
		dragOffsetX = 0;
		dragOffsetY = 0;
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		LayoutContig s = model.getSelectedProperty().getContig();

		VisibleLayoutContigProperty vlcp = model.getVisibleLayoutContigProperty();
		for (int i = 0; i < vlcp.size(); i++)
		{
			LayoutContig c = vlcp.get(i);
			if (c.isVisible())
			{
				// The selected contig is matched by identity and drawn with the highlight flag
				// set.
				c.draw(g, (c == s));
			}
		}

		// Scaffold edges get their own pass before the other edges, and both come after the
		// contigs, so non-scaffold edges paint over scaffold edges and edges over contigs.
		VisibleLayoutEdgeProperty vlep = model.getVisibleLayoutEdgeProperty();
		for (int i = 0; i < vlep.size(); i++)
		{
			LayoutEdge e = vlep.get(i);
			if (e.isVisible() && e.getEdge().isScaffoldEdge())
			{
				e.draw(g);
			}
		}

		for (int i = 0; i < vlep.size(); i++)
		{
			LayoutEdge e = vlep.get(i);
			if (e.isVisible() && !e.getEdge().isScaffoldEdge())
			{
				e.draw(g);
			}
		}
	}

	public void adjustSize(int increment)
	{
		model.getLayoutContigProperty().adjustSize(increment);
	}

	/**
	 * Fits the preferred size to the bottom-right corner of the visible contigs plus a 30-pixel
	 * margin; a contig at x=100 with width 50 gives a width of 180. With no visible contigs the
	 * size is 0 by 0.
	 */
	public void updateLayout()
	{
		Dimension area = new Dimension(0, 0);
		VisibleLayoutContigProperty vlcp = model.getVisibleLayoutContigProperty();
		for (int i = 0; i < vlcp.size(); i++)
		{
			LayoutContig c = vlcp.get(i);
			if (c.isVisible())
			{
				Rectangle r = c.getDrawArea();
				if (r.x + r.width + 30 > area.width)
					area.width = r.x + r.width + 30;
				if (r.y + r.height + 30 > area.height)
					area.height = r.y + r.height + 30;
			}
		}
		if (getPreferredSize() != area)
		{
			setPreferredSize(area);
			revalidate();
		}
		repaint();
	}

	public void propertyChanged(Property p)
	{
		updateLayout();
	}

	private class MouseTracker extends MouseInputAdapter
	{
		public void mousePressed(MouseEvent e)
		{
			int x = e.getX();
			int y = e.getY();
			dragIndex = -1;
			dragOffsetX = 0;
			dragOffsetY = 0;
			int dragDist = 0;
			VisibleLayoutContigProperty vlcp = model.getVisibleLayoutContigProperty();
			for (int i = 0; i < vlcp.size(); i++)
			{
				LayoutContig c = vlcp.get(i);
				if (c.isVisible())
				{
					Rectangle r = c.getDrawArea();
					if (r.x <= x && x < r.x + r.width && r.y <= y && y < r.y + r.height)
					{
						// Among overlapping hits, the contig whose anchor point is nearest by
						// Manhattan distance wins, and a tie keeps the earlier index. Pressing at
						// (10,10) over anchors (0,0) and (12,15) gives distances 20 and 7, so the
						// second is picked with offsets 2 and 5.
						int dist = Math.abs(x - c.getX()) + Math.abs(y - c.getY());
						if (dragIndex == -1 || dist < dragDist)
						{
							dragIndex = i;
							dragOffsetX = c.getX() - x;
							dragOffsetY = c.getY() - y;
							dragDist = dist;
						}
					}
				}
			}
			if (dragIndex == -1)
			{
				model.setSelectedContig(null);
			}
			else
			{
				model.setSelectedContig(vlcp.get(dragIndex));
				vlcp.get(dragIndex).setDragging(true);
			}
			
			// Equality with the mask means the right button with no other modifier held, and the
			// menu opens only over a contig.
			if (e.getModifiers() == InputEvent.BUTTON3_MASK && dragIndex != -1)  // right mouse
			{
				LayoutContig lc = vlcp.get(dragIndex);
				String contigName = lc.getContig().getName();
				doMenu(contigName, x, y);
			}
		}

		public void mouseDragged(MouseEvent e)
		{
			if (dragIndex != -1)
			{
				updateDrag(e);
			}
		}

		public void mouseReleased(MouseEvent e)
		{
			if (dragIndex != -1)
			{
				updateDrag(e);
				model.getVisibleLayoutContigProperty().get(dragIndex).setDragging(false);
				dragIndex = -1;
			}
		}
		
		/**
		 * Moves the contig to the pointer plus the stored offset, setting each axis only when it
		 * differs; with offset 2 and pointer x 30, the drag x becomes 32.
		 */
		public void updateDrag(MouseEvent e)
		{
			int x = e.getX();
			int y = e.getY();
			LayoutContig c = model.getVisibleLayoutContigProperty().get(dragIndex);
			if (c.getX() - dragOffsetX != e.getX())
			{
				c.setDragX(e.getX() + dragOffsetX);
			}
			if (c.getY() - dragOffsetY != e.getY())
			{
				c.setDragY(e.getY() + dragOffsetY);
			}
		}
	}	
	private void doMenu(String contigName, int x, int y)
	{	
		String rowLabel = "Show Alignment of " + contigName;
		OpenContigAlignmentAction action = new OpenContigAlignmentAction(rowLabel, contigName);
		JMenuItem menuItem = new JMenuItem(action);
		JPopupMenu menu = new JPopupMenu();
		menu.add(menuItem);
		menu.show(this, x, y);
	}
	
	class OpenContigAlignmentAction	extends AbstractAction
	{

		String	contigName;

		public OpenContigAlignmentAction(String label, String contigName)
		{
			super(label);
			this.contigName = contigName;
		}

		public void actionPerformed(ActionEvent e)
		{
			// The name is the one stored when the menu was opened for this contig.
			String contigName = this.contigName;
			
			// Loads the chosen contig's content before the alignment tab is shown through the
			// ShowAlignmentResultsTab entry, which is cast to ActionPerformer.
			_ppm.updateContigContent(contigName);
			
			ActionPerformer ap = (ActionPerformer) _ppm.getActions().get(AppAction.ShowAlignmentResultsTab);
			int id = 123;
			String cmd = "showAlignmentTab";
			ActionEvent ae = new ActionEvent(this, id, cmd);
			ap.actionPerformed(ae);
		}

	}
}
