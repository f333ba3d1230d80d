/*
 * Builds a CSV row reader over a caller-supplied Reader, leaving buffering to the caller.
 */
package com.dorralin.prediction.dr6060a59d25d7713fb693dab3.io;

import java.io.Reader;

public class ReaderFactory {

    public IReader getCsvReader(Reader reader, char delimiter) {
        return new CsvReader(reader, delimiter);
    }
}
