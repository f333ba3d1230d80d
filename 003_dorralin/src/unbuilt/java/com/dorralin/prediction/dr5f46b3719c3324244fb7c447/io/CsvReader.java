/*
 * Reads delimited text with a header row and yields each data row as an ordered map from column
 * name to string value. The constructor builds a commons-csv parser in Excel format with the given
 * delimiter and takes the first row as the header. It also builds a position-to-name array used by
 * next; getSchema exposes the parser's name-to-position map.
 */
package com.dorralin.prediction.dr5f46b3719c3324244fb7c447.io;

import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

class CsvReader implements IReader {

    private final char delimiter;

    private final CSVParser csvParser;
    private final Iterator<CSVRecord> records;

    private Map<String, Integer> header;
    private String[] headerLabels;

    CsvReader(final Reader reader, final char delimiter) {
        this.delimiter = delimiter;
        try {
            csvParser = new CSVParser(reader, CSVFormat.EXCEL.withHeader().withDelimiter(this.delimiter));
            records = csvParser.iterator();
        } catch (final IOException ioException) {
            // Parser setup failures surface as an unchecked exception, since the constructor
            // declares none.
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
        // Short rows yield fewer entries, and cells beyond the header are dropped; with a
        // three-column header, a two-cell row gives two entries.
        final int recordSize = Math.min(record.size(), headerLabels.length);
        final LinkedHashMap<String, Object> result = new LinkedHashMap<>(headerLabels.length);
        for (int columnIndex = 0; columnIndex < recordSize; columnIndex++) {
            final String columnName = headerLabels[columnIndex];
            final String columnValue = record.get(columnIndex);
            result.put(columnName, columnValue);
        }
        return result;
    }

    /**
     * Calls are ignored, so records cannot be removed through this iterator.
     */
    @Override
    public void remove() {
        // do nothing
    }

    @Override
    public Map<String, Integer> getSchema() {
        return header;
    }

    /**
     * Inverts the header map so that a column index gives its name.
     */
    private void setupHeader() {
        header = csvParser.getHeaderMap();
        headerLabels = new String[header.size()];
        for (Map.Entry<String, Integer> entry : header.entrySet()) {
            headerLabels[entry.getValue()] = entry.getKey();
        }
    }
}
