/*
 * Loads batch scoring settings from a file named batch.properties and parses them into typed
 * fields once, in the constructor; the getters only return those stored values. Settings come
 * either from a classpath resource, optionally under a folder, or from a directory on disk layered
 * over an existing set. That second path is overrideFromDirectory, which returns a new instance
 * and leaves this one unchanged. Lookups take a short key and prepend the shared prefix before
 * querying the Properties.
 */
package com.dorralin.prediction.dr5d4872f6962d7473b5a4d96b.batch;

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
 * Reads batch settings whose keys all carry the prefix "com.dorralin.predictions.batch", for
 * example "com.dorralin.predictions.batch.chunk.size".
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
     * Kept after parsing so overrideFromDirectory can use these settings as defaults beneath a
     * directory's file.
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

    /**
     * An empty folder means batch.properties is read from the classpath root.
     */
    BatchProcessingConfig() {
        this("");
    }

    BatchProcessingConfig(String directory) {
        this(getDefaultProperties(directory));
    }

    /**
     * The illegal chars, replacement, both NaN label keys, delimiter, chunk.size, buffer.size,
     * timeout and max.file.size keys must be present, and the replacement and delimiter non-empty,
     * or this constructor throws. The keys encoding, workers.number, log.level, fail.fast,
     * pred.name, passthrough.columns and model.id may be absent.
     */
    BatchProcessingConfig(Properties properties) {
        this.properties = properties;
        illegalChars = getProperty(ILLEGAL_CHARS_PROPERTY_NAME).toCharArray();
        // Only the first character is kept, here and for the delimiter, so a value "_-" yields
        // '_'.
        illegalCharsReplacement = getProperty(ILLEGAL_CHARS_REPLACEMENT_PROPERTY_NAME).charAt(0);
        // The delimiter value is a regular expression for String.split, and trailing empty pieces
        // are dropped. Labels "NaN;null;" with delimiter ";" give {"NaN", "null"}, while a
        // metacharacter such as "|" must be escaped.
        doubleNanLabels = getProperty(DOUBLE_NAN_LABELS_PROPERTY_NAME).split(getProperty(DOUBLE_NAN_LABELS_DELIMITER_PROPERTY_NAME));
        delimiter = getProperty(DELIMITER_PROPERTY_NAME).charAt(0);

        // An absent or empty encoding falls back to the JVM's file.encoding system property; an
        // unknown name throws from Charset.forName.
        if (getProperty(ENCODING_PROPERTY_NAME) != null && !getProperty(ENCODING_PROPERTY_NAME).isEmpty()) {
            charset = Charset.forName(getProperty(ENCODING_PROPERTY_NAME));
        } else {
            charset = Charset.forName(System.getProperty("file.encoding"));
        }

        chunkSize = Integer.parseInt(getProperty(CHUNK_SIZE_PROPERTY_NAME));
        bufferSize = Integer.parseInt(getProperty(BUFFER_SIZE_PROPERTY_NAME));

        final String workersNumber = getProperty(WORKERS_NUMBER_PROPERTY_NAME);

        // An absent or empty value means one worker per processor the runtime reports, e.g. 8 on a
        // machine exposing eight.
        if (workersNumber != null && !workersNumber.isEmpty()) {
            workerNumber = Integer.parseInt(workersNumber);
        } else {
            workerNumber = Runtime.getRuntime().availableProcessors();
        }

        final String logLevel = getProperty(LOG_LEVEL_PROPERTY_NAME);
        // An empty log level is stored as null, as model.id is below, so these getters return a
        // real value or null.
        this.logLevel = logLevel != null && !logLevel.isEmpty() ? logLevel : null;

        // The result is true only for "true" in any letter case; an absent key or other text means
        // false.
        failFast = Boolean.parseBoolean(getProperty(FAIL_FAST_PROPERTY_NAME));

        predName = getProperty(PRED_NAME_PROPERTY_NAME);

        passthroughColumns = new HashSet<>();
        String passthroughColumnsStr = getProperty(PASSTHROUGH_COLUMNS_NAME);

        // Splits on commas without trimming, so "id, name" yields "id" and " name". An empty value
        // yields a set holding one empty string, duplicates collapse, and an absent key leaves the
        // set empty.
        if (passthroughColumnsStr != null) {
            String[] columns = passthroughColumnsStr.split(",");
            passthroughColumns.addAll(Arrays.asList(columns));
        }

        timeout = Long.parseLong(getProperty(TIMEOUT_PROPERTY_NAME));

        final String modelId = getProperty(MODEL_ID_PROPERTY_NAME);
        this.modelId = modelId != null && !modelId.isEmpty() ? modelId : null;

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
     * Keys the directory's file omits keep this instance's values; a missing or unreadable file
     * surfaces as IllegalArgumentException.
     */
    BatchProcessingConfig overrideFromDirectory(String directory) {
        return new BatchProcessingConfig(getPropertiesFromDirectory(this.properties, directory));
    }

    private String getFullPropertyName(String propertyName) {
        return String.format("%s.%s", PROPERTY_PREFIX, propertyName);
    }

    /**
     * Properties.getProperty also searches the defaults chain, which is how layered sets resolve
     * keys they do not hold themselves.
     */
    private String getProperty(String propertyName) {
        return properties.getProperty(getFullPropertyName(propertyName));
    }

    /**
     * Builds the resource path from the classpath root: "conf" gives "conf/batch.properties",
     * while null or empty gives "batch.properties". An IOException while loading is rethrown as
     * UnsupportedOperationException.
     */
    private static Properties getDefaultProperties(final String resourceFolder) {
        try {
            String propertiesPath = "";
            if (resourceFolder != null && !resourceFolder.isEmpty()) {
                propertiesPath = resourceFolder + "/";
            }

            propertiesPath = propertiesPath + BATCH_SCORING_PROPERTIES_FILE_NAME;

            Properties defaultProperties = new Properties();
            try (InputStream stream = BatchProcessingConfig.class.getClassLoader().getResourceAsStream(propertiesPath)) {
                defaultProperties.load(stream);
            }

            return defaultProperties;
        } catch (IOException ioException) {
            throw new UnsupportedOperationException("Something went wrong");
        }
    }

    private static Properties getPropertiesFromDirectory(Properties propertiesToOverride, final String directoryPath) {
        try {
            // The passed set becomes the defaults rather than being copied, so entries in the file
            // take precedence and every other key falls through to it.
            Properties resultProperties = new Properties(propertiesToOverride);

            File file = new File(directoryPath + "/" + BATCH_SCORING_PROPERTIES_FILE_NAME);
            try (FileInputStream inputStream = new FileInputStream(file)) {
                resultProperties.load(inputStream);
            }

            return resultProperties;

        } catch (FileNotFoundException fileNotFoundException) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first; both
            // are wrapped with the original as cause.
            throw new IllegalArgumentException(fileNotFoundException);
        } catch (IOException ioException) {
            throw new IllegalArgumentException(ioException);
        }
    }

    /**
     * The map's entries are stored in the new set and other keys fall back to defaults. Map keys
     * must already carry the full prefix, since getProperty looks up prefixed names.
     */
    private static Properties override(final Properties defaults, final Map<String, String> overrides) {
        Properties resultProperties = new Properties(defaults);
        resultProperties.putAll(overrides);
        return resultProperties;
    }
}
