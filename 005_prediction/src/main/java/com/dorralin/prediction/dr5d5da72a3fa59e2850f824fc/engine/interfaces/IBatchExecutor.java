/*
 * Contract for running batches of rows and passing results to a callback.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine.interfaces;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public interface IBatchExecutor {

    void execute(Iterator<List<Map.Entry<String, ?>>> batches, ICallback callback);
}
