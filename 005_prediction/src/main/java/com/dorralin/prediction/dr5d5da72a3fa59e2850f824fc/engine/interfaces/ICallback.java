package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine.interfaces;

/***
 * Callback trigger when chunk is processed by the prediction engine.
 */
public interface ICallback {

    /**
     * Called once per processed chunk or per result message.
     */
    void callback(Message message);
}
