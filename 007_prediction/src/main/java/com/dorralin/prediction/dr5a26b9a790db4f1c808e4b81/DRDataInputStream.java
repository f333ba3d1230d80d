/*
 * A DataInputStream that adds a string reader for length-prefixed UTF-8 text, reusing one byte
 * buffer across calls.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b81;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class DRDataInputStream extends DataInputStream {
	
	private byte[]	buffer = new byte[65535];
	
	public DRDataInputStream(InputStream is) {
		super(is);
	}

	// Reads an int length prefix followed by that many UTF-8 bytes.
	public String readString() throws IOException {
		int len = readInt();
		
		// A longer string replaces the buffer with one twice its length, so later strings of
		// similar size reuse it.
		if (len > buffer.length) {
			buffer = new byte[len*2];
		}
		
		int read = 0;
		// A single read may return fewer bytes than asked, so it loops until the whole string is
		// read.
		while (read < len) {
			int count = read(buffer, read, len-read);
			if (count < 0) {
				throw new EOFException();
			}
			read += count;
		}
		
		return new String(buffer, 0, len, "UTF-8");
	}

}
