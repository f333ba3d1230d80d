/*
 * Extends DataInputStream with readString, which reads an int length followed by that many bytes
 * decoded as UTF-8.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b93;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class DRDataInputStream extends DataInputStream {

    private byte[] buffer = new byte[65535];

    public DRDataInputStream(InputStream is) {
        super(is);
    }

    public String readString() throws IOException
    {
        int len = readInt();

        // When too small, the buffer is replaced by one twice the needed size and kept for later
        // calls.
        if (len > buffer.length)
            buffer = new byte[len * 2];

        // read may return fewer bytes than asked, so this loops until len bytes arrive and throws
        // EOFException if the stream ends first.
        for(int read = 0; read < len;) {
            int count = read(buffer, read, len - read);
            if (count < 0) {
                throw new EOFException();
            }
            read += count;
        }

        return new String( buffer, 0, len, "UTF-8" );
    }

}
