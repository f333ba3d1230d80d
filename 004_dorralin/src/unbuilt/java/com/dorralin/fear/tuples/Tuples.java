/*
 * Tuple subclasses give typed getters over Tuple's first and second items, so callers read fields
 * by meaning instead of position. WindowIndexToTupleRowIndexToWindowEnd holds a
 * RowIndexToWindowEnd as its first item, pairing a row index and window end with a window index.
 * The others pair a unit count with a DRTimeUnit and a timestamp with a string key.
 */
package com.dorralin.fear.tuples;

import com.dorralin.common.time.DRTimeUnit;
import com.dorralin.common.tuple.Tuple;

import java.io.Serializable;

public class Tuples implements Serializable {

    /**
     * First item is the nested row-index pair and second the window index, so the constructor
     * takes them in that order.
     */
    public static class WindowIndexToTupleRowIndexToWindowEnd
        extends Tuple<RowIndexToWindowEnd, Integer> {

        public WindowIndexToTupleRowIndexToWindowEnd(final RowIndexToWindowEnd rowIndexToWindowEnd,
                                                     final Integer windowIndex) {
            super(rowIndexToWindowEnd, windowIndex);
        }

        /**
         * index of the time window
         */
        public Integer getWindowIndex() {
            return this.getSecondItem();
        }

        public RowIndexToWindowEnd getTupleRowIndexToWindowEnd() {
            return getFirstItem();
        }
    }

    public static class RowIndexToWindowEnd extends Tuple<Integer, Long> {

        public RowIndexToWindowEnd(final Integer rowIndex, final Long windowEnd) {
            super(rowIndex, windowEnd);
        }

        public Integer getRowIndex() {
            return getFirstItem();
        }

        public Long getWindowEnd() {
            return getSecondItem();
        }

    }

    public static class TimeStep extends Tuple<Integer, DRTimeUnit> {
        public TimeStep(final Integer unitCount, final DRTimeUnit timeUnit) {
            super(unitCount, timeUnit);
        }

        public Integer getUnitCount() {
            return this.getFirstItem();
        }

        public DRTimeUnit getTimeUnit() {
            return this.getSecondItem();
        }
    }

    public static class TimestampToSeasonKey extends Tuple<Long, String> {
        public TimestampToSeasonKey(final Long timestamp, final String seriesKey) {
            super(timestamp, seriesKey);
        }

        public Long getTimestamp() {
            return this.getFirstItem();
        }

        /**
         * Returns the second item, the key passed as seriesKey to the constructor.
         */
        public String getSeasonKey() {
            return this.getSecondItem();
        }
    }
}
