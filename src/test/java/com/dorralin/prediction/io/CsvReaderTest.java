package com.dorralin.prediction.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.util.Map;
import org.junit.jupiter.api.Test;

/**
 * The CSV reader as ReaderFactory makes it, with the line separator found by its own scan.
 */
class CsvReaderTest {

  @Test
  void aCrLfFileWhoseCarriageReturnEndsTheScannedTextKeepsCrLfAsTheSeparator() {
    // A 9-character header, then 8-character rows: the '\r' of row 510 is character 4095, the
    // last one scanned.
    StringBuilder csv = new StringBuilder("id,text\r\n");
    for (int row = 0; row < 600; row++) {
      csv.append(row % 10).append(",abcd\r\n");
    }
    // 9 + 510·8 + 6 = 4095. The '\n' after it lies past the scanned text.
    assertEquals('\r', csv.charAt(4095));
    IReader reader = new ReaderFactory().getCsvReader(new StringReader(csv.toString()), ',');
    int read = 0;
    while (reader.hasNext()) {
      Map<String, ?> values = reader.next();
      // Ids cycle 0 to 9, so a dropped or merged row shifts every later id.
      assertEquals(String.valueOf(read % 10), values.get("id"), "row " + read);
      read++;
    }
    assertEquals(600, read);
  }
}
