/*
 * Callback that a Property invokes, passing itself, when it notifies.
 */
package com.melsato.assembly.graph;

public interface PropertyListener
{
	public void propertyChanged(Property p);
}
