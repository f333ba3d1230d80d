package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc;

import java.io.DataInputStream;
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
        // Loops because read may return fewer bytes; a -1 at end of stream would corrupt the
        // count, so there is no early-EOF handling.
        while(read < len)
            read += read(buffer, read, len - read);
        return new String(buffer, 0, len, "UTF-8");
    }
}
