/*
 * Adds a reader for strings stored as an int length followed by that many UTF-8 bytes. It keeps
 * one growing byte buffer for every call.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b82;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class DRDataInputStream extends DataInputStream {
    private byte[] buffer = new byte[0xFFFF];

    public DRDataInputStream(InputStream in) {
        super(in);
    }


    public String readString() throws IOException {
        int len = this.readInt();
        if (len > buffer.length) {
            // A length over the current capacity grows the buffer to double that length, so a
            // 70000-byte string allocates 140000 bytes.
            this.buffer = new byte[len * 2];
        }
        int read = 0;
        while (read < len) {
            int count = read(this.buffer, read, len - read);
            // A stream that ends before len bytes arrive fails instead of decoding a partial
            // string.
            if (count < 0) {
                throw new EOFException();
            }
            read += count;
        }
        return new String(this.buffer, 0, len, "UTF-8");
    }
}
