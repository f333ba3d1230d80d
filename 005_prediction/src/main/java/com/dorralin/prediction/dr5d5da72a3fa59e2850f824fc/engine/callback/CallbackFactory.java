package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine.callback;

import com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.engine.interfaces.ICallback;

import java.io.OutputStream;
import java.nio.charset.Charset;

/***
 * Factory for creating requested callback
 */
public class CallbackFactory {

    /***
     * 输出流
     * @param outputStream 输出流
     * @param separator 分隔符
     * @param charset 字符编码
     * @return ICallback对象
     */
    public ICallback getStreamCallback(OutputStream outputStream, char separator, Charset charset) {
        // Each call returns a new callback with its own chunk counter, so each one writes its own
        // header once.
        return new OutputStreamCallback(outputStream, separator, charset);
    }
}
