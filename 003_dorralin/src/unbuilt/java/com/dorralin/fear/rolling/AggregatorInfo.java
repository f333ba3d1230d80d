/*
 * Holds the shared settings of a history aggregator: a name, the fields it aggregates, and whether
 * rows are split by a series id column. Subclasses add their own settings and build the aggregator
 * through initialize. equals and hashCode compare every field, so two equal configurations can be
 * recognised.
 */
package com.dorralin.fear.rolling;

import java.util.Arrays;
import java.util.Objects;

public abstract class AggregatorInfo {
    protected final String name;
    protected final String[] aggregates; // Name of fields to aggregate;
    protected final boolean isMultiseries; // Whether a partition by column will exist
    protected final String seriesIdFeature; // Partition by column if isMultiseries

    protected AggregatorInfo(String name, String[] aggregates, boolean isMultiseries, String seriesIdFeature) {
        this.name = name;
        this.aggregates = aggregates;
        this.isMultiseries = isMultiseries;
        this.seriesIdFeature = seriesIdFeature;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored array itself, so changing its elements also changes what equals and
     * hashCode see.
     */
    public String[] getAggregates() {
        return aggregates;
    }

    public boolean isMultiseries() {
        return isMultiseries;
    }

    public String getSeriesIdFeature() {
        return seriesIdFeature;
    }

    public abstract HistoryAggregator initialize();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same runtime class, so a subclass instance never equals a base or
        // sibling instance.
        if (o == null || getClass() != o.getClass()) return false;

        AggregatorInfo that = (AggregatorInfo) o;

        if (isMultiseries != that.isMultiseries) return false;
        if (!name.equals(that.name)) return false;
        if (!Arrays.equals(aggregates, that.aggregates)) return false;
        return Objects.equals(seriesIdFeature, that.seriesIdFeature);
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + Arrays.hashCode(aggregates);
        result = 31 * result + (isMultiseries ? 1 : 0);
        result = 31 * result + (seriesIdFeature != null ? seriesIdFeature.hashCode() : 0);
        return result;
    }
}
