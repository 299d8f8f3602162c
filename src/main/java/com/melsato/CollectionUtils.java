package com.melsato;

import java.util.Collection;

/**
 * Operations over collections with the function objects of this package.
 */
public interface CollectionUtils
{
    /**
     * Returns the first element the predicate accepts, or null if there is none.
     */
    <T> T find(Collection<T> collection, Predicate<T> predicate);

    /**
     * Returns the transformed elements, in the iteration order of the input.
     */
    <I, O> Collection<O> collect(Collection<I> collection, Transformer<I, O> transformer);

    /**
     * Executes the closure on each element in iteration order.
     */
    <T> void forAllDo(Collection<T> collection, Closure<T> closure);
}
