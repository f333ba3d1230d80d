package com.dorralin.prediction.dr5bbf6d0af05c970baad18f94;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

class DRDataInputStream extends DataInputStream
{
    private byte[] buffer = new byte[65535];
    public DRDataInputStream(InputStream is)
    {
        super(is);
    }

    public String readString() throws IOException
    {
        int len = readInt();

        // The buffer grows to twice the requested length, so later strings of similar size reuse
        // it.
        if (len > buffer.length) {
            buffer = new byte[len*2];
        }

        int read = 0;
        while (read < len) {
            // A negative return at end of stream is not checked, so a truncated stream can loop
            // without end.
            read += read(buffer, read, len-read);
        }

        return new String(buffer, 0, len, "UTF-8");
    }

}
