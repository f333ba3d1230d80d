/*
 * Pulls rows from the input iterator on its own thread, groups them into chunks of at most
 * chunkSize rows numbered from 0, and offers each chunk to the request queue, retrying on timeout.
 * Reading stops at the end of input or once the shared errored flag is set. Either way, a final
 * message with index -1 and the last flag then goes on the queue for the scoring workers.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine.interfaces.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

/**
 * Worker responsible for reading data from data source and loading in memory.
 * It will create chunks from incoming stream for further processing.
 */
class ReaderWorker implements Runnable {

    private final Logger logger;
    private final Iterator<List<Map.Entry<String, ?>>> iterator;
    private final int chunkSize;
    private final BlockingQueue<Message> requestsQueue;
    private final AtomicBoolean errored;
    private final long timeout;

    public ReaderWorker(final Logger logger,
                        final BlockingQueue<Message> requestsQueue,
                        final Iterator<List<Map.Entry<String, ?>>> iterator,
                        final int chunkSize,
                        final AtomicBoolean errored,
                        final long timeout
    ) {
        this.logger = logger;
        this.requestsQueue = requestsQueue;
        this.iterator = iterator;
        this.chunkSize = chunkSize;
        this.errored = errored;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        final List<List<Map.Entry<String, ?>>> rows = new ArrayList<>();
        try {
            Message message = null;
            boolean isRetry = false;
            int sequenceNumber = 0;
            boolean isLast = false;
            while (!errored.get()) {
                if (!isRetry) {
                    // During a retry the iterator is not queried again, so the pending chunk keeps
                    // its rows and its sequence number.
                    isLast = !iterator.hasNext();
                }
                // A chunk is sent when it is full or when input runs out with rows left over; 5
                // rows with chunkSize 2 give chunks 0, 1 and 2 holding 2, 2 and 1 rows, and empty
                // input gives no chunk.
                if (rows.size() == chunkSize || (!rows.isEmpty() && isLast)) {
                    if (!isRetry) {
                        // The rows are copied because this list is cleared and reused once the
                        // offer succeeds.
                        message = new Message(new ArrayList<>(rows), sequenceNumber, false);
                    }
                    // A timed offer rather than put lets the loop recheck errored every timeout
                    // milliseconds while the queue is full.
                    boolean success = requestsQueue.offer(message, timeout, TimeUnit.MILLISECONDS);
                    if (success) {
                        isRetry = false;
                        rows.clear();
                        sequenceNumber++;
                    } else {
                        isRetry = true;
                        continue;
                    }
                }
                if (isLast) {
                    break;
                }
                List<Map.Entry<String, ?>> row = iterator.next();
                rows.add(row);
            }

            boolean success = !errored.get();
            logger.info(Thread.currentThread().getName() +
                    " finished " +
                    (success ? "Successfully." : "Unsuccessfully.") +
                    " Chunks created=["
                    + sequenceNumber + "]"
            );
        } catch (Exception e) {
            errored.set(true);
            logger.error(Thread.currentThread().getName() + " failed", e);
        } finally {
            try {
                // put waits for free space, so this end marker goes on the queue even after a read
                // failure.
                requestsQueue.put(new Message(null, -1, true));
            } catch (InterruptedException e) {
                logger.error("Could not terminate.", e);
            }
        }
    }
}
