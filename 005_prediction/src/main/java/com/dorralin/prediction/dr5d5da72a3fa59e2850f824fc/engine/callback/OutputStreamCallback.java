/*
 * Writes each message's rows as CSV to one output stream, taking the header row from the column
 * names of the first row of the first message. Each call wraps the stream in a new writer and
 * printer and flushes it, so rows reach the stream in call order, and later calls print values
 * with no header. Column order follows entry order in each row, and keys of later rows are not
 * checked against the header.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine.callback;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine.interfaces.ICallback;
import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine.interfaces.Message;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

/***
 * Simple implementation of {@link ICallback} that writes predictions into stream.
 */
class OutputStreamCallback implements ICallback {

    protected final char delimiter;
    protected final Charset charset;
    protected final OutputStream outputStream;
    /**
     * Counts calls that finished flushing; zero means no header has been written, so a first call
     * that throws leads the next call to write the header again.
     */
    private int processedChunks;

    protected OutputStreamCallback(OutputStream outputStream, char delimiter, Charset charset) {
        this.outputStream = outputStream;
        this.delimiter = delimiter;
        this.charset = charset;
        this.processedChunks = 0;
    }

    /***
     * 回调
     * @param message 消息
     */
    @Override
    public void callback(Message message) {
        try {
            OutputStreamWriter sw = new OutputStreamWriter(this.outputStream,this.charset);
            BufferedWriter bw = new BufferedWriter(sw);
            CSVPrinter printer=null;
            if (this.processedChunks == 0) {

                // On the first call, empty content makes get(0) throw IndexOutOfBoundsException
                // before anything is written.
                printer = new CSVPrinter(bw,
                        CSVFormat.EXCEL.withDelimiter(delimiter).withHeader(retrieveHeaders(message.getContent().get(0))));
            } else {

                printer = new CSVPrinter(bw,
                        CSVFormat.EXCEL.withDelimiter(delimiter));
            }


            for (List<Map.Entry<String, ?>> result : message.getContent()) {
                printer.printRecord(retrieveValues(result));
            }
            // Flushing pushes the buffered text into the stream while leaving the stream open for
            // the next call to append to.
            printer.flush();
            this.processedChunks++;
        } catch (IOException ioException) {
            // The callback signature declares no checked exceptions, so I/O failures are wrapped;
            // WriterWorker catches and logs them.
            throw new RuntimeException(ioException);
        }
    }

    protected String[] retrieveHeaders(List<Map.Entry<String, ?>> input) {
        String[] result = new String[input.size()];
        for (int i = 0; i < input.size(); i++) {
            result[i] = input.get(i).getKey();
        }
        return result;
    }

    /**
     * Values line up with retrieveHeaders by position: the row [(id,"7"),(score,0.9)] gives the
     * header id,score and the record "7",0.9.
     */
    protected Object[] retrieveValues(List<Map.Entry<String, ?>> input) {
        Object[] result = new Object[input.size()];
        for (int i = 0; i < input.size(); i++) {
            result[i] = input.get(i).getValue();
        }
        return result;
    }
}
