/*
 * Pairs two values of independent types in final fields with value semantics: equality compares
 * both items null-safely and the hash mixes both item hashes, so tuples work as map keys while
 * their items' own equality stays stable.
 */
package com.dorralin.common.tuple;

import java.io.Serializable;
import java.util.Objects;

public class Tuple<FirstT, SecondT> implements Serializable {

    private final FirstT firstItem;
    private final SecondT secondItem;

    public Tuple(final FirstT firstItem, final SecondT secondItem) {
        this.firstItem = firstItem;
        this.secondItem = secondItem;
    }

    public static <FirstT, SecondT> Tuple<FirstT, SecondT> create(final FirstT firstItem,
                                                                  final SecondT secondItem) {
        return new Tuple<>(firstItem, secondItem);
    }

    public FirstT getFirstItem() {
        return firstItem;
    }

    public SecondT getSecondItem() {
        return secondItem;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Exact class match means a subclass instance never equals a plain Tuple, which keeps
        // equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final Tuple<?, ?> tuple = (Tuple<?, ?>) o;
        if (!Objects.equals(this.firstItem, tuple.firstItem)) {
            return false;
        }
        return Objects.equals(this.secondItem, tuple.secondItem);
    }

    @Override
    public int hashCode() {
        // Null items count as 0; e.g. item hashes 2 and 3 give 31*2+3 = 65, so swapping the items
        // changes the hash.
        int result = this.firstItem != null ? this.firstItem.hashCode() : 0;
        result = 31 * result + (this.secondItem != null ? this.secondItem.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Tuple{" +
                "firstItem=" + this.firstItem +
                ", secondItem=" + this.secondItem +
                '}';
    }
}
