/*
 * Extends ArrayList with the DRList operations for Comparable elements: end access, null-tolerant
 * max and min, copies of leading or trailing runs, and reads and writes at positions given by Long
 * index lists, with ArrayList's bounds checks rejecting out-of-range positions.
 */
package com.dorralin.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;

public class DRArrayList<T extends Comparable<? super T>> extends ArrayList<T> implements DRList<T> {

    /**
     * Orders non-null elements naturally and puts null on the side chosen by sign: with sign 1
     * (used by max) null ranks below any value, and with sign -1 (used by min) null ranks above,
     * so nulls are passed over unless no value exists.
     */
    private class DRComparator implements Comparator<T> {

        private int sign;

        DRComparator(int sign) {
            this.sign = sign;
        }

        @Override
        public int compare(T o1, T o2) {

            if (o1 != null && o2 != null) {
                return o1.compareTo(o2);
            }
            if (o1 == null && o2 != null) {
                return -1 * this.sign;
            }

            return 1 * this.sign;
        }
    }

    private static final long serialVersionUID = 1L;

    public DRArrayList() {
        super();
    }

    public DRArrayList(final Collection<? extends T> c) {
        super(c);
    }

    public DRArrayList(int size) {
        super(size);
    }

    @Override
    public T last() {
        // An empty list asks for index -1 and throws IndexOutOfBoundsException; first does the
        // same with index 0.
        return get(size() - 1);
    }

    @Override
    public T first() {
        return get(0);
    }

    @Override
    public T max() {
        return Collections.max(this, new DRComparator(1));
    }

    @Override
    public T min() {
        return Collections.min(this, new DRComparator(-1));
    }

    @Override
    public DRList<T> getFromStart(final int amount) {
        // Copies the subList view, so later changes to either list don't affect the other; an
        // amount above size throws.
        return new DRArrayList<>(subList(0, amount));
    }

    @Override
    public DRList<T> getFromEnd(final int amount) {
        // Walks backwards from the end, so the result lists the last element first; e.g. [a,b,c,d]
        // with amount 2 gives [d,c], and an amount above size returns the whole list reversed.
        DRList<T> result = new DRArrayList<>(Math.min(amount, size()));
        ListIterator<T> iterator = listIterator(size());
        while (result.size() < amount && iterator.hasPrevious()) {
            result.add(iterator.previous());
        }
        return result;
    }

    @Override
    public void replaceFromStartWith(DRList<T> newData) {

        int index = 0;
        for (T t : newData) {
            set(index, t);
            index++;
        }
    }

    @Override
    public void replaceByIndex(DRList<Long> indexes, DRList<T> newData) {
        if (indexes.size() != newData.size()) {
            throw new IllegalArgumentException("indexes.size != newData.size");
        }
        int newDataindex = 0;
        for (Long index : indexes) {
            set(index.intValue(), newData.get(newDataindex));
            newDataindex++;
        }
    }

    @Override
    public DRList<T> getByIndex(DRList<Long> indexes) {
        DRList<T> result = new DRArrayList<>(indexes.size());
        for (Long index : indexes) {
            result.add(get(index.intValue()));
        }
        return result;
    }

    @Override
    public String toString() {
        return "";
    }
}
