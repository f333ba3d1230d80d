/*
 * Converts a length string to a number once, in the constructor, and keeps both the double and its
 * String.valueOf form, e.g. 5.0 as '5.0'.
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
        DataConversion conversion = new DataConversion();
        // The empty second argument is passed straight to DataConversion; no format is chosen
        // here.
        this.value = conversion.convert_length(original, "");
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

}
