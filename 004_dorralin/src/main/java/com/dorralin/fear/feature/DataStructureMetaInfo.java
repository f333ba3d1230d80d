/*
 * Builds one setter per configured input name, each copying a feature's value into a fixed slot of
 * a BaseDataStructure. readParameters fills the double names, string names and naive field map
 * from a stream, and getFeatureFillings turns those names, plus any target and series id names,
 * into the map of setters. The map is filled in a fixed order: double names, string names, target,
 * series id, then naive fields. A name that appears in more than one group keeps only the setter
 * from the last group it appears in.
 */
package com.dorralin.fear.feature;

import com.dorralin.common.BaseDataStructure;
import com.dorralin.common.DRDataInputStream;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DataStructureMetaInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Position in this array is the index the matching setter writes into bsd.d;
     * stringFeatureNames does the same for bsd.s.
     */
    public String[] doubleFeatureNames = null;
    public String[] stringFeatureNames = null;

    public String seriesIdName = null;
    public String targetName = null;
    public String timestampName = null;
    public String exposureName = null;

    public boolean isTargetNumeric = true;

    public Map<String, String> naiveFields = null;

    @FunctionalInterface
    public interface FeatureToBaseDataStructureTuner extends Serializable {
        void setUpBaseDataStructure(Feature feature, BaseDataStructure dataStructure);
    }

    public Map<String, FeatureToBaseDataStructureTuner> getFeatureFillings() {
        Map<String, FeatureToBaseDataStructureTuner> result = new HashMap<>();

        if (doubleFeatureNames != null) {
            int index = 0;
            for (String featureName : doubleFeatureNames) {
                // A lambda can only capture an effectively final local, so the loop counter is
                // copied here. The second double name, for example, gets a setter that writes
                // bsd.d at index 1.
                int featureIndex = index;
                result.put(featureName, (f, bsd) -> bsd.d.set(featureIndex, f.getDoubleValue()));
                index ++;
            }
        }

        if (stringFeatureNames != null) {
            int index = 0;
            for (String featureName : stringFeatureNames) {
                int featureIndex = index;
                result.put(featureName, (f, bsd) -> bsd.s[featureIndex] = f.getStringValue());
                index ++;
            }
        }

        if (targetName != null) {
            // The lambda reads isTargetNumeric through this each time it runs, so changing the
            // field later changes what existing setters store.
            result.put(targetName, (f, bsd) -> bsd.target = isTargetNumeric ? f.getDoubleValue() : f.getStringValue());
        }

        if (seriesIdName != null) {
            result.put(seriesIdName, (f, bsd) -> bsd.seriesId = f.getStringValue());
        }

        if (naiveFields != null) {
            for (String naiveField : naiveFields.keySet()) {
                result.put(naiveField, (f, bsd) -> {
                    // The map is created on the first naive field written into this structure, so
                    // rows with no naive fields keep it null.
                    if (bsd.naive_prediction == null) {
                        bsd.naive_prediction = new HashMap<>();
                    }
                    // The key stored here is the mapped value from naiveFields, not the input
                    // field name.
                    bsd.naive_prediction.put(naiveFields.get(naiveField), f.getDoubleValue());
                });
            }
        }

        return result;
    }

    /**
     * The stream layout is an int count followed by that many double names, then a count and
     * string names, then a count and key/value name pairs. The key is read before the value
     * because Java evaluates arguments left to right. Target, series id and timestamp names are
     * not read here. A negative count makes array creation throw.
     */
    public void readParameters(DRDataInputStream dis) throws IOException {
        int numericCount = dis.readInt();
        doubleFeatureNames = new String[numericCount];
        for (int i = 0; i < numericCount; i++) {
            doubleFeatureNames[i] = dis.readString();
        }

        int stringCount = dis.readInt();
        stringFeatureNames = new String[stringCount];
        for (int i = 0; i < stringCount; i++) {
            stringFeatureNames[i] = dis.readString();
        }

        int naiveCount = dis.readInt();
        naiveFields = new HashMap<>();
        for (int i = 0; i < naiveCount; i++) {
            naiveFields.put(dis.readString(), dis.readString());
        }
    }
}
