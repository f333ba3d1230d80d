package com.dorralin.prediction.engine.callback;

import com.dorralin.prediction.engine.interfaces.ICallback;
import com.dorralin.prediction.engine.interfaces.Message;
import com.univocity.parsers.csv.Csv;
import com.univocity.parsers.csv.CsvWriter;
import com.univocity.parsers.csv.CsvWriterSettings;

import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;

/**
 * This class implements the {@link ICallback} interface for saving a stream of predictions to an output stream.
 *
 */
class OutputStreamCallback implements ICallback {

    private final CsvWriter csvWriter;

    private int processedChunks;

    /**
     * Constructor
     *
     * @param targetStream where to write predictions
     * @param delimiter    csv delimiter
     * @param encoding     file encoding
     */
    protected OutputStreamCallback(OutputStream targetStream, Character delimiter, Charset encoding) {
        // Starts from Excel CSV defaults; a null delimiter keeps the default delimiter.
        CsvWriterSettings csvWriterSettings = Csv.writeExcel();
        if (delimiter != null) {
            csvWriterSettings.getFormat().setDelimiter(delimiter);
        }
        // -1 lifts the per-column length limit so long values are written whole.
        csvWriterSettings.setMaxCharsPerColumn(-1);
        // Rows wider than 20000 columns are rejected, matching the limit used when reading.
        csvWriterSettings.setMaxColumns(20000);

        csvWriter = new CsvWriter(targetStream, encoding, csvWriterSettings);
        processedChunks = 0;
    }

    @Override
    public void callback(Message message) {
        // Headers are written once, taken from the first row of the first chunk; a first chunk
        // with no rows throws on get(0).
        if (processedChunks == 0) {
            csvWriter.writeHeaders(retrieveHeaders(message.getContent().get(0)));
        }

        for (LinkedHashMap<String, ?> result : message.getContent()) {
            // Only values are written, so every row must keep the same key order as the header
            // row.
            csvWriter.writeRow(result.values());
        }

        // Flushing per chunk makes each finished chunk visible in the stream before the next one
        // arrives.
        csvWriter.flush();
        ++processedChunks;
    }

    /**
     * Retrieves headers
     *
     * @param aRow sample of the table row
     * @return headers for the table
     */
    protected String[] retrieveHeaders(LinkedHashMap<String, ?> aRow) {
        // Key order of the LinkedHashMap decides the column order.
        return aRow.keySet().toArray(new String[0]);
    }
}
