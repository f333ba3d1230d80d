/*
 * Immutable named text value with no numeric conversion of its own; rename keeps the text, while
 * reset keeps only the name.
 */
package com.dorralin.fear.feature;

/**
 * Missing means the empty string or a null value, as produced by reset().
 */
public class StringFeature extends Feature {

    private static final long serialVersionUID = 1L;

    private final String value;

    public StringFeature(String name, String value) {
        super(name);
        this.value = value;
    }

    @Override
    public Type getValueType() {
        return Type.STRING;
    }

    @Override
    public Feature rename(String name) {
        return new StringFeature(name, value);
    }

    @Override
    public boolean isMissingValue() {
        return getStringValue() == null || getStringValue().isEmpty();
    }

    @Override
    public String getStringValue() {
        return value;
    }

    @Override
    public Feature reset() {
        return new StringFeature(getName(), null);
    }

    @Override
    public String toString() {
        // Wraps the value in quotes and adds a trailing space, so an empty value prints as "" and
        // a null one as "null".
        return "STRING: " + "\"" + getStringValue() + "\" ";
    }
}
