package com.melsato;

import java.util.Comparator;

/**
 * Orders strings so that embedded runs of digits compare by numeric value and the text between
 * them lexically, e.g. "contig2" before "contig10". Null sorts before any string.
 */
public class NumericalStringComparator implements Comparator<String>
{
    public int compare(String s1, String s2) {
        if (s1 == null || s2 == null) {
            return s1 == null ? (s2 == null ? 0 : -1) : 1;
        }
        int i = 0;
        int j = 0;
        while (i < s1.length() && j < s2.length()) {
            int endI = chunkEnd(s1, i);
            int endJ = chunkEnd(s2, j);
            boolean digitsI = Character.isDigit(s1.charAt(i));
            boolean digitsJ = Character.isDigit(s2.charAt(j));
            int result;
            if (digitsI && digitsJ) {
                result = compareNumbers(s1.substring(i, endI), s2.substring(j, endJ));
            }
            else {
                result = s1.substring(i, endI).compareTo(s2.substring(j, endJ));
            }
            if (result != 0) {
                return result;
            }
            i = endI;
            j = endJ;
        }
        if (i < s1.length() || j < s2.length()) {
            return i < s1.length() ? 1 : -1;
        }
        // Equal by value, e.g. "a01" and "a1": fall back to the plain order.
        return s1.compareTo(s2);
    }

    /**
     * Returns the end of the run of digits or of non-digits that starts at start.
     */
    private static int chunkEnd(String s, int start) {
        boolean digits = Character.isDigit(s.charAt(start));
        int end = start + 1;
        while (end < s.length() && Character.isDigit(s.charAt(end)) == digits) {
            end++;
        }
        return end;
    }

    /**
     * Compares two digit runs by value, without limit on their length.
     */
    private static int compareNumbers(String n1, String n2) {
        String a = stripLeadingZeros(n1);
        String b = stripLeadingZeros(n2);
        if (a.length() != b.length()) {
            return a.length() < b.length() ? -1 : 1;
        }
        return a.compareTo(b);
    }

    private static String stripLeadingZeros(String n) {
        int k = 0;
        while (k < n.length() - 1 && n.charAt(k) == '0') {
            k++;
        }
        return n.substring(k);
    }
}
