package com.dorralin.prediction.io;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This interface extends iterator by adding a getSchema method that resolves csv format
 * returns rows represented by LinkedHashMap
 *
 */
public interface IReader extends Iterator<LinkedHashMap<String, ?>> {
    /**
     * Returns column label to zero-based column index, in the source column order.
     */
    Map<String, Integer> getSchema();
}
