/*
 * Serves one fixed byte array as the content of any URL built with this handler, so in-memory data
 * can be read through the standard URL API.
 */
package com.dorralin.prediction.spark16;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

class ByteArrayStreamHandler extends URLStreamHandler {
    private final byte[] bytes;

    public ByteArrayStreamHandler(final byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    protected URLConnection openConnection(final URL u) throws IOException {
        // The URL argument is not used; each getInputStream call returns a new stream starting at
        // the first byte.
        return new URLConnection(null) {
            @Override
            public void connect() throws IOException {
                connected = true;
            }

            @Override
            public InputStream getInputStream() {
                return new ByteArrayInputStream(bytes);
            }
        };
    }

}
