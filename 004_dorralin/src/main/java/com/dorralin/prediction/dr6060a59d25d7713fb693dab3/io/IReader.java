/*
 * Iterates over input rows as ordered column-to-value maps and exposes the schema as a map from
 * column name to position.
 */
package com.dorralin.prediction.dr6060a59d25d7713fb693dab3.io;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public interface IReader extends Iterator<LinkedHashMap<String, ?>> {
    Map<String, Integer> getSchema();
}
