/*
 * Creates CSV readers for a given character source and delimiter.
 */
package com.dorralin.prediction.dr5f46b3719c3324244fb7c447.io;

import java.io.Reader;

public class ReaderFactory {

    public IReader getCsvReader(final Reader reader, final char delimiter) {
        return new CsvReader(reader, delimiter);
    }

}
