/*
 * Turns raw string cells into doubles, treating a fixed set of textual placeholders as missing,
 * and turns raw column headers into sanitized, unique names. Both helpers are static and share
 * only immutable constants. getDRColumnNames builds on getSanitizedColumnName, adding numeric
 * suffixes when a rewritten name would collide with one already in use.
 */
package com.dorralin.transform.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public final class InputUtils {
    /**
     * Matching against these tokens is exact and case-sensitive. Only the listed spellings count,
     * and a single space is one of them.
     */
    private static final String[] NULL_VALUES = new String[]{"null", "na", "n/a", "#N/A", "N/A", "?", ".", "Inf", "INF", "inf", "-inf", "-Inf", "-INF", "-1.#IND", "1.#QNAN", "1.#IND", "-1.#QNAN", "#N/A N/A", "NA", "#NA", "NULL", "NaN", "nan", " ", "None"};
    private static final Set<String> NULL_SET = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(NULL_VALUES)));
    /**
     * Each hyphen, dollar sign, dot, brace, double quote, newline or carriage return is replaced
     * with an underscore.
     */
    private static final Pattern INVALID_COLUMN_PATTERN = Pattern.compile("[\\-$.{}\"\n\r]");
    private static final String EMPTY_COLUMN_NAME = "_blank";

    public static boolean isNull(String v) {
        return NULL_SET.contains(v);
    }

    public static double stringToDouble(String v) {
        return stringToDouble(v, Double.NaN);
    }

    public static double stringToDouble(String v, double replacement) {
        // Null, empty, placeholder and unparseable text all yield the replacement. For example
        // "1e3" gives 1000.0, while "NaN" or "abc" give the replacement.
        if (v != null && !v.isEmpty() && !isNull(v)) {
            try {
                return Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return replacement;
            }
        } else {
            return replacement;
        }
    }

    public static String getSanitizedColumnName(String name) {
        // The name must not be null, since isEmpty is called on it directly. Trimming runs after
        // the replacement, so "a.b " becomes "a_b".
        if (name.isEmpty()) {
            return EMPTY_COLUMN_NAME;
        } else {
            return INVALID_COLUMN_PATTERN.matcher(name).replaceAll("_").trim();
        }
    }

    public static String[] getDRColumnNames(String[] columns) {
        List<String> drColumnNames = new ArrayList<>();
        // Seeded with every original header up front, so a renamed column cannot take a name that
        // an unchanged column holds later in the array.
        Set<String> usedColumnNames = new HashSet<>(Arrays.asList(columns));

        for (String c : columns) {
            String sanitized = getSanitizedColumnName(c);
            // Only names the sanitizer actually changed get suffixes; identical original headers
            // stay as they are. For ["a_b","a.b"], "a.b" becomes "a_b", which is taken, so the
            // prefix is "a_b_" and the result is "a_b_1".
            if (!sanitized.equals(c) && usedColumnNames.contains(sanitized)) {
                int collisionId = 0;
                String resolvePrefix = sanitized;
                if (sanitized.charAt(sanitized.length() - 1) != '_') {
                    resolvePrefix = sanitized + '_';
                }

                // first numbered suffix not already taken
                do {
                    sanitized = resolvePrefix + ++collisionId;
                } while (usedColumnNames.contains(sanitized));
            }

            usedColumnNames.add(sanitized);
            drColumnNames.add(sanitized);
        }

        // The output has the same length and order as the input.
        return drColumnNames.toArray(new String[0]);
    }
}
