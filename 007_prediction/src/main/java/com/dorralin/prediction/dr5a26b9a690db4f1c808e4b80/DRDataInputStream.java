/*
 * Reads length-prefixed UTF-8 strings from a stream, and reuses one byte buffer across calls so
 * that repeated reads do not allocate a new array each time.
 */
package com.dorralin.prediction.dr5a26b9a690db4f1c808e4b80;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class DRDataInputStream extends DataInputStream
{
    private byte[] buffer = new byte[65535];
    public DRDataInputStream(InputStream input) {
        super(input);
    }

    public String readString() throws IOException {
        // A big-endian four-byte length comes before the bytes. A length of 70000 exceeds the
        // 65535-byte buffer, so the buffer grows to 140000 bytes and keeps that size for later
        // calls.
        int len = readInt();
        if (len > buffer.length)
            buffer = new byte[len * 2]; // grow to twice the required length
        int read = 0;
        // A single read may return fewer bytes than requested, so the loop repeats until all len
        // bytes arrive. If the stream ends first, it throws EOFException.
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
