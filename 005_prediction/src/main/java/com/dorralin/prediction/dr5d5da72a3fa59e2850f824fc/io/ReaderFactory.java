package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.io;

import java.io.Reader;

/***
 * Factory class to get supported readers.
 */
public class ReaderFactory {

    /***
     * CSV读取器
     * @param reader 读取器
     * @param delimiter 分隔符
     * @return IReader实现类对象
     */
    public IReader getCsvReader(Reader reader, char delimiter) {
        // Creating the reader parses the header right away, so bad input fails here and not on the
        // first next().
        return new CsvReader(reader, delimiter);
    }
}
