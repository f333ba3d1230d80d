/*
 * Numeric feature whose value DataConversion.convert_percentage computes once, at construction,
 * from the original text. rename converts the kept text again instead of copying the number. The
 * string form is String.valueOf of the converted value, for example "0.5" for 0.5, and a NaN value
 * counts as missing.
 */
package com.dorralin.fear.feature;

import com.dorralin.common.preprocessing.DataConversion;

public class PercentageFeature extends Feature {

    private final String original;
    private final double value;
    private final String stringValue;

    PercentageFeature(String name, String original) {
        super(name);
        this.original = original;
        this.value = new DataConversion().convert_percentage(original, "");
        this.stringValue = String.valueOf(value);
    }

    @Override
    public double getDoubleValue() {
        return value;
    }

    @Override
    public String getStringValue() {
        return stringValue;
    }

    @Override
    public Type getValueType() {
        return Type.PERCENTAGE;
    }

    @Override
    public Feature rename(String name) {
        return new PercentageFeature(name, original);
    }

    @Override
    public boolean isMissingValue() {
        return Double.isNaN(getDoubleValue());
    }

    @Override
    public String toString() {
        return "PERCENTAGE: "  + getDoubleValue();
    }
}
