/*
 * Binds feature names to Feature values in immutable holders. A source starts in META_INFO with
 * names only. construct(map) returns a new COMPLETE copy whose features are looked up by name, and
 * resetStore returns a COMPLETE copy with each feature reset. The name count chooses between the
 * single and multiple kinds. DateDependedSource wraps either kind, adds a date feature and reports
 * the date column last among its names. Accessors that do not fit a kind throw
 * UnsupportedOperationException.
 */
package com.dorralin.fear.feature;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public interface FeatureSource extends Serializable {

    /**
     * Valid only on single-feature sources; multi-feature sources throw.
     */
    String getFeatureName();

    Feature getFeature();

    State getState();

    String[] getFeatureNames();

    /**
     * Valid only on multi-feature sources, or on a date source wrapping one; a single-feature
     * source throws.
     */
    Feature[] getFeatures();

    /**
     * Returns a new COMPLETE source filled from the map by name and leaves the receiver unchanged.
     */
    FeatureSource construct(Map<String, Feature> featureMap);

    /**
     * Returns a new source in which each feature is replaced by its reset() result, keeping the
     * names.
     */
    FeatureSource resetStore();

    /**
     * META_INFO means only names are known; COMPLETE means the features have been looked up.
     */
    enum State {
        META_INFO,
        COMPLETE
    }

    /**
     * One name gives a SingleFeatureSource; any other count, zero included, gives a
     * MultipleFeatureSource, which is filled from featureMap straight away.
     */
    static FeatureSource construct(String[] featureNames, Map<String, Feature> featureMap) {
        FeatureSource featureSource = (featureNames.length == 1) ?
                new SingleFeatureSource(featureNames[0])
                : new MultipleFeatureSource(featureNames);
        return featureSource.construct(featureMap);
    }

    /**
     * Returns an unfilled META_INFO date source; until construct(map) is called on it, its feature
     * and date are null.
     */
    static FeatureSource construct(String[] featureNames, String dateColumnName) {
        final FeatureSource featureSource = (featureNames.length == 1) ?
                new SingleFeatureSource(featureNames[0])
                : new MultipleFeatureSource(featureNames);
        return new DateDependedSource(featureSource, dateColumnName);
    }

    class SingleFeatureSource implements FeatureSource {

        private final String featuresName;
        private final Feature feature;
        private final State state;

        /**
         * Private, so a feature and a state can only be set through the copies that construct and
         * resetStore return.
         */
        private SingleFeatureSource(String featuresName, Feature feature, State state) {
            this.featuresName = featuresName;
            this.feature = feature;
            this.state = state;
        }

        public SingleFeatureSource(String featuresName) {
            this(featuresName, null, State.META_INFO);
        }

        @Override
        public String getFeatureName() {
            return featuresName;
        }

        @Override
        public Feature getFeature() {
            return feature;
        }

        @Override
        public State getState() {
            return state;
        }

        @Override
        public String[] getFeatureNames() {
            return new String[]{featuresName};
        }

        @Override
        public Feature[] getFeatures() {
            throw new UnsupportedOperationException("Wrong method call for: " + this.toString());
        }

        @Override
        public FeatureSource construct(Map<String, Feature> featureMap) {
            // A name absent from the map leaves the feature null, while the state is still
            // COMPLETE.
            return new SingleFeatureSource(featuresName, featureMap.get(featuresName), State.COMPLETE);
        }

        @Override
        public FeatureSource resetStore() {
            // Requires a filled source, since reset() is called on the held feature.
            return new SingleFeatureSource(featuresName, feature.reset(), State.COMPLETE);
        }

        @Override
        public String toString() {
            return "SingleFeatureSource{" +
                    "featureName='" + featuresName + '\'' +
                    ", feature=" + feature +
                    ", state=" + state +
                    '}';
        }
    }

    class MultipleFeatureSource implements FeatureSource {

        private final String[] featureNames;
        private final Feature[] features;
        private final State state;

        private MultipleFeatureSource(String[] featureNames, Feature[] features, State state) {
            this.featureNames = featureNames;
            this.features = features;
            this.state = state;
        }

        public MultipleFeatureSource(String[] featureNames) {
            this(featureNames, null, State.META_INFO);
        }

        @Override
        public String getFeatureName() {
            throw new UnsupportedOperationException("Wrong method call for: " + this.toString());
        }

        @Override
        public Feature getFeature() {
            throw new UnsupportedOperationException("Wrong method call for: " + this.toString());
        }

        @Override
        public Feature[] getFeatures() {
            // Returns the internal array itself, so a caller writing into it changes this source.
            return features;
        }

        @Override
        public State getState() {
            return state;
        }

        @Override
        public String[] getFeatureNames() {
            return featureNames;
        }

        @Override
        public FeatureSource construct(Map<String, Feature> featureMap) {
            // Features keep the order of the names, so indexes 0 and 1 match the first two names
            // that the pairwise transforms read.
            Feature[] features = new Feature[featureNames.length];
            for (int i = 0 ; i < features.length; i++) {
                features[i] = featureMap.get(featureNames[i]);
            }
            return new MultipleFeatureSource(featureNames, features, State.COMPLETE);
        }

        @Override
        public FeatureSource resetStore() {
            Feature[] resetFeatures = new Feature[features.length];
            for (int i = 0 ; i < features.length; i++) {
                resetFeatures[i] = features[i].reset();
            }
            return new MultipleFeatureSource(featureNames, resetFeatures, State.COMPLETE);
        }

        @Override
        public String toString() {
            return "MultipleFeatureSource{" +
                    "featureNames=" + Arrays.toString(featureNames) +
                    ", features=" + Arrays.toString(features) +
                    ", state=" + state +
                    '}';
        }
    }

    class DateDependedSource implements FeatureSource {
        private final FeatureSource featureSource;
        private final String dateName;
        private final DateFeature date;
        private final State state;
        private final String[] allNames;

        /**
         * A null allNames is computed from the inner source's names; copies pass the existing
         * array to skip that step.
         */
        private DateDependedSource(FeatureSource featureSource, String dateName, DateFeature date, String[] allNames, State state) {
            this.featureSource = featureSource;
            this.dateName = dateName;
            this.date = date;
            this.allNames = (allNames == null) ? getAllNames(featureSource.getFeatureNames(), dateName) : allNames;
            this.state = state;
        }

        /**
         * Removes every occurrence of the date name and appends it once at the end. With date name
         * "day", ["day", "price"] gives ["price", "day"], and ["price"] gives ["price", "day"].
         */
        private String[] getAllNames(String[] featureNames, String dateName) {
            List<String> tmpAllNames = new ArrayList<>();
            for (String name : featureNames) {
                if (!name.equals(dateName)) {
                    tmpAllNames.add(name);
                }
            }
            tmpAllNames.add(dateName);
            return tmpAllNames.toArray(new String[0]);
        }


        public DateDependedSource(FeatureSource featureSource, String dateName) {
            this(featureSource, dateName, null, null, State.META_INFO);
        }

        public String getDateName() {
            return dateName;
        }

        @Override
        public String getFeatureName() {
            return featureSource.getFeatureName();
        }

        public DateFeature getDate() {
            return date;
        }

        @Override
        public Feature getFeature() {
            return featureSource.getFeature();
        }

        @Override
        public State getState() {
            return state;
        }

        @Override
        public String[] getFeatureNames() {
            return allNames;
        }

        @Override
        public Feature[] getFeatures() {
            return featureSource.getFeatures();
        }

        @Override
        public FeatureSource construct(Map<String, Feature> featureMap) {
            // Fills the inner source and looks up the date in the same map; the cast throws if
            // that entry is not a DateFeature, while a missing entry leaves the date null.
            return new DateDependedSource(featureSource.construct(featureMap), dateName, (DateFeature) featureMap.get(dateName), allNames, State.COMPLETE);
        }

        @Override
        public FeatureSource resetStore() {
            // Requires a filled source with a date, and relies on the date's reset() returning a
            // DateFeature for the cast.
            return new DateDependedSource(featureSource.resetStore(), dateName, (DateFeature) date.reset(), allNames, State.COMPLETE);
        }

        @Override
        public String toString() {
            return "DateDependedSource{" +
                    "featureSource=" + featureSource +
                    ", dateName='" + dateName + '\'' +
                    ", date=" + date +
                    ", state=" + state +
                    ", allNames=" + Arrays.toString(allNames) +
                    '}';
        }
    }
}
