/*
 * Checks that zip pairs two lists up to the shorter one, that unzip splits pairs back into two
 * lists the caller can extend, and that getLastElementList gives a list holding only the last
 * element, or an empty list for empty input.
 */
package com.melsato.collections;

import static org.junit.Assert.assertEquals;

import com.melsato.Pair;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ListUtilsImplTest
{
    private final ListUtils listUtils = new ListUtilsImpl();

    @Test
    public void zipThenUnzipRestoresModifiableLists() {
        // Three strings and two numbers give two pairs; "c" has no partner and is dropped.
        List<Pair<String, Integer>> zipped = listUtils.zip(Arrays.asList("a", "b", "c"), Arrays.asList(1, 2));
        assertEquals(2, zipped.size());
        assertEquals("b", zipped.get(1).getFirst());
        assertEquals(Integer.valueOf(2), zipped.get(1).getSecond());

        Pair<List<String>, List<Integer>> unzipped = listUtils.unzip(zipped);
        assertEquals(Arrays.asList("a", "b"), unzipped.getFirst());
        assertEquals(Arrays.asList(1, 2), unzipped.getSecond());
        // The caller keeps adding rows to the unzipped lists.
        unzipped.getFirst().add("d");
        unzipped.getSecond().add(4);
    }

    @Test
    public void lastElementList() {
        assertEquals(Arrays.asList("z"), listUtils.getLastElementList(Arrays.asList("x", "y", "z")));
        assertEquals(Collections.emptyList(), listUtils.getLastElementList(Collections.emptyList()));
    }
}
