/*
 * Creates the stream callback that writes score output as delimited text, exposing the
 * package-private OutputStreamCallback to other packages only through ICallback.
 */
package com.dorralin.prediction.dr6060a59d25d7713fb693dab3.engine.callback;

import com.dorralin.prediction.dr6060a59d25d7713fb693dab3.engine.interfaces.ICallback;

import java.io.OutputStream;
import java.nio.charset.Charset;

public class CallbackFactory {

    public ICallback getStreamCallback(OutputStream outputStream, char delimiter, Charset charset) {
        return new OutputStreamCallback(outputStream, delimiter, charset);
    }
}
