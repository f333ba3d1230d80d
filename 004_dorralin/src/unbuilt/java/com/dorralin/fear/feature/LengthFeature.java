/*
 * Numeric feature whose value DataConversion.convert_length computes once, at construction, from
 * the original text. The text is kept so that rename can rebuild the feature by converting it
 * again. The string form is String.valueOf of the number, so 12.0 gives "12.0" and NaN gives
 * "NaN". A NaN value counts as missing.
 */
package com.dorralin.fear.feature;

import com.dorralin.common.preprocessing.DataConversion;

public class LengthFeature extends Feature {

    private final String original;
    private final double value;
    private final String stringValue;

    LengthFeature(String name, String original) {
        super(name);
        this.original = original;
        this.value = new DataConversion().convert_length(original, "");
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

    public String getOriginal() {
        return original;
    }

    @Override
    public Type getValueType() {
        return Type.LENGTH;
    }

    @Override
    public Feature rename(String name) {
        return new LengthFeature(name, original);
    }

    @Override
    public boolean isMissingValue() {
        return Double.isNaN(getDoubleValue());
    }

    @Override
    public String toString() {
        return "LENGTH: "  + getDoubleValue();
    }
}
