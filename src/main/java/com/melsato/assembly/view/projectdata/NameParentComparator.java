package com.melsato.assembly.view.projectdata;

import com.melsato.Pair;

import java.io.File;
import java.util.Comparator;

/**
 * A name comparator that compares the Names (Strings)
 * of pairs of (String, File) (contigs, parent filename) pairs.
 * If the contigs name are the same, use the file path to 
 * distinguish them.
 */
public class NameParentComparator implements Comparator<Pair<String, File>>{

	/**
	 * Orders null before any non-null value and treats two nulls as equal. Otherwise it uses
	 * compareTo.
	 */
	private static <T> int nullCompare(final Comparable<T> o1, final T o2) {
		if (o1 == null) {
			return o2 == null ? 0 : -1;
		} else {
			return o2 == null ? +1 : o1.compareTo(o2);
		}
	    }

	@Override
	public int compare(Pair<String, File> o1, Pair<String, File> o2) {
		String s1 = o1.getFirst();
		String s2 = o2.getFirst();
		int sCompare = nullCompare(s1, s2);
		// Parent file paths are compared only when the names are equal, including when both names
		// are null.
		if (sCompare == 0) {
			File f1 = o1.getSecond();
			File f2 = o2.getSecond();
			return nullCompare(f1, f2);
		} else {
			return sCompare;
		}
     }
	
}
