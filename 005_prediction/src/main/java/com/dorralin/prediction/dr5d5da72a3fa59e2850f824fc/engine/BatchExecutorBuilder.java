package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine;

import com.dorralin.prediction.IClassificationPredictor;
import com.dorralin.prediction.IRegressionPredictor;
import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine.interfaces.IBatchExecutor;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates executor instance with provided configurations
 */
public final class BatchExecutorBuilder {
    private static final Logger LOGGER_DEFAULT = LoggerFactory.getLogger(BatchExecutorBuilder.class);

    /**
     * Read once when the class loads, so the default reflects the processors available at that
     * moment.
     */
    public static final int THREADS_COUNT_DEFAULT = Runtime.getRuntime().availableProcessors();
    /**
     * This shared mutable set is the default for every builder; with it empty the scoring workers
     * pass no input columns through.
     */
    public static final Set<String> PASSTHROUGH_COLUMNS_DEFAULT = new HashSet<>();
    public static final boolean PRESERVE_ORDERING_DEFAULT = true;
    public static final boolean FAIL_FAST_DEFAULT = false;
    public static final int CHUNK_SIZE_DEFAULT = 150;
    public static final long BUFFER_CLEARANCE_TIMEOUT_DEFAULT = 1000;
    public static final int BUFFER_SIZE_DEFAULT = 1000;
    public static final String PRED_NAME_DEFAULT = "PREDICTION";
    /**
     * Only honoured when it is the sole element of the passthrough set; mixed with other names it
     * is treated as an ordinary column name.
     */
    public static final String PASSTHOUGH_COLUMNS_ALL = "All";

    private IScorer scorer;
    private IRegressionPredictor regressionPredictor;
    private IClassificationPredictor classificationPredictor;
    private Set<String> passthroughColumns = PASSTHROUGH_COLUMNS_DEFAULT;
    private boolean preserveOutputOrdering = PRESERVE_ORDERING_DEFAULT;
    private Logger logger = LOGGER_DEFAULT;
    private boolean failFast = FAIL_FAST_DEFAULT;
    private int chunkSize = CHUNK_SIZE_DEFAULT;
    private int threadsCount = THREADS_COUNT_DEFAULT;
    private long timeout = BUFFER_CLEARANCE_TIMEOUT_DEFAULT;
    private int bufferSize = BUFFER_SIZE_DEFAULT;
    private String predName = PRED_NAME_DEFAULT;

    /**
     * Package-private so only code in this package can supply a raw IScorer.
     */
    BatchExecutorBuilder(IScorer scorer) {
        this();
        this.scorer = scorer;
    }

    public BatchExecutorBuilder(IRegressionPredictor predictor) {
        this();
        this.regressionPredictor = predictor;
    }

    public BatchExecutorBuilder(IClassificationPredictor predictor) {
        this();
        this.classificationPredictor = predictor;
    }

    /**
     * Leaves all three scorer sources null; the public constructors fill in exactly one.
     */
    private BatchExecutorBuilder() {
    }

    /**
     * Names of the columns to add to scoring results. use ["All"] to return all columns (i.e. all columns from the input data and all columns that resulted from scoring).
     */
    public BatchExecutorBuilder passthroughColumns(final Set<String> passthroughColumns) {
        this.passthroughColumns = passthroughColumns;
        return this;
    }

    /**
     * If output order must match input order
     */
    public BatchExecutorBuilder preserveOrdering(final boolean preserveOrdering) {
        this.preserveOutputOrdering = preserveOrdering;
        return this;
    }

    public BatchExecutorBuilder logger(final Logger logger) {
        this.logger = logger;
        return this;
    }

    public BatchExecutorBuilder failFast(final boolean failFast) {
        this.failFast = failFast;
        return this;
    }

    /**
     * Size of a chunk to process in one thread
     */
    public BatchExecutorBuilder chunkSize(final int chunkSize) {
        this.chunkSize = chunkSize;
        return this;
    }

    public BatchExecutorBuilder threadsCount(final int threadsCount) {
        this.threadsCount = threadsCount;
        return this;
    }

    /**
     * Size of the buffer between processing stages. If buffer is full process will be blocked until downstream consumers process data
     */
    public BatchExecutorBuilder bufferSize(final int bufferSize) {
        this.bufferSize = bufferSize;
        return this;
    }

    /**
     * In milliseconds how frequently clear buffer in the communication queue
     */
    public BatchExecutorBuilder timeout(final long milliseconds) {
        // Used by the reader as the wait per offer attempt before it retries and rechecks the
        // error flag.
        this.timeout = milliseconds;
        return this;
    }

    /**
     * Prediction name in the output
     */
    public BatchExecutorBuilder predName(final String predName) {
        // Used only when building a RegressionAdapter; ignored for classification and for a
        // supplied IScorer.
        this.predName = predName;
        return this;
    }

    /**
     * Constructs batch executor by given configurations
     */
    public IBatchExecutor build() {
        return new BatchExecutor(
                logger,
                getScorer(),
                chunkSize,
                threadsCount,
                passthroughColumns,
                failFast,
                timeout,
                bufferSize,
                preserveOutputOrdering
        );
    }

    private IScorer getScorer() {
        // Priority is explicit scorer, then regression, then classification; only one is ever set
        // through the constructors.
        if (scorer != null) {
            return scorer;
        }
        if (regressionPredictor != null) {
            return new RegressionAdapter(regressionPredictor, predName);
        }
        if (classificationPredictor != null) {
            return new MulticlassAdapter(classificationPredictor);
        }
        // Reached when the chosen constructor was given null.
        throw new UnsupportedOperationException("Some predictors were initialized incorrectly");
    }


}
