/*
 * Wraps any Iterable as an IEnumerable whose map builds a new Enumerable. Each iterator taken from
 * the mapped sequence opens a fresh iterator over the source and applies the mapper only when next
 * is called.
 */
package com.dorralin.common.iterable;

import java.util.Iterator;
import java.util.function.Function;

/**
 * IEnumerable over any Iterable.
 */
public class Enumerable<T> implements IEnumerable<T> {
    private final Iterable<T> source;

    private Enumerable(Iterable<T> source) {
        this.source = source;
    }

    public static <T> IEnumerable<T> from(Iterable<T> source) {
        return new Enumerable<>(source);
    }

    @Override
    public Iterator<T> iterator() {
        return source.iterator();
    }

    @Override
    public <R> IEnumerable<R> map(Function<? super T, ? extends R> mapper) {
        // The lambda is the mapped sequence's Iterable, so that sequence can be iterated again
        // from the start.
        return new Enumerable<R>(() -> new Iterator<R>() {
            private final Iterator<T> items = source.iterator();

            @Override
            public boolean hasNext() {
                return items.hasNext();
            }

            @Override
            public R next() {
                return mapper.apply(items.next());
            }
        });
    }
}
