/*
 * Declares a batch run that consumes row maps from an iterator, reports through a callback and
 * returns a boolean outcome.
 */
package com.dorralin.prediction.dr6060a59d25d7713fb693dab3.engine.interfaces;

import java.util.Iterator;
import java.util.LinkedHashMap;

public interface IBatchExecutor {
    boolean execute(Iterator<LinkedHashMap<String, ?>> iterator, ICallback callback);
}
