package com.dorralin.common;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.Serializable;

/**
 * Base of every task whose parameters are read from a binary resource.
 */
public abstract class AbstractDRTask implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Reads the parameters from the resource at this absolute path, looked up through the task's
     * class; the stream is closed even when reading fails. A missing resource fails on the first
     * read.
     */
    public void readParameters(String path) throws Exception {
        InputStream stream = null;
        try {
            // A path starting with "/" resolves from the classpath root, not from this class's
            // package.
            stream = this.getClass().getResourceAsStream(path);
            readParameters(new DRDataInputStream(stream));
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    /**
     * Each subclass defines its own field order. It must read exactly what its resource holds, in
     * that order.
     */
    public abstract void readParameters(DRDataInputStream dis) throws Exception;

    /**
     * Reads the stored parameter version and rejects a file written for another version.
     */
    protected void validatedSerialVersionUID(long expected, DataInputStream dis) throws Exception {
        // The version takes 8 bytes, read as a big-endian long.
        long actual = dis.readLong();
        if (expected != actual) {
            throw new InvalidClassException(this.getClass().getName(),
                    "The serialized parameters (" + actual + ") and the class implementation (" + expected + ") does not match!");
        }
    }

    /**
     * Skips the stored parameter version without comparing it: the layout is the same as for
     * validatedSerialVersionUID, but any version is accepted.
     */
    protected void mockValidatedSerialVersionUID(long expected, DataInputStream dis) throws Exception {
        // The 8 bytes are still consumed, so every field after the version stays aligned.
        dis.readLong();
    }
}
