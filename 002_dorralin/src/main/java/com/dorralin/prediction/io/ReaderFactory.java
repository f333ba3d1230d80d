/*
 * Creates CSV row readers; a null delimiter means it is detected.
 */
package com.dorralin.prediction.io;

import java.io.Reader;

public class ReaderFactory {
    public IReader getCsvReader(Reader inputReader, Character delimiter) {
        return new CsvReader(inputReader, delimiter);
    }
}
