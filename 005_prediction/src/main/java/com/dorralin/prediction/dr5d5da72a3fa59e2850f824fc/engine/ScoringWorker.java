/*
 * Runs on each scoring thread, taking chunks from the shared request queue and scoring every row
 * through the scorer. For each chunk it puts one result message on the result queue, carrying the
 * chunk's index, the kept passthrough columns and any row error texts. A failing row gets an
 * empty-string value for each score name. With failFast the worker instead sets the shared errored
 * flag and ends that chunk at the failing row. On the reader's final message each worker puts the
 * message back and posts its own end marker.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine.interfaces.Message;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

/**
 * Workers responsible for reading input data from blocking queue and scoring in parallel.
 */
class ScoringWorker implements Runnable {

    private final IScorer scorer;
    private final BlockingQueue<Message> requestsQueue;
    private final BlockingQueue<Message> resultsQueue;
    private final int chunkSize;
    private final Set<String> passthroughColumns;
    private final Logger logger;
    private final boolean failFast;
    private final AtomicBoolean errored;

    public ScoringWorker(final Logger logger,
                         final IScorer scorer,
                         final BlockingQueue<Message> requestsQueue,
                         final BlockingQueue<Message> resultsQueue,
                         final int chunkSize,
                         final Set<String> passthroughColumns,
                         final boolean failFast,
                         final AtomicBoolean errored

    ) {
        this.logger = logger;
        this.scorer = scorer;
        this.requestsQueue = requestsQueue;
        this.resultsQueue = resultsQueue;
        this.chunkSize = chunkSize;
        this.passthroughColumns = passthroughColumns;
        this.failFast = failFast;
        this.errored = errored;
    }

    /**
     * Each worker pull messages from shared blocking queue, does scoring and
     * adds results in writer worker to write queue.
     */
    @SuppressWarnings("squid:S2142")
    @Override
    public void run() {
        boolean success = true;
        int processedRequests = 0;
        for (; ; ) {
            try {
                Message requestMessage = requestsQueue.take();
                int chunkIndex = requestMessage.getChunkIndex();
                if (requestMessage.isLast()) {
                    // put poison pill back in queue for next worker
                    requestsQueue.put(requestMessage);
                    // mark as finished processing
                    resultsQueue.put(new Message(null, -1, true));
                    break;
                } else {
                    /*
                     * preallocate results for requests pool
                     */
                    List<List<Map.Entry<String, ?>>> results = new ArrayList<>(requestMessage.getContent().size());
                    // Error texts are collected per chunk and travel with that chunk's result
                    // message.
                    List<String> errors = new ArrayList<>();
                    /*
                     * Calculate/predict scores for each row in chunk
                     * Loop through rows, execute inputs against the model.
                     * Return scored results
                     */
                    List<List<Map.Entry<String, ?>>> rowsToScore = requestMessage.getContent();
                    long start = 0;
                    long end = 0;

                    for (int rowIndex = 0; rowIndex < rowsToScore.size(); rowIndex++) {

                        // Position of the row in the whole input, counting from 1: row 4 of chunk
                        // 2 with chunkSize 150 is 2 * 150 + 4 + 1 = 305; this holds because the
                        // reader fills every chunk except the last.
                        long absoluteRowIndex = chunkIndex * chunkSize + rowIndex + 1; // use 1 based indexing

                        List<Map.Entry<String, ?>> row = rowsToScore.get(rowIndex);
                        // Only a set holding just All reuses the input row as is; otherwise the
                        // entries whose key is in the set are kept in input order, so the default
                        // empty set keeps no input columns and the output holds only scores.
                        List<Map.Entry<String, ?>> result = null;
                        /*
                         * If no filters are passed just copy reference.
                         * Else iterate through all features and check to which one to include
                         */
                        if (passthroughColumns.contains(BatchExecutorBuilder.PASSTHOUGH_COLUMNS_ALL) &&
                                passthroughColumns.size() == 1) {
                            // In this case the score entries added below are appended to the input
                            // row list itself.
                            result = row;
                        } else {
                            result = new ArrayList<>();
                            for (Map.Entry<String, ?> entry : row) {
                                if (passthroughColumns.contains(entry.getKey())) {
                                    result.add(entry);
                                }
                            }
                        }

                        // Built before any score entries are added, so it shows only the input
                        // features.
                        String inputsAsString = joinLine(row);
                        try {
                            logger.debug("row_index=[{}],row=[{}]", absoluteRowIndex, inputsAsString);
                            start = System.nanoTime();
                            // Score entries are appended after the kept input columns, so each
                            // output row lists passthrough values first and then the scorer's
                            // entries.
                            List<Map.Entry<String, ?>> score = scorer.predict(row);
                            end = System.nanoTime();
                            logger.debug(
                                    "row_index=[{}],score=[{}],elapsed_nanoseconds=[{}]",
                                    absoluteRowIndex,
                                    joinLine(score),
                                    (end - start));
                            result.addAll(score);
                        } catch (IllegalArgumentException validationException) {
                            String errorMessage = absoluteRowIndex
                                    + " row couldn't be scored. "
                                    + validationException.getMessage();
                            logger.error(errorMessage);
                            errors.add(errorMessage);
                            // With failFast the flag stops the reader, and the chunk is cut short:
                            // the failing row and the rows after it are left out, but rows already
                            // scored are still sent below.
                            if (failFast) {
                                errored.set(true);
                                success = false;
                                break;
                            }
                            // Otherwise the row is kept with one empty-string value per score
                            // name, so every output row carries the same score columns.
                            for (String label : scorer.getScoreNames()) {
                                result.add(new AbstractMap.SimpleEntry<>(label, ""));
                            }
                        }
                        results.add(result);
                    }
                    // The result carries the request's chunk index, which the ordering callback
                    // uses to restore input order.
                    resultsQueue.put(new Message(results, requestMessage.getChunkIndex(), requestMessage.isLast(), errors));
                }
                processedRequests++;
            } catch (InterruptedException interruptedException) {
                logger.error("{} was interrupted", Thread.currentThread().getName(), interruptedException);
                errored.set(true);
            }
        }
        logger.info("{} finished {}. Processed requests = [{}]",
                Thread.currentThread().getName(),
                success ? "Successfully" : "Unsuccessfully",
                processedRequests
        );
    }

    /**
     * Formats entries as key=[value] joined by commas, for example a=[1],b=[x]; an empty list
     * gives an empty string.
     */
    private String joinLine(final List<Map.Entry<String, ?>> valuesToLog) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < valuesToLog.size(); i++) {
            Map.Entry<String, ?> feature = valuesToLog.get(i);
            sb.append(feature.getKey()).append("=[").append(String.valueOf(feature.getValue())).append("]");
            if (i < valuesToLog.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }
}
