/*
 * Builds the output callback, input reader and executor for a CSV batch run from a parsed option
 * map, where each option present in the map takes precedence over the matching
 * BatchProcessingConfig value. OUTPUT and INPUT pick the streams: "-" means standard output or
 * input, "off" discards output, and an input path equal to the output path is read fully into
 * memory. Because opening an output file truncates it, initializeReader must run before
 * initializeCallback when both name the same file. getExecutor also configures log4j, attaching
 * either a rolling file appender or the existing "Console" appender to the root logger and logging
 * the effective parameters, except when output is "-", where the root logger is set to OFF
 * instead.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.batch;

import com.dorralin.prediction.IClassificationPredictor;
import com.dorralin.prediction.IRegressionPredictor;
import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine.BatchExecutorBuilder;
import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine.callback.CallbackFactory;
import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine.interfaces.IBatchExecutor;
import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine.interfaces.ICallback;
import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.io.IReader;
import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.io.ReaderFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.input.BOMInputStream;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.rolling.CompositeTriggeringPolicy;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.appender.rolling.TimeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BatchProcessingFactory {

    /**
     * Supplies the fallback value for every option the caller's map omits.
     */
    private final BatchProcessingConfig config;
    private final CallbackFactory callbackFactory;
    private final ReaderFactory readerFactory;

    BatchProcessingFactory(BatchProcessingConfig config) {
        this.config = config;
        callbackFactory = new CallbackFactory();
        readerFactory = new ReaderFactory();
    }

    ICallback initializeCallback(Map<CsvOption, Object> params) {
        try {
            OutputStream stream = null;
            // OUTPUT must be present in the map, since its value is compared directly and a
            // missing entry throws NullPointerException.
            if (params.get(CsvOption.OUTPUT).equals("-")) {
                stream = System.out;
            } else if(params.get(CsvOption.OUTPUT).equals("off")) {
                // Every byte written to this stream is discarded, so results are computed but not
                // kept.
                stream = new OutputStream() {
                    @Override
                    public void write(int b) throws IOException {

                    }
                };
            } else {
                File file = new File((String) params.get(CsvOption.OUTPUT));
                // createNewFile does nothing if the file already exists, and the FileOutputStream
                // that follows truncates any existing content.
                file.createNewFile();
                stream = new FileOutputStream(file);
            }
            char delimiter = config.getDelimiter();
            if (params.containsKey(CsvOption.DELIMITER)) {
                // The map must hold a Character for DELIMITER, because the cast unboxes it to
                // char.
                delimiter = (char) params.get(CsvOption.DELIMITER);
            }
            Charset charset = config.getCharset();
            if (params.containsKey(CsvOption.ENCODING)) {
                // ENCODING is stored as a charset name string, and an unknown name throws from
                // Charset.forName.
                charset = Charset.forName((String) params.get(CsvOption.ENCODING));
            }
            return callbackFactory.getStreamCallback(stream, delimiter, charset);
        } catch (IOException ioException) {
            throw new IllegalArgumentException(ioException);
        }
    }

    IReader initializeReader(Map<CsvOption, Object> params) {
        try {
            InputStream is = null;
            // INPUT must be present in the map for the same reason OUTPUT must be present in
            // initializeCallback.
            if (params.get(CsvOption.INPUT).equals("-")) {
                is = System.in;
            } else if (params.get(CsvOption.INPUT).equals(params.get(CsvOption.OUTPUT))) {
                // Reading the whole file into memory keeps its content available after
                // initializeCallback truncates the same path. The check is plain string equality,
                // so "a.csv" and "./a.csv" are treated as different files.
                byte [] allBytes = FileUtils.readFileToByteArray(new File((String) params.get(CsvOption.INPUT)));
                is = new ByteArrayInputStream(allBytes);
            } else{
                is = new FileInputStream((String) params.get(CsvOption.INPUT));
            }
            Charset encoding = config.getCharset();
            if (params.containsKey(CsvOption.ENCODING)) {
                encoding = Charset.forName((String) params.get(CsvOption.ENCODING));
            }
            // BOMInputStream with its default settings drops a leading UTF-8 byte-order mark, so
            // it never reaches the first header name; the rest is decoded with the chosen charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new BOMInputStream(is), encoding));
            char delimiter = config.getDelimiter();
            if (params.containsKey(CsvOption.DELIMITER)) {
                delimiter = (char) params.get(CsvOption.DELIMITER);
            }
            return readerFactory.getCsvReader(reader, delimiter);
        } catch (FileNotFoundException fileNotFoundException) {
            // A missing input file and any other read error both become IllegalArgumentException
            // wrapping the cause.
            throw new IllegalArgumentException(fileNotFoundException);
        } catch (IOException ioException) {
            throw new IllegalArgumentException(ioException);
        }
    }

    /**
     * This overload and the next differ only in the predictor type handed to the builder, and both
     * share getExecutor.
     */
    IBatchExecutor initializeExecutor(IRegressionPredictor predictor, Map<CsvOption, Object> params) {
        BatchExecutorBuilder builder = new BatchExecutorBuilder(predictor);
        return getExecutor(builder, params);
    }

    IBatchExecutor initializeExecutor(IClassificationPredictor predictor, Map<CsvOption, Object> params) {
        BatchExecutorBuilder builder = new BatchExecutorBuilder(predictor);
        return getExecutor(builder, params);
    }

    private IBatchExecutor getExecutor(BatchExecutorBuilder builder, Map<CsvOption, Object> params) {
        int bufferSize = config.getBufferSize();
        if (params.containsKey(CsvOption.BUFFER_SIZE)) {
            bufferSize = (int) params.get(CsvOption.BUFFER_SIZE);
        }
        builder.bufferSize(bufferSize);

        long timeout = config.getTimeout();
        if (params.containsKey(CsvOption.TIMEOUT)) {
            // The map must hold a Long for TIMEOUT, because an Integer would fail this cast with
            // ClassCastException.
            timeout = (Long) params.get(CsvOption.TIMEOUT);
        }
        builder.timeout(timeout);

        int chunkSize = config.getChunkSize();
        if (params.containsKey(CsvOption.CHUNK_SIZE)) {
            chunkSize = (int) params.get(CsvOption.CHUNK_SIZE);
        }
        builder.chunkSize(chunkSize);

        Set<String> passthroughColumns = config.getPassthroughColumns();
        if (params.containsKey(CsvOption.PASSTHROUGH_COLUMNS)) {
            // The map's set replaces the configured one entirely rather than being merged with it.
            passthroughColumns = (Set<String>) params.get(CsvOption.PASSTHROUGH_COLUMNS);
        }
        builder.passthroughColumns(passthroughColumns);

        boolean failFast = config.isFailFast();
        if (params.containsKey(CsvOption.FAIL_FAST)) {
            failFast = (boolean) params.get(CsvOption.FAIL_FAST);
        }
        builder.failFast(failFast);

        int workersNumber = config.getWorkerNumber();
        if (params.containsKey(CsvOption.WORKERS_NUMBER)) {
            workersNumber = (int) params.get(CsvOption.WORKERS_NUMBER);
        }
        builder.threadsCount(workersNumber);

        String predName = config.getPredName();
        if (params.containsKey(CsvOption.PRED_NAME)) {
            predName = (String) params.get(CsvOption.PRED_NAME);
        }
        builder.predName(predName);

        Appender appender = null;
        // The cast assumes log4j-core backs the log4j API, since only core contexts expose the
        // Configuration used below.
        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        Configuration configLogger = ctx.getConfiguration();

        // The level can remain null when neither the map nor the config sets one.
        String logLevel = config.getLogLevel();
        if (params.containsKey(CsvOption.LOG_LEVEL)) {
            logLevel = (String) params.get(CsvOption.LOG_LEVEL);
        }
        if (params.containsKey(CsvOption.LOG_FILE)) {
            // 20971520 bytes is 20 MiB (20 × 1024 × 1024); the log rolls at this size or daily,
            // whichever comes first, and old files are gzipped with a date and index suffix.
            String maxFileSizeInBytes = "20971520";
            appender = RollingFileAppender.newBuilder().withFileName((String) params.get(CsvOption.LOG_FILE))
                    .withFilePattern((String) params.get(CsvOption.LOG_FILE) +  "%d{MM-dd-yyyy}-%i.log.gz")
                    .withPolicy(CompositeTriggeringPolicy.createPolicy(SizeBasedTriggeringPolicy.createPolicy(maxFileSizeInBytes), TimeBasedTriggeringPolicy.newBuilder().withInterval(1).withModulate(false).withMaxRandomDelay(0).build()))
                    .setName("RollingFile").setLayout(PatternLayout.newBuilder().withPattern("%d{HH:mm:ss.SSS} [%t] %-5level - %msg%n").build())
                    .build();
        } else {
            // Without LOG_FILE, the appender named "Console" from the current log4j configuration
            // is reused rather than created.
            appender = configLogger.getAppender("Console");
        }

        // Only in this branch is a logger passed to the builder. When output is "-", the root
        // logger is switched OFF and the builder gets no logger.
        if (!params.get(CsvOption.OUTPUT).equals("-")) {
            appender.start();
            LoggerConfig loggerConfig = configLogger.getLoggerConfig("");
            // The appender is attached to the root logger config (empty name), with the level
            // looked up from the configured name as its threshold.
            loggerConfig.addAppender(appender, Level.getLevel(logLevel), null);
            Logger logger = LoggerFactory.getLogger("application");
            builder.logger(logger);
            // The root level is set after the appender is attached, so the parameter lines logged
            // next already pass through the new appender.
            setLoggingLevel(logLevel);
            logParams(logger, params);
        } else{
            ctx.getLogger("").setLevel(Level.OFF);
        }

        return builder.build();
    }

    /**
     * Only the exact uppercase names INFO, DEBUG, TRACE, ERROR and OFF change the root level. Any
     * other value, such as "WARN", "info" or null, leaves the level as it was.
     */
    private static void setLoggingLevel(String value) {
        LoggerContext ctx = (LoggerContext) LogManager.getContext();
        Configuration config = ctx.getConfiguration();
        LoggerConfig loggerConfig = config.getLoggerConfig("");
        if ("INFO".equals(value))
            loggerConfig.setLevel(Level.INFO);
        if ("DEBUG".equals(value))
            loggerConfig.setLevel(Level.DEBUG);
        if ("TRACE".equals(value))
            loggerConfig.setLevel(Level.TRACE);
        if ("ERROR".equals(value))
            loggerConfig.setLevel(Level.ERROR);
        if ("OFF".equals(value))
            loggerConfig.setLevel(Level.OFF);
        // updateLoggers pushes the changed LoggerConfig level to loggers that already exist, and
        // without it they would keep their old level.
        ctx.updateLoggers();
    }

    /**
     * Each line shows the map value when the key is present, or otherwise the config value. INPUT
     * and OUTPUT fall back to null, CONFIG falls back to ".", and the NaN labels always come from
     * the config.
     */
    private void logParams(Logger logger, Map<CsvOption, Object> params) {
        logger.info("Starting processing data with params:");
        String logPattern = "{}: {};";
        logger.info(logPattern, CsvOption.MODEL_ID.getName(), getValue(params, CsvOption.MODEL_ID, config.getModelId()));
        logger.info(logPattern, CsvOption.INPUT.getName(), getValue(params, CsvOption.INPUT, null));
        logger.info(logPattern, CsvOption.OUTPUT.getName(), getValue(params, CsvOption.OUTPUT, null));
        logger.info(logPattern, CsvOption.ENCODING.getName(), getValue(params, CsvOption.ENCODING, config.getCharset()));
        logger.info(logPattern, CsvOption.DELIMITER.getName(), getValue(params, CsvOption.DELIMITER, config.getDelimiter()));
        logger.info(logPattern, CsvOption.PASSTHROUGH_COLUMNS.getName(), getValue(params, CsvOption.PASSTHROUGH_COLUMNS, config.getPassthroughColumns()));
        logger.info(logPattern, CsvOption.CHUNK_SIZE.getName(), getValue(params, CsvOption.CHUNK_SIZE, config.getChunkSize()));
        logger.info(logPattern, CsvOption.WORKERS_NUMBER.getName(), getValue(params, CsvOption.WORKERS_NUMBER, config.getWorkerNumber()));
        logger.info(logPattern, CsvOption.LOG_LEVEL.getName(), getValue(params, CsvOption.LOG_LEVEL, config.getLogLevel()));
        logger.info(logPattern, CsvOption.FAIL_FAST.getName(), getValue(params, CsvOption.FAIL_FAST, config.isFailFast()));
        logger.info(logPattern, CsvOption.PRED_NAME.getName(), getValue(params, CsvOption.PRED_NAME, config.getPredName()));
        logger.info(logPattern, CsvOption.TIMEOUT.getName(), getValue(params, CsvOption.TIMEOUT, config.getTimeout()));
        logger.info(logPattern, CsvOption.BUFFER_SIZE.getName(), getValue(params, CsvOption.BUFFER_SIZE, config.getBufferSize()));
        logger.info(logPattern, CsvOption.CONFIG.getName(), getValue(params, CsvOption.CONFIG, "."));
        // Arrays.toString renders the labels as, for example, "[NaN, null]".
        logger.info(logPattern, "double.nan.labels", Arrays.toString(config.getDoubleNanLabels()));
        logger.info("__________________________________________________");
    }

    /**
     * containsKey is used instead of a null check, so a key explicitly mapped to null returns null
     * rather than the default.
     */
    private static Object getValue(Map<CsvOption, Object> params, CsvOption option, Object defaultValue) {
        if (params.containsKey(option)) {
            return params.get(option);
        } else {
            return defaultValue;
        }
    }

}
