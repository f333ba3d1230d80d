/*
 * Logs each result message at info level, using the message's string form, and then forwards it
 * unchanged to the wrapped callback, with no buffering or filtering.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine.interfaces.ICallback;
import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine.interfaces.Message;

import org.slf4j.Logger;

class LoggingCallback implements ICallback {

    protected final Logger logger;
    protected final ICallback callback;

    public LoggingCallback(
            final Logger logger,
            final ICallback callback
    ) {
        this.logger = logger;
        this.callback = callback;
    }

    @Override
    public void callback(final Message message) {
        logger.info("Received results of processing chunk =[{}]", message);
        callback.callback(message);
    }
}
