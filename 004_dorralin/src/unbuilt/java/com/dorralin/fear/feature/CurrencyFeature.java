/*
 * Numeric feature that parses its text lazily according to a currency format code. The first
 * successful parse is cached, and the String view is that number formatted as text.
 */
package com.dorralin.fear.feature;

import com.dorralin.common.preprocessing.DataConversion;

public class CurrencyFeature extends Feature {
    private final String original;
    private final String format;
    private final DataConversion conversion;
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
        // parsed is set only after a successful conversion, so an unknown format throws again on
        // every call.
        if (parsed) {
            return value;
        }

        // Format codes are matched exactly, and each one selects its own DataConversion method.
        if ("$".equals(format)) {
            value = conversion.convert_currency(original, format);
        } else if ("$__".equals(format)) {
            value = conversion.convert_currency_no_cents(original, format);
        } else if ("$__.".equals(format)) {
            value = conversion.convert_currency_cents_period(original, format);
        } else if ("$__,".equals(format)) {
            value = conversion.convert_currency_cents_comma(original, format);
        } else {
            throw new UnsupportedOperationException("Unknown currency format=[" + format + "].");
        }

        parsed = true;
        return value;
    }

    @Override
    public String getStringValue() {
        return String.valueOf(getDoubleValue());
    }

    public String getOriginal() {
        return original;
    }

    @Override
    public Type getValueType() {
        return Type.CURRENCY;
    }

    @Override
    public Feature rename(String name) {
        // The copy starts unparsed, so the text is parsed again the first time its value is
        // needed.
        return new CurrencyFeature(name, original, format);
    }

    @Override
    public boolean isMissingValue() {
        // This forces a parse, so it throws for an unknown format.
        return Double.isNaN(getDoubleValue());
    }

    @Override
    public String toString() {
        return "CURRENCY: " + getDoubleValue();
    }
}
