package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("unused")
class DRDataInputStream extends DataInputStream {

    private byte[] buffer ;

    public DRDataInputStream(InputStream is) {
        super(is);
        buffer = new byte[65535]; // initialize with a guess ... 
    }

    public String readString() throws IOException {
        int len = readInt();
        // The buffer doubles the requested length so later similar strings fit without
        // reallocation.
        if (len > buffer.length) buffer = new byte[len * 2]; // grow the buffer if needed ...
        int read = 0;
        // Loops because read may return fewer bytes; a stream that ends early is an EOFException.
        while(read < len) {
            int count = read(buffer, read, len - read);
            if (count < 0) {
                throw new EOFException();
            }
            read += count;
        }
        return new String(buffer, 0, len, "UTF-8");
    }
}
