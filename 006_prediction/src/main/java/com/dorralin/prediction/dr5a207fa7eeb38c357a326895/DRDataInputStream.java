package com.dorralin.prediction.dr5a207fa7eeb38c357a326895;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class DRDataInputStream extends DataInputStream {
	private byte[] buffer = new byte[65535];
	
	public DRDataInputStream(InputStream is) {
		super(is);
	}

	/**
	 * Reads a 4-byte length and then that many UTF-8 bytes.
	 */
	public String readString() throws IOException {
		int len; 
		len = readInt();
		// grow the buffer to twice the string length if it is too small
		if (len > buffer.length) {
			buffer = new byte[len * 2];
		}
		// Each read call may return fewer bytes than asked, so the loop keeps reading until len
		// bytes are in; a stream that ends early is an EOFException.
		for (int read = 0; read < len; ) {
			int count = read(buffer, read, len - read);
			if (count < 0) {
				throw new EOFException();
			}
			read += count;
		}
		return new String(buffer, 0, len, "UTF-8");
	}
}
