/*
 * Builds the ICallback that writes each predicted chunk as CSV rows to a stream, with optional
 * delimiter and encoding.
 */
package com.dorralin.prediction.engine.callback;

import com.dorralin.prediction.engine.interfaces.ICallback;

import java.io.OutputStream;
import java.nio.charset.Charset;

public class CallbackFactory {
    public ICallback getStreamCallback(OutputStream targetStream, Character delimiter, Charset encoding) {
        return new OutputStreamCallback(targetStream, delimiter, encoding);
    }
}
