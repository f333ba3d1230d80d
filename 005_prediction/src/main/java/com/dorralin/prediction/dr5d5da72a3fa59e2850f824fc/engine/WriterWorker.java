/*
 * Drains a shared queue of result messages, handing each non-final message to the callback, and
 * returns once it has taken as many end markers as workersCount. With failFast on, the first
 * message carrying error strings makes it skip the callback for every later content message while
 * it still counts end markers. Exceptions from the callback are logged and do not stop the loop.
 * An interrupt while waiting ends the loop, restores the thread's interrupt flag and logs the
 * exception.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine.interfaces.ICallback;
import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine.interfaces.Message;

import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;

/***
 * Worker that manages writing the results of prediction when system used in parallel mode.
 */
class WriterWorker implements Runnable {

    private final BlockingQueue<Message> resultsQueue;
    private final ICallback callback;
    /**
     * Number of end markers to wait for; if fewer arrive, take blocks until the thread is
     * interrupted.
     */
    private final int workersCount;
    private final Logger logger;
    private final boolean failFast;

    public WriterWorker(Logger logger, BlockingQueue<Message> resultsQueue, ICallback callback, int workersCount, boolean failFast) {
        this.logger = logger;
        this.resultsQueue = resultsQueue;
        this.callback = callback;
        this.workersCount = workersCount;
        this.failFast = failFast;
    }

    public void run() {

        try {
            int countWorkersTerminated = 0;
            int processedMessages = 0;
            boolean terminate = false;
            while (true) {
                Message task = resultsQueue.take();
                if (task.isLast()) {
                    countWorkersTerminated++;
                    // With workersCount 3, the loop ends on the third end marker, and content
                    // arriving after the first two is still written; an end marker's own content
                    // never reaches the callback.
                    if (countWorkersTerminated == workersCount) {
                        boolean success = !terminate;
                        logger.info(Thread.currentThread().getName() + " finished " + ((success) ? "Successfully." : "Unsuccessfully.") + "Messages processed =[" + processedMessages + "]");
                        break;
                    }
                } else {
                    // After a failure the queue keeps being drained so end markers are still
                    // counted, but these messages are neither counted nor written.
                    if (terminate) {
                        continue;
                    }
                    processedMessages++;
                    try {
                        this.callback.callback(task);
                    } catch (Exception writingException) {
                        logger.error("Failed to write message=[{}]", task, writingException);
                    }
                    // The error check runs after the callback, so the message that triggers
                    // fail-fast is itself still written.
                    if (failFast && !task.getErrorMessages().isEmpty()) {
                        terminate = true;
                    }
                }
            }
        } catch (InterruptedException interruptedException) {
            Thread.currentThread().interrupt();
            logger.error(interruptedException.getMessage(), interruptedException);
        }
    }
}
