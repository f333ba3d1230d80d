package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b83;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class DRDataInputStream extends DataInputStream {
    private byte[] buffer = new byte[1024 * 64 - 1];

    /**
    * Creates a DataInputStream that uses the specified
    * underlying InputStream.
    *
    * @param is the specified input stream
    */
    public DRDataInputStream(InputStream is) {
        super(is);
    }

    /**
    * Reads in a string from this data input stream. The string is stored
    * as an int byte length followed by that many bytes of UTF-8.
    * @exception  IOException   the stream has been closed and the contained
    *             input stream does not support reading after close, or
    *             another I/O error occurs.
    * @return     a Unicode string.
    */
    public String readString() throws IOException {

        final int len = readInt();
        // Grows to twice the needed length so a run of slightly longer strings does not reallocate
        // each time; a length that fits reuses the 65535-byte buffer.
        if (len > buffer.length) {
            buffer = new byte[len * 2];
        }
        int read = 0;
        // A single read may return fewer bytes than asked, so reading repeats until exactly len
        // bytes are in the buffer.
        while (read < len) {
            int count = read(buffer, read, len - read);
            if (count < 0) {
                throw new EOFException();
            }
            read += count;
        }
        return new String(buffer, 0, len, "UTF-8");
    }
}
