/*
 * Reads strings stored as a big-endian int length followed by that many UTF-8 bytes, reusing one
 * buffer across calls.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b86;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class DRDataInputStream extends DataInputStream {

    private byte buffer[] = new byte[(1<<16)-1];
    
    public DRDataInputStream(InputStream is) {
        super(is);
    }

    public String readString() throws IOException {
        int len = readInt();
        // A 70000-byte string replaces the 65535-byte buffer with one of 140000 bytes.
        if (len > buffer.length) {
            buffer = new byte[len * 2];
        }
        int read = 0;
        // read may return fewer bytes than asked, so the loop repeats until all len bytes arrive.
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
