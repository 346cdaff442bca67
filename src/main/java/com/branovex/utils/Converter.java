package com.branovex.utils;

/**
 * Converts a value of one type into another, for example a track into its display text.
 */
public interface Converter<F, T> {
    T convert(F from);
}
