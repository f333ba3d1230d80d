package com.dorralin.prediction.engine.interfaces;

/**
 * Interface of the callback that is invoked per each predicted chunk.
 *
 */
public interface ICallback {
    /**
     * Invoked once per predicted chunk; the message carries the rows, the chunk index and the
     * errors.
     */
    void callback(Message message);
}
