package com.dorralin.common.iterable;

import java.util.function.Function;

/**
 * A sequence of rows that can be mapped lazily: each element is mapped as it is iterated.
 */
public interface IEnumerable<T> extends Iterable<T> {
    <R> IEnumerable<R> map(Function<? super T, ? extends R> mapper);
}
