/*
 * Copies feature values out of a FeatureExecutionGraph into a BaseDataStructure record, using the
 * name lists in the public fields to pick features. Each group is written only when its field is
 * set, and existing arrays in the record are reused when their length already matches.
 */
package com.dorralin.fear.feature;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.drmatrix.DenseDoubleArray;
import com.dorralin.fear.FeatureExecutionGraph;

import java.util.HashMap;
import java.util.Map;

public class DataStructureMetaInfo {

    public String[] doubleFeatureNames = null;
    public String[] stringFeatureNames = null;

    public String seriesIdName = null;
    public String targetName = null;

    public boolean isTargetNumeric = true;
    /**
     * Maps a graph feature name to the key under which its double value is stored in
     * naive_prediction.
     */
    public Map<String, String> naiveFields = null;

    public void fill(FeatureExecutionGraph graph, BaseDataStructure out) {

        // An empty double list is skipped entirely, while an empty string list below still yields
        // a zero-length array.
        if (doubleFeatureNames != null && doubleFeatureNames.length > 0) {
            if (out.d == null || out.d.size() != doubleFeatureNames.length) {
                out.d = new DenseDoubleArray(doubleFeatureNames.length);
            }

            for (int i = 0; i < doubleFeatureNames.length; i++) {
                out.d.set(i, graph.get(doubleFeatureNames[i]).getDoubleValue());
            }
        }

        if (stringFeatureNames != null) {
            if (out.s == null || out.s.length != stringFeatureNames.length) {
                out.s = new String[stringFeatureNames.length];
            }

            for (int i = 0; i < stringFeatureNames.length; i++) {
                out.s[i] = graph.get(stringFeatureNames[i]).getStringValue();
            }
        }

        if (targetName != null) {
            Feature target = graph.get(targetName);
            // isTargetNumeric chooses whether target gets the feature's double or its string form.
            if (isTargetNumeric) {
                out.target = target.getDoubleValue();
            } else {
                out.target = target.getStringValue();
            }
        }

        if (seriesIdName != null) {
            Feature seriesId = graph.get(seriesIdName);
            out.seriesId = seriesId.getStringValue();
        }

        if (naiveFields != null) {
            // An existing map is kept, so keys not listed in naiveFields survive and listed keys
            // are overwritten.
            if (out.naive_prediction == null) {
                out.naive_prediction = new HashMap<>();
            }
            for (String naiveField : naiveFields.keySet()) {
                out.naive_prediction.put(naiveFields.get(naiveField), graph.get(naiveField).getDoubleValue());
            }
        }
    }

}
