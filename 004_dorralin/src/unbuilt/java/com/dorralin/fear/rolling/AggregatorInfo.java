/*
 * Holds the identity of an aggregator (its transform type, the feature source it reads and an
 * optional season) and acts as the factory for the HistoryAggregator that does the work, through
 * initialize(). Equality and hashing here use only the transform type and the source's feature
 * names, so the season is left to subclasses to compare. The nested Builder collects settings
 * through chained setters and assembles a RollingAggregatorInfo, building the FeatureSource from
 * the source names together with the date feature.
 */
package com.dorralin.fear.rolling;

import com.dorralin.common.time.CommonEvent;
import com.dorralin.common.time.DRTimeUnit;
import com.dorralin.fear.FeatureTransformType;
import com.dorralin.fear.feature.FeatureSource;
import com.dorralin.fear.rolling.stats.StatsFactory;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Provides meta information for aggregator.
 */
public abstract class AggregatorInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    protected final FeatureTransformType name;
    protected final FeatureSource featureSource;
    protected final String season;

    protected AggregatorInfo(FeatureTransformType name, FeatureSource source, String season) {
        this.name = name;
        this.featureSource = source;
        this.season = season;
    }

    public FeatureTransformType getName() {
        return name;
    }

    public FeatureSource getFeatureSource() {
        return featureSource;
    }

    public String getSeason() {
        return season;
    }

    /**
     * Subclasses return a ready aggregator. RollingAggregatorInfo pairs the stats its StatsFactory
     * produces with itself in a RollingWindowAggregator.
     */
    public abstract HistoryAggregator initialize();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing runtime classes means a subclass instance never equals a base or sibling
        // instance, which keeps equals symmetric across the hierarchy.
        if (o == null || getClass() != o.getClass()) return false;

        AggregatorInfo that = (AggregatorInfo) o;

        if (!name.equals(that.name)) return false;
        // Feature names are compared by content and in order, so two separate arrays holding ["a",
        // "b"] match, but ["b", "a"] does not.
        return Arrays.equals(featureSource.getFeatureNames(), that.featureSource.getFeatureNames());
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        // Uses the same two fields as equals, combined with the usual multiplier of 31, so objects
        // that are equal get equal hash codes.
        result = 31 * result + Arrays.hashCode(featureSource.getFeatureNames());
        return result;
    }

    /**
     * Every field keeps its Java default (null, 0 or false) until it is set. The build method does
     * not check which setters were called, so an unset windowSize reaches the info as 0.
     */
    public static class Builder implements Serializable {
        /** Name of aggregator, that is used by execution plan. */
        private FeatureTransformType name;
        /** Name of the features, whose values should be taken into account. */
        private String[] sourceNames;
        /** Windows size of the aggregator. */
        private int windowSize;
        /** Date feature name. */
        private String dateFeature;
        /** Format of the date feature, that is used for correct parsing. */
        private String dateFormat;
        /** Granularity of the aggregator. */
        private DRTimeUnit timeUnit;
        /** Season of the aggregator. */
        private String season;
        private String targetFeatureName;
        /** Calendar event map. */
        private Map<String, List<CommonEvent>> commonEvents;
        /** Flag indicating whether uncommon events should be excluded. */
        private boolean excludeUncommonEvents = false;
        /** Flag indicating whether remove uncommon events. */
        private boolean removeUncommonEvents = false;
        /**
         * Factory that RollingAggregatorInfo later calls with the feature source to obtain the
         * rolling statistics. It is set through setAggregatorInitialization.
         */
        private StatsFactory statsFactory;

        public Builder() {
        }

        public Builder setName(FeatureTransformType name) {
            this.name = name;
            return this;
        }

        public Builder setSourceNames(String[] sourceNames) {
            this.sourceNames = sourceNames;
            return this;
        }

        public Builder setWindowSize(int windowSize) {
            this.windowSize = windowSize;
            return this;
        }

        public Builder setDateFeature(String dateFeature) {
            this.dateFeature = dateFeature;
            return this;
        }

        public Builder setDateFormat(String dateFormat) {
            this.dateFormat = dateFormat;
            return this;
        }

        public Builder setTimeUnit(DRTimeUnit timeUnit) {
            this.timeUnit = timeUnit;
            return this;
        }

        public Builder setSeason(String season) {
            // An empty season is stored as null, and downstream null means no seasonal split.
            // Passing null itself throws NullPointerException from isEmpty.
            this.season = season.isEmpty() ? null : season;
            return this;
        }

        public Builder setCommonEvents(Map<String, List<CommonEvent>> commonEvents) {
            this.commonEvents = commonEvents;
            return this;
        }

        public Builder setExcludeUncommonEvents(boolean excludeUncommonEvents) {
            this.excludeUncommonEvents = excludeUncommonEvents;
            return this;
        }

        public Builder setRemoveUncommonEvents(boolean removeUncommonEvents) {
            this.removeUncommonEvents = removeUncommonEvents;
            return this;
        }

        /**
         * Despite the method name, this only stores the StatsFactory used to create rolling
         * statistics.
         */
        public Builder setAggregatorInitialization(StatsFactory initialization) {
            this.statsFactory = initialization;
            return this;
        }

        /**
         * Builds AggregatorInfo from provided attributes.
         * @return RollingAggregatorInfo constructed from builder attributes.
         */
        public AggregatorInfo buildCommonRollingAggregatorInfo() {
            // The date feature is used twice: once folded into the FeatureSource with the source
            // names, and once kept as its own field, which the aggregator uses to locate the date
            // column.
            return new RollingAggregatorInfo(
                    name,
                    FeatureSource.construct(sourceNames, dateFeature),
                    windowSize,
                    dateFeature,
                    dateFormat,
                    timeUnit,
                    season,
                    commonEvents,
                    excludeUncommonEvents,
                    removeUncommonEvents,
                    statsFactory);
        }
    }
}
