/*
 * Extends the aggregator description with window settings (size, date feature, date format and
 * time unit), calendar events, two flags for uncommon events, and the StatsFactory that builds
 * rolling statistics. initialize() pairs the stats from the factory with this info in a
 * RollingWindowAggregator. Equality, hashing and toString also call the factory, because they
 * compare and print the class of the stats it produces rather than the factory itself.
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
import java.util.Objects;

public class RollingAggregatorInfo extends AggregatorInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    protected final int windowSize;
    protected final String dateFeature;
    protected final String dateFormat;
    protected final DRTimeUnit timeUnit;

    protected final Map<String, List<CommonEvent>> commonEvents;

    protected final boolean excludeUncommonEvents;
    protected final boolean removeUncommonEvents;

    protected final StatsFactory statsFactory;

    public RollingAggregatorInfo(FeatureTransformType name,
                                 FeatureSource featureSource,
                                 int windowSize,
                                 String dateFeature,
                                 String dateFormat,
                                 DRTimeUnit timeUnit,
                                 String season,
                                 Map<String, List<CommonEvent>> commonEvents,
                                 boolean excludeUncommonEvents,
                                 boolean removeUncommonEvents,
                                 StatsFactory statsFactory) {
        super(name, featureSource, season);
        this.windowSize = windowSize;
        this.dateFeature = dateFeature;
        this.dateFormat = dateFormat;
        this.timeUnit = timeUnit;
        this.commonEvents = commonEvents;
        this.excludeUncommonEvents = excludeUncommonEvents;
        this.removeUncommonEvents = removeUncommonEvents;
        this.statsFactory = statsFactory;
    }

    public int getWindowSize() {
        return windowSize;
    }

    public String getDateFeature() {
        return dateFeature;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public DRTimeUnit getTimeUnit() {
        return timeUnit;
    }

    public Map<String, List<CommonEvent>> getCommonEvents() {
        return commonEvents;
    }

    public boolean excludeUncommonEvents() {
        return excludeUncommonEvents;
    }

    public boolean removeUncommonEvents() {
        return removeUncommonEvents;
    }

    @Override
    public HistoryAggregator initialize() {
        // Each call goes through statsFactory.init with this info's feature source, so every
        // aggregator's starting stats come from the factory at initialize time.
        return new RollingWindowAggregator(getRolling(), this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // super.equals already covers the transform type and the feature names. The commonEvents
        // map and the factory object are not compared; the factory is represented only by the
        // class of the stats it yields.
        if (!super.equals(o)) return false;

        RollingAggregatorInfo that = (RollingAggregatorInfo) o;

        if (windowSize != that.windowSize) return false;
        if (excludeUncommonEvents != that.excludeUncommonEvents) return false;
        if (removeUncommonEvents != that.removeUncommonEvents) return false;
        // dateFeature and dateFormat are dereferenced directly, so if either is null on this side,
        // equals throws NullPointerException.
        if (!dateFeature.equals(that.dateFeature)) return false;
        if (!dateFormat.equals(that.dateFormat)) return false;
        if (timeUnit != that.timeUnit) return false;
        // The season may be null because the Builder turns an empty season into null, which is why
        // Objects.equals is used here.
        if (!Objects.equals(season, that.season)) return false;
        // Two infos whose factories produce the same stats class compare equal, even if the
        // factories differ in other ways.
        return Objects.equals(getRolling().getClass(), that.getRolling().getClass());
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + windowSize;
        result = 31 * result + dateFeature.hashCode();
        result = 31 * result + dateFormat.hashCode();
        result = 31 * result + timeUnit.hashCode();
        // A null season contributes 0, which matches the null handling in equals.
        result = 31 * result + (season != null ? season.hashCode() : 0);
        result = 31 * result + (excludeUncommonEvents ? 1 : 0);
        result = 31 * result + (removeUncommonEvents ? 1 : 0);
        // Every hashCode call runs statsFactory.init once, so hashing these objects in a map
        // builds a stats object each time.
        result = 31 * result + getRolling().getClass().hashCode();
        return result;
    }

    protected RollingBasedFeature getRolling() {
        return statsFactory.init(featureSource);
    }

    @Override
    public String toString() {
        // Example: a season of "month", a window of 7 and features [a, b] print as NAME(7, [a, b],
        // "${month}", false, false, StatsClass). Without a season, the pattern is just two quote
        // marks.
        String keyPattern = "\"";
        if (season != null) {
            keyPattern += "${" + season + "}";
        }
        keyPattern += "\"";

        return String.format("%s(%d, %s, %s, %s, %s, %s)",
                this.name,
                this.windowSize,
                Arrays.toString(featureSource.getFeatureNames()),
                keyPattern,
                this.excludeUncommonEvents,
                this.removeUncommonEvents,
                this.getRolling().getClass().getSimpleName());
    }
}
