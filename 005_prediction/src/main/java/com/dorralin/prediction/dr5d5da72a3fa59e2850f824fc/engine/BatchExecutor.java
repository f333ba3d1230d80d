/*
 * Runs scoring as a three-stage pipeline on threads started for each call. One reader thread
 * groups input rows into numbered chunks on a request queue. A pool of scoring threads scores the
 * chunks with the shared scorer and puts the results on a result queue, and one writer thread
 * hands those results to the caller's callback. The reader and the scoring threads share an error
 * flag that stops reading early. A final message with index -1 passes from the reader through each
 * scoring worker.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine.interfaces.IBatchExecutor;
import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine.interfaces.ICallback;
import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine.interfaces.Message;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

/**
 * Entry point of the library - provides API to perform batch classification/regression
 * calculations on single machine concurrently
 * <p>
 * Step1 - Reads input rows from provided iterator
 * Step2 - Parallelize input processing. Read rows in chunks (set of rows).
 * Method waits for all chunks to be processed
 * Step3 - Scores chunks in parallel based on workers number
 * Step4 - Writes chunks results to callback
 */
class BatchExecutor implements IBatchExecutor {

    private final Logger logger;
    private final IScorer scorer;
    private final int chunkSize;
    private final int workersNumber;
    private final Set<String> passthroughColumns;
    private final boolean failFast;
    private final long timeout;
    private final int bufferSize;
    private final boolean asOrdered;

    public BatchExecutor(final Logger logger,
                         final IScorer scorer,
                         final int maxNumberToSplit,
                         final int maxNumberOfThreads,
                         final Set<String> passthroughColumns,
                         final boolean failFast,
                         final long timeout,
                         final int bufferSize,
                         final boolean asOrdered) {
        this.logger = logger;
        this.scorer = scorer;
        this.chunkSize = maxNumberToSplit;
        this.workersNumber = maxNumberOfThreads;
        this.passthroughColumns = passthroughColumns;
        this.failFast = failFast;
        this.timeout = timeout;
        this.bufferSize = bufferSize;
        this.asOrdered = asOrdered;
    }

    @Override
    public void execute(
            final Iterator<List<Map.Entry<String, ?>>> inputs,
            final ICallback callback) {

        final ICallback callbackToUse = wrapInitialCallback(callback);

        long start = System.currentTimeMillis();
        try {
            final AtomicBoolean errored = new AtomicBoolean(false);
            // Both queues hold at most bufferSize messages and are fair, so a slow stage blocks
            // the stage feeding it instead of letting chunks pile up in memory; ArrayBlockingQueue
            // rejects a capacity below 1 with IllegalArgumentException.
            final BlockingQueue<Message> resultsQueue = new ArrayBlockingQueue<>(bufferSize, true);
            final BlockingQueue<Message> requestsQueue = new ArrayBlockingQueue<>(bufferSize, true);

            logger.info("Starting writing worker");
            // The writer starts first so the result queue has a consumer before any scoring worker
            // can fill it; it also receives the worker count, which matches the one end marker
            // each scoring worker puts on the result queue.
            final WriterWorker writerWorker = new WriterWorker(
                    logger, resultsQueue, callbackToUse, workersNumber, failFast
            );
            Thread writerThread = new Thread(writerWorker, "Writing_Worker");
            writerThread.start();

            final Thread[] workersThreads = new Thread[workersNumber];

            // Every scoring worker shares both queues and the errored flag with the others.
            for (int i = 0; i < workersNumber; i++) {
                logger.info("Starting worker #" + (i + 1));
                final ScoringWorker worker = new ScoringWorker(
                        logger, scorer, requestsQueue,
                        resultsQueue, chunkSize, passthroughColumns, failFast, errored
                );
                workersThreads[i] = new Thread(worker, "Scoring_Worker_" + (i + 1));
                workersThreads[i].start();
            }

            // The reader starts last, once its queue has consumers; it sets errored when reading
            // fails, and with failFast the scoring workers set it too, which stops further
            // reading.
            final ReaderWorker readerWorker = new ReaderWorker(logger, requestsQueue, inputs, chunkSize, errored, timeout);

            Thread readerThread = new Thread(readerWorker, "Reader_Worker");
            readerThread.start();

            // The call blocks until the reader, the writer and every scoring worker have finished,
            // so no pipeline thread is still running when execute returns.
            readerThread.join();
            logger.info(readerThread.getName() + " stopped");

            writerThread.join();
            logger.info(writerThread.getName() + " stopped");
            for (int i = 0; i < workersNumber; i++) {
                workersThreads[i].join();
                logger.info(workersThreads[i].getName() + " stopped");
            }

        } catch (InterruptedException e) {
            logger.error("Thread was interrupted");
            // Restored so that the caller sees the batch did not complete.
            Thread.currentThread().interrupt();
        } finally {
            // The elapsed time is logged whether the run completed or was interrupted.
            logger.info("Processing finished in =[" + (System.currentTimeMillis() - start) + "] milliseconds");
        }
    }

    /**
     * The logging wrapper sits inside the ordering wrapper, so with asOrdered messages are first
     * put back in chunk-index order and then logged and delivered in that order; without it they
     * reach the caller in the order they complete.
     */
    private ICallback wrapInitialCallback(final ICallback callback) {
        ICallback result = new LoggingCallback(logger, callback);

        if (asOrdered) {
            result = new PreserveOrderCallback(result);
        }
        return result;
    }
}
