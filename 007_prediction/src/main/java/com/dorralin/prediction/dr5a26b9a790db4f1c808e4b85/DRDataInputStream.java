/*
 * Reads length-prefixed UTF-8 strings: readString takes an int length from readInt, then fills a
 * reusable byte buffer with exactly that many bytes before decoding.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b85;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("Duplicates")
class DRDataInputStream extends DataInputStream {
	private byte[] buffer = new byte[0xFFFF];

	public DRDataInputStream(InputStream is) {
		super(is);
	}

	public String readString() throws IOException {
		int len = readInt();
		if (len > buffer.length)
			buffer = new byte[len * 2];

		// read may return fewer bytes than asked, so the loop reads again at offset done until len
		// bytes have arrived; a negative result means the stream ended early.
		for (int read, done = 0; done < len; done += read) {
			read = read(buffer, done, len - done);
			if (read < 0) {
				throw new EOFException();
			}
		}

		return new String(buffer, 0, len, "UTF-8");
	}
}
