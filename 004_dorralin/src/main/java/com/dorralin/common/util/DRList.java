/*
 * Extends List with first/last access, max/min, copies of a leading or trailing run, and
 * index-list based reads and overwrites.
 */
package com.dorralin.common.util;

import java.util.List;

public interface DRList<E> extends List<E> {

    E first();

    E last();

    E max();

    E min();

    DRList<E> getFromStart(final int amount);

    DRList<E> getFromEnd(final int amount);

    void replaceFromStartWith(DRList<E> newData);

    void replaceByIndex(DRList<Long> indexes, DRList<E> newData);

    DRList<E> getByIndex(DRList<Long> indexes);

}
