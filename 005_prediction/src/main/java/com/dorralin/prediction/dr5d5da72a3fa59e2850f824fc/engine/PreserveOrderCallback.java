/*
 * Delivers result messages to the wrapped callback strictly in chunk-index order starting at 0,
 * holding back any message that arrives early until all lower indexes have been passed on.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine.interfaces.ICallback;
import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine.interfaces.Message;

import java.util.Map;
import java.util.TreeMap;

/**
 * Ensures ordering result output
 */
class PreserveOrderCallback implements ICallback {
    /**
     * Stores unwritten object buffer until chunk with index = stateIndex will appear
     */
    private final TreeMap<Integer, Message> bufferedResults = new TreeMap<>();
    /**
     * Index of the next chunk that may be delivered; it only increases.
     */
    private int stateIndex;
    private final ICallback callback;

    public PreserveOrderCallback(ICallback callback) {
        this.callback = callback;
    }

    /**
     * Processes messages in ordered fashion 0....n
     */
    @Override
    public void callback(final Message message) {
        int cachedStateIndex = stateIndex;
        Integer index = message.getChunkIndex();
        Message messageToProcess = message;
        // Example: chunks 1 and 2 are buffered and chunk 0 arrives; chunks 0, 1 and 2 are
        // delivered in turn, stateIndex ends at 3 and the buffer is empty.
        while (stateIndex == index) {
            callback.callback(messageToProcess);
            stateIndex++;

            bufferedResults.remove(index);
            Map.Entry<Integer, Message> entry = bufferedResults.firstEntry();
            if (entry == null) {
                break;
            }
            index = entry.getKey();
            messageToProcess = entry.getValue();
        }
        // Only a message that caused no delivery is buffered; a message that was delivered is
        // never stored.
        if (cachedStateIndex == stateIndex) {
            bufferedResults.put(index, message);
        }
    }
}
