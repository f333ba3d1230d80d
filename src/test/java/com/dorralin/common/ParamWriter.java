package com.dorralin.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes task parameters in the layout the tasks read: big-endian primitives, doubles as their
 * long bits, strings as an int byte length and UTF-8 bytes, arrays with their length first.
 */
public class ParamWriter {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    /**
     * DataOutputStream does not buffer, so every write is already in bytes when toBytes or in is
     * called, with no flush needed.
     */
    private final DataOutputStream out = new DataOutputStream(bytes);

    public ParamWriter l(long v) throws IOException { out.writeLong(v); return this; }
    public ParamWriter i(int v) throws IOException { out.writeInt(v); return this; }
    public ParamWriter b(boolean v) throws IOException { out.writeBoolean(v); return this; }
    /**
     * Only the low 16 bits of the int are written.
     */
    public ParamWriter sh(int v) throws IOException { out.writeShort(v); return this; }
    public ParamWriter c(char v) throws IOException { out.writeChar(v); return this; }
    public ParamWriter d(double v) throws IOException { out.writeDouble(v); return this; }

    /**
     * The length is in UTF-8 bytes, not chars: "é" writes 2 and then two bytes. A null string
     * throws NullPointerException.
     */
    public ParamWriter str(String v) throws IOException {
        byte[] utf8 = v.getBytes(StandardCharsets.UTF_8);
        out.writeInt(utf8.length);
        out.write(utf8);
        return this;
    }

    /**
     * An empty array writes only its length, 0.
     */
    public ParamWriter ints(int... v) throws IOException {
        out.writeInt(v.length);
        for (int x : v) out.writeInt(x);
        return this;
    }

    public ParamWriter doubles(double... v) throws IOException {
        out.writeInt(v.length);
        for (double x : v) out.writeDouble(x);
        return this;
    }

    /**
     * The estimator header of a single-class estimator: version 1, not multiclass.
     */
    public ParamWriter estimatorHeader() throws IOException {
        return l(1).b(false);
    }

    /**
     * Each call copies everything written so far, so a stream from in() does not see later writes.
     */
    public byte[] toBytes() {
        return bytes.toByteArray();
    }

    public DRDataInputStream in() {
        return new DRDataInputStream(new ByteArrayInputStream(toBytes()));
    }
}
