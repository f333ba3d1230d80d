/*
 * Holds a fixed string; getDoubleValue is not overridden, so numeric reads throw from Feature.
 */
package com.dorralin.fear.feature;

public class StringFeature extends Feature {

    private final String value;

    StringFeature(String name, String value) {
        super(name);
        this.value = value;
    }

    @Override
    public Type getValueType() {
        return Type.STRING;
    }

    @Override
    public String getStringValue() {
        return value;
    }
}
