/*
 * Computes named features for one row by walking a dependency tree on demand. get starts a
 * depth-first evaluate that computes parents first and caches each result in calculated, so a
 * feature is computed at most once per graph. A leaf takes its value from the row alone, or from
 * the row plus a HistoryAggregator. Other features apply their execution to their parents' values,
 * in parent order. update evaluates the features each aggregator names and pushes them, which
 * changes what later historical leaves read.
 */
package com.dorralin.fear;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.fear.feature.Feature;
import com.dorralin.fear.rolling.AggregatorInfo;
import com.dorralin.fear.rolling.HistoryAggregator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

public class FeatureExecutionGraph {

    /**
     * Maps each feature name to its parent names, and an empty array marks a leaf. A name must be
     * a key here to be evaluated at all, leaves included.
     */
    private final Map<String, String[]> tree;
    private final Map<String, Function<Feature[], Feature>> executions;
    private final Map<String, Function<BaseDataStructure, Feature>> origins;
    private final Map<String, BiFunction<BaseDataStructure, HistoryAggregator, Feature>> historicalFeatures;
    private final Map<String, AggregatorInfo> featureToAggregator;
    /**
     * The graph keeps this map as given, so pushes from update go into the same aggregator objects
     * that the builder and its other graphs hold.
     */
    private final Map<AggregatorInfo, HistoryAggregator> aggregators;
    private final Map<String, Feature> calculated;

    private final BaseDataStructure data;

    FeatureExecutionGraph(Map<String, String[]> tree,
        Map<String, Function<Feature[], Feature>> executions,
        Map<String, Function<BaseDataStructure, Feature>> origins,
        Map<String, BiFunction<BaseDataStructure, HistoryAggregator, Feature>> historicalFeatures,
        Map<String, AggregatorInfo> featureToAggregator,
        Map<AggregatorInfo, HistoryAggregator> aggregators,
        BaseDataStructure data) {
        this.tree = tree;
        this.executions = executions;
        this.origins = origins;
        this.calculated = new HashMap<>();
        this.data = data;
        this.historicalFeatures = historicalFeatures;
        this.featureToAggregator = featureToAggregator;
        this.aggregators = aggregators;
    }

    public Feature get(final String name) {
        evaluate(name, new LinkedHashSet<>());
        return calculated.get(name);
    }

    public void update() {
        for (HistoryAggregator aggregator : aggregators.values()) {
            Feature[] features = new Feature[aggregator.getAggregates().length];
            for (int i = 0; i < features.length; ++i) {
                features[i] = get(aggregator.getAggregates()[i]);
            }
            aggregator.push(features);
        }
    }

    /**
     * Example: c has parents [a, b], and a and b are origins. The path grows to {c, a}, drops back
     * to {c}, then becomes {c, b}, and c's execution finally receives [a, b]. If a listed b and b
     * listed a, the path would be {a, b} when a is requested again, which raises the cycle error.
     */
    private void evaluate(final String root, Set<String> path) {
        // A name on the path can't already be cached, because a result is stored only after its
        // whole subtree is done, so this check never hides a cache hit.
        if (path.contains(root)) {
            throw new IllegalArgumentException("Cycle detected, current path " + Arrays.toString(path.toArray())
                + " and [" + root + "] requested.");
        }

        if (!tree.containsKey(root)) {
            throw new IllegalArgumentException("Unknown feature [" + root + "]. Current path "
                + Arrays.toString(path.toArray()));
        }

        if (calculated.containsKey(root)) {
            return;
        }

        // The name is removed again once it is done, so a feature reached by two branches is not
        // taken for a cycle. The second visit is answered from the cache.
        path.add(root);

        if (tree.get(root).length == 0) {
            if (origins.containsKey(root)) {
                Feature value = origins.get(root).apply(data);
                calculated.put(root, value);
            } else if (historicalFeatures.containsKey(root)) {
                // The aggregator is found through the feature's AggregatorInfo, so features mapped
                // to equal infos read one shared aggregator.
                HistoryAggregator historyFeature = aggregators.get(featureToAggregator.get(root));
                Feature value = historicalFeatures.get(root).apply(data, historyFeature);
                calculated.put(root, value);
            } else {
                throw new IllegalArgumentException("Feature execution of [" + root + "] is undefined.");
            }
            path.remove(root);
            return;
        }

        String[] parents = tree.get(root);
        Feature[] parentValues = new Feature[parents.length];

        for (int parentIndex = 0; parentIndex < parents.length; ++parentIndex) {
            String parent = parents[parentIndex];
            evaluate(parent, path);
            parentValues[parentIndex] = calculated.get(parent);
        }

        Feature value = executions.get(root).apply(parentValues);
        calculated.put(root, value);
        path.remove(root);
    }
}
