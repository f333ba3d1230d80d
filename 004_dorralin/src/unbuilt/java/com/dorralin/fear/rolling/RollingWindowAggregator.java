/*
 * Keeps a time window of pushed rows, split into separate rolling stats for each season key. A
 * single queue of timestamps across all seasons records the order of arrival and each row's
 * season, so trimming the window removes the oldest rows from whichever season's stats received
 * them. push filters or blanks rows based on calendar events, appends them, and trims only when
 * told the row is a right boundary. execute works out the season key for a timestamp and queries
 * that season's stats, falling back to the template stats when the season has never been seen.
 */
package com.dorralin.fear.rolling;

import com.dorralin.common.time.CommonEvent;
import com.dorralin.common.time.TimeUtils;
import com.dorralin.fear.feature.DateFeature;
import com.dorralin.fear.feature.Feature;
import com.dorralin.fear.feature.FeatureSource;
import com.dorralin.fear.tuples.Tuples;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class RollingWindowAggregator implements HistoryAggregator, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Template stats: copied for each new season key, and returned directly by execute for unseen
     * seasons. In this class it never receives pushed rows itself.
     */
    private final RollingBasedFeature originRollingStats;
    private final Map<String, RollingBasedFeature> seasonToRollingStats;
    private final RollingAggregatorInfo info;
    private final FeatureSource.DateDependedSource featureSource;

    /**
     * Entries are kept in push order, so the first entry always matches the first row held by its
     * season's stats. That is what lets removeFirst on both stay aligned. Trimming stops at the
     * first entry inside the window, so rows must be pushed in non-decreasing time order for older
     * rows to be removed.
     */
    private final LinkedList<Tuples.TimestampToSeasonKey> seasonToTimestamps;


    public RollingWindowAggregator(RollingBasedFeature originRollingStats, RollingAggregatorInfo info) {
        this.info = info;
        this.originRollingStats = originRollingStats;
        this.seasonToRollingStats = new HashMap<>();
        this.featureSource = new FeatureSource.DateDependedSource(info.getFeatureSource(), info.getDateFeature());
        this.seasonToTimestamps = new LinkedList<>();
    }

    @Override
    public FeatureSource.DateDependedSource getFeatureSource() {
        return featureSource;
    }

    @Override
    public void push(FeatureSource.DateDependedSource featureSource, boolean isRightBoundary) {
        DateFeature date = featureSource.getDate();
        long timestamp = date.getMilliseconds();
        String seasonKey = getSeasonKey(date);
        List<CommonEvent> commonEvents = getCommonEvents();
        // Only the "default" event list is consulted; see getCommonEvents.
        boolean isCommonEvent = date.belongsTo(commonEvents);

        // Removal takes precedence: a skipped row enters neither the stats nor the timestamp
        // queue, and no trimming happens for it, even on a right boundary.
        if (info.removeUncommonEvents() && !isCommonEvent) {
            return;
        }
        // With exclusion, the row still takes a place in the queue and the stats, but what is
        // stored is the result of resetStore rather than its original values.
        if (info.excludeUncommonEvents() && !isCommonEvent) {
            featureSource = (FeatureSource.DateDependedSource) featureSource.resetStore();
        }
        // The first row of a season creates that season's stats by copying the template, so no
        // season starts with rows from another.
        if (!seasonToRollingStats.containsKey(seasonKey)) {
            this.seasonToRollingStats.put(seasonKey, originRollingStats.copy());
        }

        this.seasonToRollingStats.get(seasonKey).add(featureSource);
        this.seasonToTimestamps.add(new Tuples.TimestampToSeasonKey(timestamp, seasonKey));

        if (isRightBoundary) {
            cutLeftBoundary();
        }
    }

    private void cutLeftBoundary() {
        // The window start is measured back from the newest queued timestamp, by windowSize steps
        // of the configured time unit.
        long validStart = TimeUtils.find_with_fixed_step(
                seasonToTimestamps.getLast().getTimestamp(), info.getWindowSize(), info.getTimeUnit(), false);

        // A zero-size window keeps entries lying exactly on the start boundary.
        Predicate<Long> stop = info.getWindowSize() == 0 ?
                t -> t < validStart :
                t -> t <= validStart;
        // Each pass drops the oldest entry overall, together with the first row of the season's
        // stats that entry points to.
        while (stop.test(seasonToTimestamps.getFirst().getTimestamp())) {
            this.seasonToRollingStats
                    .get(this.seasonToTimestamps.getFirst().getSeasonKey())
                    .removeFirst();
            this.seasonToTimestamps.removeFirst();
        }
    }

    @Override
    public Feature execute(String featureName, String seriesId, long timestamp, ExecutionParams execution) {
        // Formats the timestamp with the configured date format and parses it back, so that the
        // season is derived in the same way as in push.
        DateFeature tmp = new DateFeature(
                info.getDateFeature(),
                TimeUtils.toFormat(timestamp, info.getDateFormat()),
                info.getDateFormat());
        String key = getSeasonKey(tmp);
        // A season key that no push has created falls back to the template stats, which hold no
        // pushed rows.
        RollingBasedFeature stats = this.seasonToRollingStats.getOrDefault(key, originRollingStats);
        return stats.execute(featureName, timestamp, execution);
    }

    private String getSeasonValue(DateFeature date) {
        // Season names match case-insensitively. This method is reached only when a season is set,
        // and the key is the chosen date field turned into a string.
        if (this.info.getSeason().equalsIgnoreCase("weekday")) {
            return date.getDayOfWeek() + "";
        } else if (this.info.getSeason().equalsIgnoreCase("year")) {
            return date.getYear() + "";
        } else if (this.info.getSeason().equalsIgnoreCase("month")) {
            return date.getMonth() + "";
        } else if (this.info.getSeason().equalsIgnoreCase("hour")) {
            return date.getHourOfDay() + "";
        } else if (this.info.getSeason().equalsIgnoreCase("minute")) {
            return date.getMinute() + "";
        } else if (this.info.getSeason().equalsIgnoreCase("second")) {
            return date.getSecond() + "";
        } else if (this.info.getSeason().equalsIgnoreCase("dayofyear")) {
            return date.getDayOfYear() + "";
        } else if (this.info.getSeason().equalsIgnoreCase("weekofyear")) {
            return date.getWeek() + "";
        } else if (this.info.getSeason().equalsIgnoreCase("quarter")) {
            return date.getQuater() + "";
        } else {
            // An unrecognised season name throws on the first push or execute, not when the info
            // is built.
            throw new UnsupportedOperationException("Not supported season [" + this.info.getSeason() + "].");
        }
    }

    private String getSeasonKey(DateFeature date) {
        // Without a season, every row gets the same key, so one stats object holds the whole
        // window.
        String key = "";
        if (this.info.getSeason() != null) {
            key += getSeasonValue(date);
        }
        return key;
    }

    private List<CommonEvent> getCommonEvents() {
        // Only the "default" entry of the events map is used; any other keys in the map are
        // ignored here.
        return info.getCommonEvents().get("default");
    }

    @Override
    public String toString() {
        // Each season is printed with the same overall range, taken from the shared queue, rather
        // than the range of its own rows.
        if (this.seasonToRollingStats.isEmpty()) {
            return "<EMPTY>";
        }
        StringBuilder sb = new StringBuilder();
        int counter = 0;

        for (String key : this.seasonToRollingStats.keySet()) {
            if (counter > 0) {
                sb.append(",");
            }
            RollingBasedFeature dataAggregator = this.seasonToRollingStats.get(key);
            if (!this.seasonToTimestamps.isEmpty()) {
                String startDate = TimeUtils.toFormat(this.seasonToTimestamps.getFirst().getTimestamp(), info.getDateFormat());
                String endDate = TimeUtils.toFormat(this.seasonToTimestamps.getLast().getTimestamp(), info.getDateFormat());

                sb.append("[").append(startDate).append(", ").append(endDate).append("]");
            } else {
                sb.append("[-1, -1]");
            }
            sb.append(" -> ").append(dataAggregator);
            counter++;
        }

        return sb.toString();
    }
}
