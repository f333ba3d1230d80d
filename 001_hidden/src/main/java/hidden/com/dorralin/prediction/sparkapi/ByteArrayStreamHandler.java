/*
 * Serves one fixed byte array as the content of any URL opened through this handler, so in-memory
 * data can be returned wherever a URL is expected.
 */
package hidden.com.dorralin.prediction.sparkapi;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

class ByteArrayStreamHandler extends URLStreamHandler {
    private final byte[] bytes;

    public ByteArrayStreamHandler(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        // The URL argument is ignored, and each getInputStream call reads the same bytes from the
        // start.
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
