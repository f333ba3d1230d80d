/*
 * Iterates over rows as ordered column-name maps and reports their name-to-position schema.
 */
package com.dorralin.prediction.dr5f46b3719c3324244fb7c447.io;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public interface IReader extends Iterator<LinkedHashMap<String, ?>> {

    Map<String, Integer> getSchema();
}
