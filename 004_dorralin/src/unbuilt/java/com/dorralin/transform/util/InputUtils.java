package com.dorralin.transform.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public final class InputUtils {

    /**
     * list of known null strings
     */
    private static final String[] NULL_VALUES = {"null", "na", "n/a", "#N/A", "N/A", "?", ".", "Inf", "INF",
            "inf", "-inf", "-Inf", "-INF", "-1.#IND", "1.#QNAN", "1.#IND", "-1.#QNAN", "#N/A N/A", "NA", "#NA",
            "NULL", "NaN", "nan", " ", "None"};
    /**
     * Matching is exact and case-sensitive; values not in the list, like "Null", are not treated
     * as missing.
     */
    private static final Set<String> NULL_SET = new HashSet<String>(Arrays.asList(NULL_VALUES));

    /**
     * regex for picking out invalid characters in column names
     */
    private static final Pattern INVALID_COLUMN_PATTERN = Pattern.compile("[\\-\\$\\.\\{\\}\"]");

    /**
     * name to replace blank column header with
     */
    private static final String EMPTY_COLUMN_NAME = "_blank";

    /**
     * check for null/NA like items
     */
    public static boolean isNull(String v) {
        return NULL_SET.contains(v);
    }

    /**
     * default nullValue is a double missing
     */
    public static double stringToDouble(String v) {
        return stringToDouble(v, Double.NaN);
    }

    public static double stringToDouble(String v, double replacement) {
        // Null, empty, and listed missing markers all yield the replacement; so does any
        // unparsable text.
        if (v == null || v.isEmpty() || isNull(v)) {
            return replacement;
        }
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return replacement;
        }
    }

    /**
     * replaces each invalid character with an underscore and trims the result
     */
    public static String getSanitizedColumnName(String name) {
        // A null name throws NullPointerException here.
        if (name.isEmpty()) {
            return EMPTY_COLUMN_NAME;
        }

        // Trim runs after replacement, so a name of only spaces becomes empty, not "_blank".
        // Example: "a.b " becomes "a_b".
        return INVALID_COLUMN_PATTERN.matcher(name).replaceAll("_").trim();
    }

    /**
     * Sanitizes a collection of strings, not guaranteeing that there won't be collisions in the result.
     */
    public static String[] getDRColumnNames(String[] columns) {
        List<String> drColumnNames = new ArrayList<String>();
        Set<String> usedColumnNames = new HashSet<String>();

        // All original names are reserved up front, so a sanitized name may not take a name
        // another column already has.
        usedColumnNames.addAll(Arrays.asList(columns));

        for (String c : columns) {
            String sanitized = getSanitizedColumnName(c);

            // Only changed names that clash are renamed; an unchanged duplicate input passes
            // through as is.
            if (!sanitized.equals(c) && usedColumnNames.contains(sanitized)) {
                int collisionId = 0;
                String resolvePrefix = sanitized;

                // Keeps one underscore before the counter, e.g. "a_" + 1 gives "a_1", and "a"
                // gives "a_1" too.
                if (resolvePrefix.charAt(resolvePrefix.length() - 1) != '_') {
                    resolvePrefix += "_";
                }

                // Takes the first numbered candidate that is not used yet.
                do {
                    sanitized = resolvePrefix + ++collisionId;
                } while (usedColumnNames.contains(sanitized));
            }

            usedColumnNames.add(sanitized);
            drColumnNames.add(sanitized);
        }

        return drColumnNames.toArray(new String[drColumnNames.size()]);
    }
}
