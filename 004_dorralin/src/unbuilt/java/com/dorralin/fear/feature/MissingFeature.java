/*
 * Placeholder feature that is always missing: its number is NaN, its text is "", and renaming
 * yields another missing feature.
 */
package com.dorralin.fear.feature;

public class MissingFeature extends Feature {

    private static final long serialVersionUID = 1L;

    public MissingFeature(String name) {
        super(name);
    }

    @Override
    public Type getValueType() {
        return Type.MISSING;
    }

    @Override
    public Feature rename(String name) {
        return new MissingFeature(name);
    }

    @Override
    public double getDoubleValue() {
        return Double.NaN;
    }

    @Override
    public String getStringValue() {
        return "";
    }

    @Override
    public boolean isMissingValue() {
        return true;
    }
}
