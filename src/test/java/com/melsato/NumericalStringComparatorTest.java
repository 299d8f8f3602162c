/*
 * Sorts mixed names with NumericalStringComparator: null comes first, and digit runs compare by
 * value even past the long range. So "contig02" precedes "contig2", which precedes "contig10",
 * while other text compares character by character.
 */
package com.melsato;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class NumericalStringComparatorTest
{
    @Test
    public void digitRunsCompareByValueAndTextLexically() {
        List<String> names = Arrays.asList("contig10", "contig2", null, "chr2b", "contig02", "chr2a", "contig1x",
                                           "contig99999999999999999999", "contig100000000000000000000", "b");
        names.sort(new NumericalStringComparator());
        assertEquals(Arrays.asList(null, "b", "chr2a", "chr2b", "contig1x", "contig02", "contig2", "contig10",
                                   "contig99999999999999999999", "contig100000000000000000000"), names);
    }
}
