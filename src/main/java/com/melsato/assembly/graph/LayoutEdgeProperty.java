/*
 * Keeps the full list of LayoutEdge objects, rebuilding it whenever the EdgeProperty changes. For
 * each group of each Edge, the rebuild looks up the two LayoutContigs by contig id and group and
 * creates a LayoutEdge. It also adds that LayoutEdge to both contigs' end lists. Changes from the
 * layout contigs are only relayed through doUpdate.
 */
package com.melsato.assembly.graph;

import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LayoutEdgeProperty extends Property implements PropertyListener
{
	private final Log log = LogFactory.getLog(getClass());

	Vector<LayoutEdge> edges;
	LayoutContigProperty lcp; // layout property
	int changeCnt;

	public LayoutEdgeProperty(EdgeProperty p, LayoutContigProperty l)
	{
		lcp = l;
		// Listens to both the layout contigs and the raw edges, so it can relay contig changes and
		// rebuild when edges change.
		lcp.addListener(this);
		edges = new Vector<LayoutEdge>();
		p.addListener(this);
		changeCnt = 0;
	}
	
	protected void doUpdate()
	{
		super.doUpdate();
	}

	public void propertyChanged(Property p)
	{
		if (p instanceof EdgeProperty)
		{
			EdgeProperty ep = (EdgeProperty) p;

			edges.clear();
			for (int i = 0; i < ep.size(); i++)
			{
				Edge e = ep.get(i);
				// An Edge with several groups yields one LayoutEdge per group, each tied to the
				// LayoutContigs of the matching groups.
				int num = e.getNumGroups();
				for (int x = 0; x < num; x++)
				{
					// These lookups assume LayoutContigProperty has already been rebuilt from the
					// same contig data; otherwise they return null.
					LayoutContig c1 = lcp.findByGroup(e.getContig(0).getId(),
						e.getGroup(e.getEnd(0), x));
					LayoutContig c2 = lcp.findByGroup(e.getContig(1).getId(),
						e.getGroup(e.getEnd(1), x));
					
					// Missing contigs are logged here and their group is skipped.
					if (c1 == null)
					{
						log.error("Cannot find contig1 from edge "
							+ e.toString()
							+ "  id=" + e.getContig(0).getId()
							+ "  end=" + e.getEnd(0)
							+ "  x=" + x
							+ "  num=" + num
							+ " group=" + e.getGroup(e.getEnd(0), x));
					}
					if (c2 == null)
					{
						log.error("Cannot find contig2 from edge "
							+ e.toString()
							+ "  id=" + e.getContig(1).getId()
							+ "  end=" + e.getEnd(1)
							+ "  x=" + x
							+ "  num=" + num
							+ " group=" + e.getGroup(e.getEnd(1), x));
					}
					
					if (c1 == null || c2 == null)
						continue;
					LayoutEdge le = new LayoutEdge(e, x, c1, c2);
					// The index equals the list position, so get(le.getIndex()) returns le.
					le.setIndex(edges.size());
					// Registered under the end number of the matching Edge end, which lets a
					// contig's getEdge(end, n) find it.
					c1.addEdge(e.getEnd(0).getEnd(), le);
					c2.addEdge(e.getEnd(1).getEnd(), le);
					edges.add(le);
				}
			}
			// Rises only on a rebuild, so a caller can detect new LayoutEdge objects.
			changeCnt++;

			doUpdate();
		}
		else if (p instanceof LayoutContig
		         || p instanceof LayoutContigProperty)
		{
			doUpdate();
		}
	}

	public int getChangeCnt() { return changeCnt; }

	public int size() { return edges.size(); }
	public LayoutEdge get(int i) { return edges.get(i); }

	/**
	 * Matches on the underlying Edge's index, so one Edge can return several LayoutEdges, one per
	 * group. With no match the result is an empty vector.
	 */
	public Vector<LayoutEdge> findByIndex(int index)
	{
		Vector<LayoutEdge> results = new Vector<LayoutEdge>();
		Iterator<LayoutEdge> it = edges.iterator();
		while (it.hasNext())
		{
			LayoutEdge e = it.next();
			if (e.getEdge().getIndex() == index)
				results.add(e);
		}
		return results;
	}
	
	public Edge getEdge(int i) { return edges.get(i).getEdge(); }
}
