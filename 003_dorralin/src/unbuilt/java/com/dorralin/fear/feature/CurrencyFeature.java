/*
 * Wraps a raw currency string and converts it to a number on first request, picking one
 * DataConversion method by the exact format string and caching the result for later calls.
 */
package com.dorralin.fear.feature;

import com.dorralin.common.preprocessing.DataConversion;

public class CurrencyFeature extends Feature {

    private final DataConversion conversion;
    private final String original;
    private final String format;

    /**
     * value is meaningful only once parsed is true; getDoubleValue sets both together.
     */
    private double value;
    private boolean parsed;

    public CurrencyFeature(String name, String original, String format) {
        super(name);
        this.original = original;
        this.format = format;
        this.conversion = new DataConversion();
    }

    @Override
    public double getDoubleValue() {
        if (parsed) {
            return value;
        }

        if ("$".equals(format)) {
            value = conversion.convert_currency(original, format);
        } else if ("$__".equals(format)) {
            value = conversion.convert_currency_no_cents(original, format);
        } else if ("$__.".equals(format)) {
            value = conversion.convert_currency_cents_period(original, format);
        } else if ("$__,".equals(format)) {
            value = conversion.convert_currency_cents_comma(original, format);
        } else {
            // parsed stays false here, so every call with an unmatched format throws again.
            throw new UnsupportedOperationException("Unknown currency format=[" + format + "].");
        }

        parsed = true;

        return value;
    }

    @Override
    public String getStringValue() {
        // Goes through getDoubleValue, so it also parses lazily and throws on an unknown format.
        return String.valueOf(getDoubleValue());
    }

    public String getOriginal() {
        return original;
    }

    @Override
    public Feature.Type getValueType() {
        return Feature.Type.CURRENCY;
    }

}
