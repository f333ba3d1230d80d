/*
 * Reads delimited text whose first record is the header and yields each later record as a list of
 * name-value pairs in column order. The constructor builds the parser, takes its record iterator
 * and then fills the header from the parser's header map. next pairs each string value with the
 * label at the same position.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.io;

import java.io.IOException;
import java.io.Reader;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/***
 * CSV reader based on Apache Commons library
 */
class CsvReader implements IReader {

    private final char delimiter;
    private final CSVParser csvParser;
    private final Iterator<CSVRecord> records;
    private Map<String, Integer> header;
    private String[] headerLabels;

    CsvReader(Reader reader, char delimiter) {

        this.delimiter = delimiter;
        try {
            this.csvParser = new CSVParser(reader, CSVFormat.EXCEL.withHeader().withDelimiter(this.delimiter));
            this.records = csvParser.iterator();
        } catch (IOException ioException) {
            // Failure while reading the header record is reported as an IllegalArgumentException.
            throw new IllegalArgumentException("Could not parse data", ioException);
        }
        setupHeader();
    }

    @Override
    public boolean hasNext() {
        return this.records.hasNext();
    }

    @Override
    public List<Map.Entry<String, ?>> next() {
        CSVRecord record = records.next();
        // Extra fields are dropped and short records give fewer pairs: with 3 header columns, a
        // 5-field record yields 3 pairs and a 2-field record yields 2, with no placeholders for
        // missing columns.
        int recordSize = Math.min(record.size(), headerLabels.length);
        List<Map.Entry<String, ?>> result = new ArrayList<Map.Entry<String, ?>>(recordSize);
        for (int columnIndex = 0; columnIndex < recordSize; columnIndex++) {
            String columnName = headerLabels[columnIndex];
            String columnValue = record.get(columnIndex);
            result.add(new AbstractMap.SimpleEntry<>(columnName, columnValue));
        }
        return result;
    }

    /**
     * Removal is a no-op, so records cannot be discarded through this iterator.
     */
    @Override
    public void remove() {
        // do nothing
    }

    @Override
    public Map<String, Integer> getSchema() {
        return header;
    }

    private void setupHeader() {
        this.header = csvParser.getHeaderMap();
        this.headerLabels = new String[this.header.size()];
        for (Map.Entry<String, Integer> entry : this.header.entrySet()) {
            // Inverts the name-to-index map into an index-to-name array so next can look up a
            // label by column position.
            this.headerLabels[entry.getValue()] = entry.getKey();
        }
    }
}
