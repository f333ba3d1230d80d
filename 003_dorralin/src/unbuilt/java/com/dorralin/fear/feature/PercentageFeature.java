/*
 * Converts a percentage string once, at construction, and keeps the double and its String.valueOf
 * form, so reads never repeat the conversion.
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

        DataConversion conversion = new DataConversion();
        // Any exception from the conversion propagates out of the constructor.
        this.value = conversion.convert_percentage(original, "");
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
}
