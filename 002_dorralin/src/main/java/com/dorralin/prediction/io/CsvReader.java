/*
 * Reads CSV text as ordered maps from column name to value, and rejects a header row that has
 * duplicates. The constructor wraps the input in one BufferedReader and sniffs its line separator
 * from the first 4096 characters. It then sets up a univocity parser that keeps quotes and takes
 * the header labels from the parse context. next pairs each record's values with those labels and
 * strips surrounding quotes from both. getSchema maps the unquoted header names to their column
 * positions.
 */
package com.dorralin.prediction.io;

import com.univocity.parsers.common.IterableResult;
import com.univocity.parsers.common.ParsingContext;
import com.univocity.parsers.common.ResultIterator;
import com.univocity.parsers.common.record.Record;
import com.univocity.parsers.csv.CsvParser;
import com.univocity.parsers.csv.CsvParserSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Csv file iterator
 *
 */
class CsvReader implements IReader {

    private final ResultIterator<Record, ParsingContext> records;
    private final String[] headerLabels;
    private final Map<String, Integer> headerMap;


    /**
     * Constructor. Sets parser parameters.
     *
     * @param inputReader source reader with data to be read
     * @param delimiter   csv delimiter
     */
    CsvReader(Reader inputReader, Character delimiter) {
        // The same buffered reader is used for line separator detection and for parsing
        BufferedReader bufferedReader = new BufferedReader(inputReader);
        // Separator sniffing inside buildCsvParser must run before iterateRecords consumes the
        // reader, because it depends on mark and reset of that same reader.
        CsvParser parser = buildCsvParser(delimiter, bufferedReader);
        IterableResult<Record, ParsingContext> rootRecords = parser.iterateRecords(bufferedReader);
        String[] headerLabels = rootRecords.getContext().parsedHeaders();
        validatedHeaders(headerLabels);
        this.headerLabels = headerLabels;
        records = rootRecords.iterator();
        headerMap = buildHeaderMap(headerLabels);
    }

    private static CsvParser buildCsvParser(Character delimiter, BufferedReader bufferedReader) {
        CsvParserSettings settings = new CsvParserSettings();

        if (delimiter == null) {
            settings.detectFormatAutomatically();
        } else {
            settings.detectFormatAutomatically(delimiter);
        }
        settings.setHeaderExtractionEnabled(true);
        settings.setMaxCharsPerColumn(-1);
        // Support for potential null values
        settings.setNullValue("");
        settings.setMaxColumns(20_000);
        settings.trimValues(false);
        // Quotes stay in the parsed text, which is why removeQuotes strips them later. The null
        // value of "" means fields reach removeQuotes as empty strings rather than null.
        settings.setKeepQuotes(true);

        // Use the line separator found in the beginning of the input, if any
        tryToDetectLineSeparator(bufferedReader).ifPresent(lineSeparator -> {
            // Turning detection off makes the sniffed separator binding. If nothing was sniffed,
            // the parser's own separator detection stays on.
            settings.setLineSeparatorDetectionEnabled(false);
            settings.getFormat().setLineSeparator(lineSeparator);
        });
        return new CsvParser(settings);
    }

    private static Optional<String> tryToDetectLineSeparator(BufferedReader bufferedReader) {
        try {
            // After reset the parser sees the sniffed characters again. If the input is empty,
            // read returns -1, the loop is skipped and the result is empty.
            bufferedReader.mark(4096);
            char[] buf = new char[4096];
            int len = bufferedReader.read(buf);
            bufferedReader.reset();

            Set<String> lineEndingCandidates = new HashSet<>();

            for (int i = 0; i < len; i++) {
                if (buf[i] == '\r') {
                    // A \r\n pair is counted once and its \n is skipped, so it is not also
                    // recorded as a lone \n.
                    if (i + 1 < len && buf[i + 1] == '\n') {
                        lineEndingCandidates.add("\r\n");
                        ++i;
                    } else if (i + 1 < len) {
                        // A '\r' that ends the scanned text may be followed by a '\n' beyond
                        // it, so only one with a known next character counts as a lone '\r'.
                        lineEndingCandidates.add(String.valueOf(buf[i]));
                    }
                } else if (buf[i] == '\n') {
                    lineEndingCandidates.add(String.valueOf(buf[i]));
                }
            }

            if (lineEndingCandidates.size() == 1) {
                return Optional.of(lineEndingCandidates.iterator().next());
            }

            // A single kind of ending is used as is. With mixed endings, a one-character one is
            // chosen in HashSet iteration order. For example, {\r\n, \n} yields \n.
            return lineEndingCandidates.stream()
                    .filter(s -> s.length() == 1)
                    .findFirst();
        } catch (IOException ignore) {
            //nothing to do
        }
        return Optional.empty();
    }

    private static void validatedHeaders(String[] headers) {
        // Labels are compared with their quotes, so "a" and a both pass here. They then collide in
        // buildHeaderMap, where the later index wins.
        Set<String> headerSet = new HashSet<>(headers.length);
        for (String header : headers) {
            if (headerSet.contains(header)) {
                throw new IllegalArgumentException("Csv file contains duplicated headers.");
            } else {
                headerSet.add(header);
            }
        }
    }

    private static Map<String, Integer> buildHeaderMap(String[] headerLabels) {
        Map<String, Integer> headerMap = new LinkedHashMap<>();
        for (int i = 0; i < headerLabels.length; i++) {
            headerMap.put(removeQuotes(headerLabels[i]), i);
        }
        return headerMap;
    }

    @Override
    public boolean hasNext() {
        return records.hasNext();
    }

    @Override
    public LinkedHashMap<String, ?> next() {
        Record record = records.next();
        // Short rows give fewer entries and values beyond the header are dropped. For example, 5
        // headers with 3 values give 3 entries.
        int recordSize = Math.min(record.getValues().length, headerLabels.length);
        LinkedHashMap<String, Object> result = new LinkedHashMap<>(headerLabels.length);
        for (int i = 0; i < recordSize; i++) {
            String fieldName = headerLabels[i];
            String val = record.getString(fieldName);
            result.put(removeQuotes(fieldName), removeQuotes(val));
        }
        return result;
    }

    private static String removeQuotes(String value) {
        // Strips a leading quote, then a trailing one, or else the next quote. For example, "abc"
        // becomes abc, and "ab"c also becomes abc.
        if (value.startsWith("\"")) {
            value = value.replaceFirst("\"", "");
            if (value.endsWith("\"")) {
                value = value.substring(0, value.length() - 1);
            } else {
                value = value.replaceFirst("\"", "");
            }
        }
        return value;
    }

    @Override
    public void remove() {
        // not implemented
    }

    @Override
    public Map<String, Integer> getSchema() {
        return headerMap;
    }
}
