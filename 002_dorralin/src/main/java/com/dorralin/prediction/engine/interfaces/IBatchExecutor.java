package com.dorralin.prediction.engine.interfaces;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Interface for classes that are able to execute predictions in batches.
 *
 */
public interface IBatchExecutor {

    /**
     * Executes predictions in batches
     *
     * @param predictIterator source data
     * @param callBack        method to be invoked when chunk is predicted
     * @return false in case predictions cannot be completed
     */
    boolean execute(Iterator<LinkedHashMap<String, ?>> predictIterator, ICallback callBack);

}
