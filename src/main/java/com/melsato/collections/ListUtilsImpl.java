/*
 * Builds a new ArrayList for each operation, sized up front from the input, and never changes the
 * input lists; both zip and unzip make their pairs with PairImpl.
 */
package com.melsato.collections;

import com.melsato.Pair;
import com.melsato.PairImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Standard {@link ListUtils}.
 */
public class ListUtilsImpl implements ListUtils
{
    public <T> List<T> getLastElementList(List<T> list) {
        List<T> last = new ArrayList<T>(1);
        // An empty list gives an empty result rather than an exception from get(-1).
        if (!list.isEmpty()) {
            last.add(list.get(list.size() - 1));
        }
        return last;
    }

    public <A, B> List<Pair<A, B>> zip(List<A> firsts, List<B> seconds) {
        // Extra elements of the longer list are dropped: sizes 3 and 5 give 3 pairs.
        int size = Math.min(firsts.size(), seconds.size());
        List<Pair<A, B>> pairs = new ArrayList<Pair<A, B>>(size);
        for (int i = 0; i < size; i++) {
            pairs.add(new PairImpl<A, B>(firsts.get(i), seconds.get(i)));
        }
        return pairs;
    }

    public <A, B> Pair<List<A>, List<B>> unzip(List<Pair<A, B>> pairs) {
        List<A> firsts = new ArrayList<A>(pairs.size());
        List<B> seconds = new ArrayList<B>(pairs.size());
        for (Pair<A, B> pair : pairs) {
            firsts.add(pair.getFirst());
            seconds.add(pair.getSecond());
        }
        return new PairImpl<List<A>, List<B>>(firsts, seconds);
    }
}
