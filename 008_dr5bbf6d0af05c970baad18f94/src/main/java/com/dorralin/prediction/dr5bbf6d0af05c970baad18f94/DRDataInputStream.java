/*
 * Reads length-prefixed UTF-8 strings on top of DataInputStream, reusing one buffer across calls.
 */
package com.dorralin.prediction.dr5bbf6d0af05c970baad18f94;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class DRDataInputStream extends DataInputStream
{
    private byte[] buffer = new byte[65535];
    public DRDataInputStream(InputStream is)
    {
        super(is);
    }

    /**
     * Reads a four-byte length, then loops because read can return fewer bytes than asked; the
     * buffer grows to twice len when too small and is not shrunk afterwards.
     */
    public String readString() throws IOException
    {
        int len = readInt();

        if (len > buffer.length) {
            buffer = new byte[len*2];
        }

        int read = 0;
        while (read < len) {
            // A stream that ends early is an EOFException.
            int count = read(buffer, read, len-read);
            if (count < 0) {
                throw new EOFException();
            }
            read += count;
        }

        return new String(buffer, 0, len, "UTF-8");
    }

}
