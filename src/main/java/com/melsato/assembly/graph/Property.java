/*
 * Keeps listeners and notifies them in the order they were added when a subclass calls doUpdate.
 * Between startGroupUpdate and finishGroupUpdate, any number of updates collapse into one
 * notification at finish; groups are not counted, so they do not nest.
 */
package com.melsato.assembly.graph;

import java.util.ArrayList;

public class Property
{
	ArrayList<PropertyListener>	listeners;
	boolean delayNotify; 
	boolean performDelayedNotify; 

	public Property()
	{
		listeners = new ArrayList<PropertyListener>();
		delayNotify = false;
		performDelayedNotify = false;
	}
	
	public void addListener(PropertyListener p)
	{
		listeners.add(p);
	}
	
	public void removeListener(PropertyListener p)
	{
		// Removes every entry identical to the listener, walking backward so removals do not shift
		// indexes not yet visited.
		for (int i = listeners.size() - 1; i >= 0; i--)
		{
			if (listeners.get(i) == p)
			{
				listeners.remove(i);
			}
		}
	}
	
	public void startGroupUpdate()
	{
		delayNotify = true;
		performDelayedNotify = false;
	}
	public void finishGroupUpdate()
	{
		delayNotify = false;
		
		if (performDelayedNotify)
		{
			performDelayedNotify = false;
			doUpdate();
		}
	}

	protected void doUpdate()
	{
		if (delayNotify)
		{
			performDelayedNotify = true;
		}
		else
		{
			for (int i = 0; i < listeners.size(); i++)
			{
				listeners.get(i).propertyChanged(this);
			}
		}
	}
}
