/*
 * Holds a fixed double; getStringValue is not overridden, so asking for a string throws from
 * Feature.
 */
package com.dorralin.fear.feature;

public class NumericFeature extends Feature {

    private final double value;

    public NumericFeature(String name, double value) {
        super(name);
        this.value = value;
    }

    @Override
    public Type getValueType() {
        return Type.NUMERIC;
    }

    @Override
    public double getDoubleValue() {
        return value;
    }
}
