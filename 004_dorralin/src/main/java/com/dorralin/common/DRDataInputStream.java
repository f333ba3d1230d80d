/*
 * Buffered DataInputStream that adds readers for length-prefixed UTF-8 strings and for
 * string-to-int maps, reusing one byte buffer that grows when a string does not fit.
 */
package com.dorralin.common;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class DRDataInputStream extends DataInputStream {
    private byte[] buffer = new byte[64*1024-1];
    public DRDataInputStream(InputStream is) {
        super(new BufferedInputStream(is));
    }

    public String readString() throws IOException {
        // Reads a four-byte length, then exactly that many bytes, looping because read may return
        // fewer. An early end raises EOFException. A length of 100000 grows the buffer to 200000
        // bytes.
        int len = this.readInt();
        if (len > buffer.length) {
            buffer = new byte[len*2];
        }

        for (int read = 0; read < len; ) {
            int count = this.read(buffer, read, len-read);
            if (count < 0) {
                throw new EOFException();
            }
            read += count;
        }

        return new String(buffer, 0, len, "UTF-8");
    }

    /**
     * Expects an int count followed by that many string-and-int pairs; a repeated key keeps its
     * last value.
     */
    public Map<String, Integer> readStringIntMap() throws IOException {
        Map<String, Integer> map = new HashMap<>();
        int size = this.readInt();
        for (int i = 0; i < size; i++) {
            String key = readString();
            int value = this.readInt();
            map.put(key, value);
        }
        return map;
    }

}
