/*
 * Reads strings stored as a four-byte length followed by that many UTF-8 bytes, reusing one
 * growable buffer across calls.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b84;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class DRDataInputStream extends DataInputStream {

    /**
     * Shared scratch buffer. When a string does not fit, it is replaced by one twice the requested
     * length, so later strings of similar size reuse it.
     */
    private byte[] buffer = new byte[65535];

    public DRDataInputStream(InputStream inputStream) {
        super(inputStream);
    }

    public String readString() throws IOException {
        int len = readInt();
        if (len > buffer.length) {
            buffer = new byte[len * 2];
        }
        // keep reading until the whole length-prefixed string is buffered
        for (int read = 0; read < len; ) {
            int count = read(buffer, read, len - read);
            // A negative count means the stream ended before len bytes arrived.
            if (count < 0) {
                throw new EOFException();
            }
            read += count;
        }
        return new String(buffer, 0, len, "UTF-8");
    }
}
