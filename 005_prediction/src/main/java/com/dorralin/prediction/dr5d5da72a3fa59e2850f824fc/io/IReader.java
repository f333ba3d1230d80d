package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.io;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/***
 * Interface for all supported data formats.
 */
public interface IReader extends Iterator<List<Map.Entry<String, ?>>> {

    /**
     * Column name to column position, as read from the input header.
     */
    Map<String, Integer> getSchema();
}
