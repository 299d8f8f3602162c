/*
 * Keeps the full list of LayoutContig objects, rebuilding it from scratch each time the underlying
 * ContigProperty reports a change. The rebuild creates one LayoutContig for each edge group of
 * each contig and indexes them by contig id. Changes raised by the LayoutContigs themselves are
 * only passed on through doUpdate. changeCnt counts the rebuilds.
 */
package com.melsato.assembly.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class LayoutContigProperty extends Property implements PropertyListener
{
	private Vector<LayoutContig> contigs;
	private ContigProperty cp;  // low level actual data
	/**
	 * Maps a contig id to its LayoutContigs, in edge-group order.
	 */
	private Map<Integer, List<LayoutContig>> idMap;
	/**
	 * Rises only on a rebuild, so a caller can compare it to tell that the old LayoutContig
	 * objects are gone.
	 */
	private int changeCnt;

	public LayoutContigProperty(ContigProperty p)
	{
		cp = p;
		contigs = new Vector<LayoutContig>();
		// The list stays empty until the first ContigProperty change arrives.
		cp.addListener(this);
		idMap = new HashMap<Integer, List<LayoutContig>>();
		changeCnt = 0;
	}
	
	protected void doUpdate()
	{
		super.doUpdate();
	}
	
	public void adjustSize(int increment)
	{
		Iterator<LayoutContig> i = contigs.iterator();
		while (i.hasNext())
		{
			i.next().adjustSize(increment);
		}
		
		doUpdate();
	}

	public void propertyChanged(Property p)
	{
		if (p instanceof ContigProperty)
		{
			// A rebuild discards every previous LayoutContig, together with its position, flags
			// and attached edges. For example, a contig with two edge groups yields two entries
			// with consecutive indices, for groups 0 and 1.
			contigs.clear();
			idMap.clear();
			for (int i = 0; i < cp.size(); i++)
			{
				Contig c = cp.get(i);
				for (int j = 0; j < c.getNumEdgeGroups(); j++)
				{
					LayoutContig lc = new LayoutContig(cp.get(i), j);
					// The index equals the list position, so get(c.getIndex()) returns c.
					lc.setIndex(contigs.size());
					lc.addListener(this);
					contigs.add(lc);

					int id = c.getId();
					List<LayoutContig> l = idMap.get(id);
					if (l == null)
					{
						l = new ArrayList<LayoutContig>();
						idMap.put(id, l);
					}
					l.add(lc);
				}
			}
			changeCnt++;

			doUpdate();
		}
		else if (p instanceof LayoutContig)
		{
			doUpdate();
		}
	}

	public int getChangeCnt() { return changeCnt; }

	/**
	 * Compares by identity, so an object left over from before a rebuild gives false even if its
	 * id still exists.
	 */
	public boolean exists(LayoutContig c)
	{
		List<LayoutContig> l = idMap.get(c.getContig().getId());
		if (l == null) return false;
		Iterator<LayoutContig> i = l.iterator();
		while (i.hasNext())
		{
			LayoutContig c2 = i.next();
			if (c == c2) return true;
		}
		return false;
	}

	public int size() { return contigs.size(); }
	public LayoutContig get(int i) { return contigs.get(i); }

	public Vector<LayoutContig> findById(int id)
	{
		Vector<LayoutContig> results = new Vector<LayoutContig>();
		List<LayoutContig> l = idMap.get(id);
		// An unknown id gives an empty vector, never null.
		if (l == null) return results;
		Iterator<LayoutContig> i = l.iterator();
		while (i.hasNext())
		{
			LayoutContig c = i.next();
			if (c.getContig().getId() == id)
				results.add(c);
		}
		
		return results;
	}
	
	/**
	 * Ids with no entry are skipped, and a duplicated id contributes its contigs twice.
	 */
	public Vector<LayoutContig> findByIds(Vector<Integer> ids)
	{
		Vector<LayoutContig> results = new Vector<LayoutContig>();
		Iterator<Integer> it = ids.iterator();
		while (it.hasNext())
		{
			Integer id = it.next();
			List<LayoutContig> l = idMap.get(id);
			if (l == null) continue;
			Iterator<LayoutContig> i = l.iterator();
			while (i.hasNext())
			{
				LayoutContig c = i.next();
				results.add(c);
			}			
		}

		return results;
	}
	
	public LayoutContig findByGroup(int id, int groupId)
	{
		List<LayoutContig> l = idMap.get(id);
		if (l == null) return null;
		Iterator<LayoutContig> i = l.iterator();
		while (i.hasNext())
		{
			LayoutContig c = i.next();
			if (c.getContig().getId() == id)
				if (c.getEdgeGroup() == groupId)
					return c;
		}

		// This assert only fires when assertions are enabled; otherwise an unmatched group returns
		// null, and LayoutEdgeProperty checks for that.
		assert(false);
		return null;
	}

	public Contig getContig(int i) { return contigs.get(i).getContig(); }

	public int getIndex(LayoutContig c) { return c.getIndex(); }
}
