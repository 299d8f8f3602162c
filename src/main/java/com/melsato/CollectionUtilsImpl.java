/*
 * Implements find, collect and forAllDo as single passes over the collection in iteration order,
 * calling the predicate, transformer or closure once per element visited.
 */
package com.melsato;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Standard {@link CollectionUtils}.
 */
public class CollectionUtilsImpl implements CollectionUtils
{
    public <T> T find(Collection<T> collection, Predicate<T> predicate) {
        for (T element : collection) {
            if (predicate.evaluate(element)) {
                return element;
            }
        }
        // Also the result when the accepted element is itself null, so callers cannot tell the two
        // apart.
        return null;
    }

    public <I, O> Collection<O> collect(Collection<I> collection, Transformer<I, O> transformer) {
        // Sized to the input, so adding every result needs no growth.
        List<O> result = new ArrayList<O>(collection.size());
        for (I element : collection) {
            result.add(transformer.transform(element));
        }
        return result;
    }

    public <T> void forAllDo(Collection<T> collection, Closure<T> closure) {
        for (T element : collection) {
            closure.execute(element);
        }
    }
}
