/*
 * Base for tasks whose parameters load from a classpath resource. The path-based readParameters
 * opens the resource relative to the concrete class, passes a DRDataInputStream to the subclass's
 * reader, and closes the stream in a finally block even when reading fails.
 */
package com.dorralin.prediction.dr5a207fa7eeb38c357a326896;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.Serializable;

abstract class AbstractDRTask implements Serializable {
	public void readParameters(String path) throws Exception {
		InputStream stream = null;
		try {
			stream = this.getClass().getResourceAsStream(path);
			readParameters(new DRDataInputStream(stream));
		} finally {
			if (stream != null) {
				stream.close();
			}
		}
	}

	public abstract void readParameters(DRDataInputStream stream) throws Exception;

	protected void validatedSerialVersionUID(long expected, DataInputStream stream) throws IOException, InvalidClassException {
		// Reads the next eight bytes as a big-endian long, so it must be called at exactly the
		// stream position where the id was written.
		validatedSerialVersionUID(expected, stream.readLong());
	}

	protected void validatedSerialVersionUID(long expected, long actual) throws InvalidClassException {
		// A mismatch throws InvalidClassException naming the class and both values.
		if (expected != actual) {
			throw new InvalidClassException(this.getClass().getName(),
					"The serialized parameters ("+actual+") and the class implementation ("+expected+") does not match!");
		}
	}
}
