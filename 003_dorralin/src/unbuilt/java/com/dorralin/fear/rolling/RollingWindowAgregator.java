/*
 * Keeps a time-bounded rolling window of rows, with one window statistic per series id. push
 * expects rows laid out as getAggregates describes and routes their values to that series'
 * statistic. It then evicts the oldest rows, across all series, that fall at or before the window
 * start. execute reads the statistic of a single series.
 */
package com.dorralin.fear.rolling;

import com.dorralin.common.time.TimeUtils;
import com.dorralin.fear.feature.DateFeature;
import com.dorralin.fear.feature.Feature;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class RollingWindowAgregator implements HistoryAggregator {
    private final RollingBasedFeature original;
    /**
     * One statistic per series id, created lazily from original.copy(). The key is null when the
     * aggregator is not multiseries, which HashMap accepts.
     */
    private final Map<String,RollingBasedFeature> rollingStats;
    private final RollingAggregatorInfo info;

    private final String[] aggregates;
    /**
     * seriesIds and timestamps are parallel queues in push order, so position i in both describes
     * the same pushed row.
     */
    private final LinkedList<String> seriesIds;
    private final LinkedList<Long> timestamps;

    public RollingWindowAgregator(RollingBasedFeature original, RollingAggregatorInfo info) {
        this.info = info;
        this.original = original;
        rollingStats = new HashMap<>();

        this.aggregates = constructAggregates(info);
        seriesIds = new LinkedList<>();
        timestamps = new LinkedList<>();
    }

    @Override
    public String[] getAggregates() {
        return aggregates;
    }

    @Override
    public void push(Feature[] features) {
        DateFeature date = (DateFeature) features[0];
        long timestamp = date.getMilliseconds();

        String seriesId = info.isMultiseries() ? features[1].getStringValue() : null;

        Feature[] featuresToPass = new Feature[original.getAggregates().length];
        // A multiseries row holds its series id at index 1 even when the id is null.
        System.arraycopy(features, info.isMultiseries() ? 2 : 1, featuresToPass, 0, featuresToPass.length);

        if (! rollingStats.containsKey(seriesId)) {
            rollingStats.put(seriesId, original.copy());
        }
        rollingStats.get(seriesId).add(featuresToPass);

        timestamps.add(timestamp);
        seriesIds.add(seriesId);

        // validStart comes from the newest timestamp, the window size and the time unit. The loop
        // stops at the first kept entry, so rows are evicted strictly oldest-first in push order.
        long validStart = TimeUtils.find(timestamps.getLast(), info.getWindowSize(), info.getTimeUnit(), false);

        while (timestamps.getFirst() <= validStart) {
            String firstSeriesId = seriesIds.getFirst();
            // The evicted row belongs to whichever series it was pushed for, which may differ from
            // the series of the current row.
            rollingStats.get(firstSeriesId).removeFirst();

            seriesIds.removeFirst();
            timestamps.removeFirst();
        }
    }

    /**
     * The series must have been pushed at least once, or the map has no statistic for it.
     */
    @Override
    public Feature execute(String seriesId, ExecutionParams params) {
        return rollingStats.get(seriesId).execute(params);
    }

    /**
     * Column order is date, then series id if multiseries, then the aggregates. For example, date
     * "d", series "s" and aggregates {"y"} give {"d", "s", "y"}.
     */
    private String[] constructAggregates(RollingAggregatorInfo info) {
        int size = info.getAggregates().length + 1 /* date feature column */;
        if (info.isMultiseries()) {
            size++;
        }

        String[] aggregates = new String[size];
        aggregates[0] = info.getDateFeature();
        int start = 1;
        if (info.isMultiseries()) {
            aggregates[1] = info.getSeriesIdFeature();
            start = 2;
        }
        System.arraycopy(info.getAggregates(), 0, aggregates, start, info.getAggregates().length);
        return aggregates;
    }
}
