/*
 * Parses Excel-style CSV text, taking the first record as the header, and returns each later
 * record as an ordered map from column name to string value. The constructor creates the parser
 * and record iterator, then fills the header map and a position-indexed label array that next uses
 * to name each field.
 */
package com.dorralin.prediction.dr6060a59d25d7713fb693dab3.io;

import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * This reader reads only from the given stream and does not buffer it,
 * so it is the caller's responsibility to buffer the stream if needed
 */
class CsvReader implements IReader {

    private final char delimiter;
    private final CSVParser csvParser;
    private final Iterator<CSVRecord> records;
    private Map<String, Integer> header;
    private String[] headerLabels;

    CsvReader(final Reader reader, final char delimiter) {
        this.delimiter = delimiter;
        try {
            // withHeader() with no names makes the parser take column names from the first record,
            // which is why that record is never returned by next.
            this.csvParser = new CSVParser(reader,
                    CSVFormat.EXCEL.withHeader().withDelimiter(this.delimiter));
            this.records = csvParser.iterator();
        } catch (final IOException ioException) {
            // A failure while reading the header surfaces as an unchecked
            // IllegalArgumentException, since the constructor declares no checked exceptions.
            throw new IllegalArgumentException("Could not parse data", ioException);
        }

        setupHeader();
    }

    @Override
    public boolean hasNext() {
        return records.hasNext();
    }

    @Override
    public LinkedHashMap<String, ?> next() {
        final CSVRecord record = records.next();
        // Taking the smaller size keeps both arrays in bounds: with three header columns, a
        // five-field record yields three entries and a two-field record yields two, leaving the
        // third column absent rather than empty.
        int recordSize = Math.min(record.size(), headerLabels.length);
        final LinkedHashMap<String, Object> result = new LinkedHashMap<String, Object>(headerLabels.length);

        for (int columnIndex = 0; columnIndex < recordSize; ++columnIndex) {
            final String columnName = headerLabels[columnIndex];
            final String columnValue = record.get(columnIndex);
            result.put(columnName, columnValue);
        }

        return result;
    }

    @Override
    public void remove() {
        // no-op
    }

    @Override
    public Map<String, Integer> getSchema() {
        return header;
    }

    /**
     * Builds the column labels, ordered by position, from the parser's header map
     */
    private void setupHeader() {
        this.header = csvParser.getHeaderMap();

        // Each name is stored at its column position, so headerLabels[k] names the k-th field of
        // every record.
        this.headerLabels = new String[header.size()];
        for (final Map.Entry<String, Integer> entry : header.entrySet()) {
            headerLabels[entry.getValue()] = entry.getKey();
        }
    }

}
