/*
 * Writes each chunk of score results to an output stream as CSV rows, one row per result map. Each
 * call wraps the shared stream in fresh writers and a CSVPrinter, prints the chunk and flushes.
 * The header row is emitted only on the first successful call, so chunks must arrive in the order
 * they should appear.
 */
package com.dorralin.prediction.dr6060a59d25d7713fb693dab3.engine.callback;

import com.dorralin.prediction.dr6060a59d25d7713fb693dab3.engine.interfaces.ICallback;
import com.dorralin.prediction.dr6060a59d25d7713fb693dab3.engine.interfaces.Message;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

/**
 * Instances of this class are used to write output of score operation into the stream.
 * The header is written only with the first processed chunk.
 */
class OutputStreamCallback implements ICallback {
    protected final char delimiter;
    protected final Charset charset;
    protected final OutputStream outputStream;
    /**
     * Zero means the header has not been printed yet; it is incremented only after a chunk is
     * flushed, so a call that throws leaves the count unchanged.
     */
    private int processedChunks;

    protected OutputStreamCallback(OutputStream outputStream, char delimiter, Charset charset) {
        this.outputStream = outputStream;
        this.delimiter = delimiter;
        this.charset = charset;
        this.processedChunks = 0;
    }

    @Override
    public void callback(Message message) {
        try {
            // The writers built here are never closed, so the caller's stream stays open; the
            // flush below pushes the buffered text into it before the wrappers are dropped.
            final OutputStreamWriter sw = new OutputStreamWriter(outputStream, charset);
            BufferedWriter bw = new BufferedWriter(sw);
            CSVPrinter printer = null;
            if (this.processedChunks == 0) {
                // Header labels are the keys of the first map in this chunk; an empty first chunk
                // makes get(0) throw IndexOutOfBoundsException.
                printer = new CSVPrinter(bw, CSVFormat.EXCEL
                        .withDelimiter(delimiter)
                        .withHeader(retrieveHeaders(message.getContent().get(0))));
            } else {
                printer = new CSVPrinter(bw, CSVFormat.EXCEL
                        .withDelimiter(delimiter));
            }
            for (final LinkedHashMap<String, ?> result : message.getContent()) {
                // Only values are printed, in each map's iteration order, so every map must keep
                // the header's key order for the columns to line up.
                printer.printRecord(result.values());
            }
            printer.flush();
            processedChunks++;
        } catch (IOException ioException) {
            throw new RuntimeException(ioException);
        }
    }

    protected String[] retrieveHeaders(LinkedHashMap<String, ?> input) {
        String[] result = new String[input.size()];
        int i = 0;
        for (String key : input.keySet()) {
            result[i++] = key;
        }
        return result;
    }
}
