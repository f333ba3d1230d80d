/*
 * Base for a named feature value. A subclass supports a double or String view, or reset, only by
 * overriding that method; otherwise the inherited method throws UnsupportedOperationException
 * naming the feature or its type.
 */
package com.dorralin.fear.feature;

import java.io.Serializable;

public abstract class Feature implements Serializable {
    private final String name;

    /**
     * Package-private, so only subclasses in this package can be created.
     */
    Feature(String name) {
        this.name = name;
    }

    public abstract Type getValueType();

    public abstract Feature rename(String name);

    public abstract boolean isMissingValue();

    public double getDoubleValue(){
        throw new UnsupportedOperationException("Feature [" + name + "] doesn't support double value representation.");
    }

    public String getStringValue(){
        throw new UnsupportedOperationException("Feature [" + name + "] doesn't support String value representation.");
    }

    public String getName() {
        return name;
    }

    public Feature reset() {
        throw new UnsupportedOperationException(String.format("This type of the feature [%s] does not support the reset method.", getValueType()));
    }

    public enum Type {
        NUMERIC, STRING, DATE, CURRENCY, LENGTH, PERCENTAGE, MISSING
    }
}
