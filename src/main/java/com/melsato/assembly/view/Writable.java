package com.melsato.assembly.view;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * Something that writes its text to a PrintWriter, in its own layout or split by a given
 * delimiter.
 */
public interface Writable {
	/**
	 * Used to write text
	 * 
	 * @param writer
	 * @throws IOException
	 */
	public abstract void write(PrintWriter writer) throws IOException;

	/**
	 * 
	 * @param writer
	 * @param delim
	 *            delimiter used
	 * @throws IOException
	 */
	public abstract void write(PrintWriter writer, String delim)
			throws IOException;

}
