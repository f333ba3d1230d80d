/*
 * Base type for a named value that may be read as a double, a string or both; each subclass
 * overrides only the reads it supports, and the rest throw UnsupportedOperationException.
 */
package com.dorralin.fear.feature;

public abstract class Feature {

    private final String name;

    /**
     * Package-private, so only classes in this package can extend it.
     */
    Feature(String name) {
        this.name = name;
    }

    public abstract Type getValueType();

    public double getDoubleValue() {
        throw new UnsupportedOperationException("Feature [" + name + "] doesn't support double value representation.");
    }

    public String getStringValue(){
        throw new UnsupportedOperationException("Feature [" + name + "] doesn't support String value representation.");
    }

    public String getName() {
        return name;
    }

    public enum Type {
        NUMERIC,
        STRING,
        DATE,
        CURRENCY,
        LENGTH,
        PERCENTAGE
    }
}
