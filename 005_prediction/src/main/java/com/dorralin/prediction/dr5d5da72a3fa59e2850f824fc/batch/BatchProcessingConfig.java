/*
 * Loads batch-scoring settings from a "batch.properties" file, either from the classpath
 * (optionally under a resource folder) or from a directory on disk layered over an existing set of
 * properties, and parses each prefixed key into a typed field once in the constructor. The
 * accessors only return those parsed values. overrideFromDirectory builds a new instance whose
 * lookups fall back to the current properties for any key the directory file omits. The character,
 * numeric and timeout keys are required and throw when absent or malformed, while encoding, worker
 * count, log level and model id have fallbacks or become null when empty.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.batch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Batch settings read from a properties file whose keys all carry the
 * "com.dorralin.predictions.batch." prefix; every value is parsed once in the constructor.
 */
final class BatchProcessingConfig {
    private static final String BATCH_SCORING_PROPERTIES_FILE_NAME = "batch.properties";
    private static final String PROPERTY_PREFIX = "com.dorralin.predictions.batch";

    private static final String ILLEGAL_CHARS_PROPERTY_NAME = "illegal.chars";
    private static final String ILLEGAL_CHARS_REPLACEMENT_PROPERTY_NAME = "illegal.chars.replacement";
    private static final String DOUBLE_NAN_LABELS_PROPERTY_NAME = "double.nan.labels";
    private static final String DOUBLE_NAN_LABELS_DELIMITER_PROPERTY_NAME = "double.nan.labels.delimiter";
    private static final String DELIMITER_PROPERTY_NAME = "delimiter";
    private static final String ENCODING_PROPERTY_NAME = "encoding";
    private static final String CHUNK_SIZE_PROPERTY_NAME = "chunk.size";
    private static final String BUFFER_SIZE_PROPERTY_NAME = "buffer.size";
    private static final String WORKERS_NUMBER_PROPERTY_NAME = "workers.number";
    private static final String LOG_LEVEL_PROPERTY_NAME = "log.level";
    private static final String FAIL_FAST_PROPERTY_NAME = "fail.fast";
    private static final String PRED_NAME_PROPERTY_NAME = "pred.name";
    private static final String PASSTHROUGH_COLUMNS_NAME = "passthrough.columns";
    private static final String TIMEOUT_PROPERTY_NAME = "timeout";
    private static final String MODEL_ID_PROPERTY_NAME = "model.id";
    private static final String MAX_SAME_FILE_SIZE_PROPERTY_NAME = "max.file.size";

    /**
     * Kept after parsing so overrideFromDirectory can use this set as the fallback layer of a new
     * instance.
     */
    private Properties properties;
    private char[] illegalChars;
    private char illegalCharsReplacement;
    private String[] doubleNanLabels;
    private char delimiter;
    private Charset charset;
    private int chunkSize;
    private int bufferSize;
    private int workerNumber;
    private boolean failFast;
    private String predName;
    private Set<String> passthroughColumns;
    private long timeout;
    private String logLevel;
    private String modelId;
    private long maxFileSize;

    BatchProcessingConfig() {
        // An empty folder makes getDefaultProperties look for the file at the classpath root.
        this("");
    }

    BatchProcessingConfig(String directory) {
        this(getDefaultProperties(directory));
    }

    BatchProcessingConfig(Properties properties) {
        this.properties = properties;
        // Each character of the value is treated as one illegal character, and a missing key
        // throws a NullPointerException here.
        illegalChars = getProperty(ILLEGAL_CHARS_PROPERTY_NAME).toCharArray();
        // Only the first character of the value is used, and an empty value throws
        // StringIndexOutOfBoundsException.
        illegalCharsReplacement = getProperty(ILLEGAL_CHARS_REPLACEMENT_PROPERTY_NAME).charAt(0);
        // The delimiter value is a regular expression for String.split, and trailing empty labels
        // are dropped: labels "NaN,null" with delimiter "," give ["NaN", "null"].
        doubleNanLabels = getProperty(DOUBLE_NAN_LABELS_PROPERTY_NAME).split(getProperty(DOUBLE_NAN_LABELS_DELIMITER_PROPERTY_NAME));
        // Only the first character counts, so a value like ";;" still yields ';'.
        delimiter = getProperty(DELIMITER_PROPERTY_NAME).charAt(0);
        // A missing or empty encoding falls back to the JVM's file.encoding system property
        // instead of failing.
        if (getProperty(ENCODING_PROPERTY_NAME) == null || getProperty(ENCODING_PROPERTY_NAME).isEmpty()){
            charset = Charset.forName(System.getProperty("file.encoding"));
        } else {
            charset = Charset.forName(getProperty(ENCODING_PROPERTY_NAME));
        }
        chunkSize = Integer.parseInt(getProperty(CHUNK_SIZE_PROPERTY_NAME));
        bufferSize = Integer.parseInt(getProperty(BUFFER_SIZE_PROPERTY_NAME));
        String workersNumber = getProperty(WORKERS_NUMBER_PROPERTY_NAME);
        // A missing or empty count falls back to the number of available processors, for example 8
        // on an eight-core machine.
        workerNumber = workersNumber != null && !workersNumber.isEmpty() ? Integer.parseInt(workersNumber) : Runtime.getRuntime().availableProcessors();
        String logLevel = getProperty(LOG_LEVEL_PROPERTY_NAME);
        // An empty value is normalized to null, so callers only have to test for null.
        this.logLevel = logLevel != null && !logLevel.isEmpty() ? logLevel : null;
        // parseBoolean returns true only for "true" in any case, so a missing key or any other
        // text gives false.
        failFast = Boolean.parseBoolean(getProperty(FAIL_FAST_PROPERTY_NAME));
        predName = getProperty(PRED_NAME_PROPERTY_NAME);
        passthroughColumns = new HashSet<>();
        String passthroughColumnsStr = getProperty(PASSTHROUGH_COLUMNS_NAME);
        // A missing key leaves the set empty. Values are split on "," without trimming, so "a, b"
        // yields "a" and " b", and an empty value yields a set holding one empty string.
        if (passthroughColumnsStr != null) {
            String[] columns = passthroughColumnsStr.split(",");
            passthroughColumns.addAll(Arrays.asList(columns));
        }
        // Required: a missing timeout makes parseLong throw NumberFormatException.
        timeout = Long.parseLong(getProperty(TIMEOUT_PROPERTY_NAME));
        String modelId = getProperty(MODEL_ID_PROPERTY_NAME);
        this.modelId = modelId != null && !modelId.isEmpty() ? modelId : null;
        // Required in the same way as timeout, and read from the "max.file.size" key.
        maxFileSize = Long.parseLong(getProperty(MAX_SAME_FILE_SIZE_PROPERTY_NAME));
    }

    char[] getIllegalChars() {
        return illegalChars;
    }

    char getIllegalCharsReplacement() {
        return illegalCharsReplacement;
    }

    String[] getDoubleNanLabels() {
        return doubleNanLabels;
    }

    char getDelimiter() {
        return delimiter;
    }

    Charset getCharset() {
        return charset;
    }

    int getChunkSize() {
        return chunkSize;
    }

    int getBufferSize() {
        return bufferSize;
    }

    int getWorkerNumber() {
        return workerNumber;
    }

    String getLogLevel() {
        return logLevel;
    }

    boolean isFailFast() {
        return failFast;
    }

    String getPredName() {
        return predName;
    }

    Set<String> getPassthroughColumns() {
        return passthroughColumns;
    }

    long getTimeout() {
        return timeout;
    }

    String getModelId() {
        return modelId;
    }

    long getMaxFileSize() {
        return maxFileSize;
    }

    /**
     * This instance is left unchanged; in the new one, keys from the directory file win and all
     * others resolve through this instance's properties.
     */
    BatchProcessingConfig overrideFromDirectory(String directory) {
        return new BatchProcessingConfig(getPropertiesFromDirectory(properties, directory));
    }

    /**
     * Example: "timeout" becomes "com.dorralin.predictions.batch.timeout".
     */
    private String getFullPropertyName(String propertyName) {
        return String.format("%s.%s", PROPERTY_PREFIX, propertyName);
    }

    /**
     * Returns null for an absent key, which each parsing step above either tolerates or fails on.
     */
    private String getProperty(String propertyName) {
        return properties.getProperty(getFullPropertyName(propertyName));
    }

    private static Properties getDefaultProperties(String resourceFolder) {
        try {
            // For example, "conf" gives "conf/batch.properties", while a null or empty folder
            // gives just "batch.properties".
            String propertiesPath = resourceFolder != null && !resourceFolder.isEmpty() ? resourceFolder + "/" : "";
            propertiesPath += BATCH_SCORING_PROPERTIES_FILE_NAME;
            Properties defaultProperties = new Properties();
            // The path is resolved through the class loader, so it is relative to the classpath
            // roots rather than the file system.
            try (InputStream stream = BatchProcessingConfig.class.getClassLoader().getResourceAsStream(propertiesPath)) {
                defaultProperties.load(stream);
            }
            return defaultProperties;
        } catch (IOException ioException) {
            // A read failure is rethrown unchecked with a fixed message and without the original
            // exception attached.
            throw new UnsupportedOperationException("Something went wrong");
        }
    }

    private static Properties getPropertiesFromDirectory(Properties propertiesToOverride, String directoryPath) {
        try {
            // Passing the existing set to the constructor makes it a defaults layer that
            // getProperty consults for keys missing from the loaded file.
            Properties resultProperties = new Properties(propertiesToOverride);
            File file = new File(directoryPath + "/" + BATCH_SCORING_PROPERTIES_FILE_NAME);
            try (FileInputStream inputStream = new FileInputStream(file)) {
                resultProperties.load(inputStream);
            }
            return resultProperties;
        } catch (FileNotFoundException fileNotFoundException) {
            // A missing file and a read error both surface as IllegalArgumentException wrapping
            // the cause.
            throw new IllegalArgumentException(fileNotFoundException);
        } catch (IOException ioException) {
            throw new IllegalArgumentException(ioException);
        }
    }

    /**
     * Map entries are put on top of the defaults layer, and since getProperty looks up prefixed
     * names, override keys must be full names such as "com.dorralin.predictions.batch.timeout".
     */
    private static Properties override(Properties defaults, Map<String, String> overrides) {
        Properties resultProperties = new Properties(defaults);
        resultProperties.putAll(overrides);
        return resultProperties;
    }
}
