/*
 * Holds an int length, starting at 0, and notifies listeners only when a new value differs.
 */
package com.melsato.assembly.graph;

public class LongLenProperty extends Property
{
	private int	length;

	public LongLenProperty()
	{
	}

	public int getLength()
	{
		return length;
	}
	
	public void setLength(int len)
	{
		if (len != length)
		{		 
			length = len;
			doUpdate();
		}
	}
}
