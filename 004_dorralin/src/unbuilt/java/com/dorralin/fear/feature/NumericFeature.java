/*
 * Immutable named double in which NaN counts as missing.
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
    public Feature rename(String name) {
        return new NumericFeature(name, value);
    }

    @Override
    public boolean isMissingValue() {
        return Double.isNaN(value);
    }

    @Override
    public double getDoubleValue() {
        return value;
    }

    @Override
    public Feature reset() {
        // Keeps the name and sets the value to NaN, so the result reads as missing.
        return new NumericFeature(getName(), Double.NaN);
    }

    @Override
    public String toString() {
        return "NUMERIC: "  + getDoubleValue();
    }
}
