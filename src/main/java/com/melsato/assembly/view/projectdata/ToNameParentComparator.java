/*
 * Orders values of any type by mapping each one through the supplied function to a name and File
 * pair, then comparing those pairs with a NameParentComparator.
 */
package com.melsato.assembly.view.projectdata;

import com.melsato.F1;
import com.melsato.Pair;

import java.io.File;
import java.util.Comparator;

/**
 * Given a mapping from T to Pair<String, File>, compares T's
 */
public class ToNameParentComparator<T> implements Comparator<T> {
    private final NameParentComparator nameParentComparator;
    private final F1<T, Pair<String, File>> toPair;

    public ToNameParentComparator(F1<T, Pair<String, File>> toPair) {
        this.toPair = toPair;
        this.nameParentComparator = new NameParentComparator();
    }
    public int compare(T o1, T o2) {
        // Both arguments are mapped anew on every comparison.
        return nameParentComparator.compare(toPair.call(o1), toPair.call(o2));
    }
}
