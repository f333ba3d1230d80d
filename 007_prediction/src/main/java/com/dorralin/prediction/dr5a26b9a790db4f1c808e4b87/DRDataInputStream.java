/*
 * Reads strings stored as a four-byte big-endian length followed by that many UTF-8 bytes,
 * decoding them through one buffer that the stream keeps and regrows only when a longer string
 * arrives.
 */
package com.dorralin.prediction.dr5a26b9a790db4f1c808e4b87;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class DRDataInputStream extends DataInputStream{

  // extra functionality not provided by DataInputStream

  private byte[] buffer = new byte[65535];

  public DRDataInputStream(InputStream is){
    super(is);
  }

  public String readString() throws IOException {
    int len = readInt();
    if (len > buffer.length){
      buffer = new byte[len * 2]; // increase the length to avoid repeated allocations
    }
    int read = 0;
    while (read < len){
      // read may return fewer bytes than asked for, so the loop runs until len bytes are in; a
      // negative count means the stream ended early.
      int count = read(buffer, read, len - read);
      if (count < 0) {
        throw new EOFException();
      }
      read += count;
    }
    return new String(buffer, 0, len, "UTF-8");
  }

}
