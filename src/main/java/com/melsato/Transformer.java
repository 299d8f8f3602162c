package com.melsato;

/**
 * Turns one object into another.
 *
 * @param <I> input type
 * @param <O> output type
 */
public interface Transformer<I, O>
{
    O transform(I input);
}
