/*
 * Tests the csv batch command for one model: arguments go through OptionsParsingUtil, then
 * CsvExecutorApplication runs with the resulting option map and returns whether every row
 * succeeded. The runs score the fixture customers.csv and check output order, passthrough columns,
 * blank cells for a failed row, standard input and output with another delimiter, interrupt
 * handling, and a size limit on scoring a file in place. The last two tests check the types of
 * parsed option values and that malformed arguments are rejected.
 */
package com.dorralin.prediction.dr5d5da72a3fa59e2850f824fc.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The csv command as CommandLinePredictor joins it: options parsed, then the application run with
 * the model's own batch.properties.
 */
class CsvCommandTest {
  /**
   * Resolved against the working directory the tests run in.
   */
  private static final Path CUSTOMERS = Paths.get("src/test/resources/customers.csv");

  @TempDir
  Path dir;

  private static boolean run(String... args) {
    return new CsvExecutorApplication("dr6060a59d25d7713fb693dab3").run(OptionsParsingUtil.parseOptions(args));
  }

  /**
   * The last two cells are taken as the yes and no probabilities, which must add up to 1.
   */
  private static void assertScored(String line) {
    String[] cells = line.split(",");
    double yes = Double.parseDouble(cells[cells.length - 2]);
    double no = Double.parseDouble(cells[cells.length - 1]);
    assertEquals(1.0, yes + no, 1e-9);
  }

  @Test
  void scoresEveryRowInInputOrderWithPassthroughColumns() throws Exception {
    Path output = dir.resolve("scored.csv");
    // One row per chunk and two workers spread the rows across threads, yet line i must still
    // begin with id i, so output follows input order.
    assertTrue(run("--input=" + CUSTOMERS, "--output=" + output, "--passthrough_columns=id,region",
        "--chunk_size=1", "--workers_number=2", "--log_level=ERROR"));
    List<String> lines = Files.readAllLines(output);
    assertEquals("id,region,target_yes_PREDICTION,target_no_PREDICTION", lines.get(0));
    // A header plus the fixture's four data rows.
    assertEquals(5, lines.size());
    for (int i = 1; i < lines.size(); i++) {
      assertTrue(lines.get(i).startsWith(i + ","), lines.get(i));
      assertScored(lines.get(i));
    }
  }

  @Test
  void aRowThatCannotBeScoredIsLeftBlankAndTheOthersAreWritten() throws Exception {
    Path input = dir.resolve("bad.csv");
    List<String> rows = Files.readAllLines(CUSTOMERS);
    // Makes the value after id 1 in the first data row non-numeric, so that row cannot be scored.
    rows.set(1, rows.get(1).replace("1,30,", "1,thirty,"));
    Files.write(input, rows);
    Path output = dir.resolve("scored.csv");
    // The run reports failure for the bad row but still writes the whole file.
    assertFalse(run("--input=" + input, "--output=" + output, "--passthrough_columns=id,plan", "--log_level=OFF"));
    List<String> lines = Files.readAllLines(output);
    // The header comes from the first row, so a failed first row must carry the same column names.
    assertEquals("id,plan,target_yes_PREDICTION,target_no_PREDICTION", lines.get(0));
    assertEquals(5, lines.size());
    // The passthrough values are kept while both prediction cells stay empty.
    assertEquals("1,plus,,", lines.get(1));
    assertScored(lines.get(2));
  }

  @Test
  void readsStandardInputAndWritesStandardOutputWithTheGivenDelimiter() throws Exception {
    String semicolons = new String(Files.readAllBytes(CUSTOMERS), StandardCharsets.UTF_8).replace(',', ';');
    // The real streams are saved and restored in finally, so later tests are not left writing into
    // the buffer.
    InputStream in = System.in;
    PrintStream out = System.out;
    ByteArrayOutputStream written = new ByteArrayOutputStream();
    try {
      System.setIn(new ByteArrayInputStream(semicolons.getBytes(StandardCharsets.UTF_8)));
      System.setOut(new PrintStream(written, true, "UTF-8"));
      // "-" selects standard input or standard output.
      assertTrue(run("--input=-", "--output=-", "--delimiter=;", "--encoding=UTF-8"));
    } finally {
      System.setIn(in);
      System.setOut(out);
    }
    // Output lines end in CRLF.
    List<String> lines = Arrays.asList(written.toString("UTF-8").split("\r\n"));
    // With no passthrough columns, the header has only the two prediction columns.
    assertEquals(List.of("target_yes_PREDICTION;target_no_PREDICTION"), lines.subList(0, 1));
    assertEquals(5, lines.size());
    assertScored(lines.get(1).replace(';', ','));
  }

  @Test
  void aRunInterruptedWhileWaitingForItsWorkersReportsFailureAndKeepsTheInterrupt() {
    // The interrupt flag is set before the run, so waiting for the workers is interrupted.
    Thread.currentThread().interrupt();
    boolean success = run("--input=" + CUSTOMERS, "--output=off", "--log_level=OFF");
    // Thread.interrupted both checks the flag and clears it, so the interrupt does not leak into
    // later tests.
    assertTrue(Thread.interrupted());
    assertFalse(success);
  }

  @Test
  void scoringAFileIntoItselfIsRefusedPastTheConfiguredSize() throws Exception {
    // A copy is used so the shared fixture is never overwritten.
    Path input = Files.copy(CUSTOMERS, dir.resolve("same.csv"));
    // A 10-byte limit that the fixture exceeds, read from batch.properties in the directory that
    // --config names.
    Files.write(dir.resolve("batch.properties"), List.of("com.dorralin.predictions.batch.max.file.size=10"));
    IllegalArgumentException error = assertThrows(IllegalArgumentException.class,
        () -> run("--input=" + input, "--output=" + input, "--config=" + dir));
    assertTrue(error.getMessage().contains("larger than 10 bytes"));
    // The refused run left the file's content as it was.
    assertEquals(Files.readAllLines(CUSTOMERS), Files.readAllLines(input));
  }

  @Test
  void optionsAreTypedAsTheBatchFactoryCastsThem() {
    Map<CsvOption, Object> options = OptionsParsingUtil.parseOptions(new String[] {"--input=a.csv", "--output=off",
        "--delimiter=\t", "--chunk_size=5", "--timeout=20", "--fail_fast", "--passthrough_columns=a,b"});
    assertEquals('\t', options.get(CsvOption.DELIMITER));
    assertEquals(5, options.get(CsvOption.CHUNK_SIZE));
    assertEquals(20L, options.get(CsvOption.TIMEOUT));
    assertEquals(Boolean.TRUE, options.get(CsvOption.FAIL_FAST));
    // Passthrough columns come back as a LinkedHashSet, keeping the order given.
    assertEquals(new LinkedHashSet<>(List.of("a", "b")), options.get(CsvOption.PASSTHROUGH_COLUMNS));
    assertTrue(OptionsParsingUtil.parseOptions(new String[] {"--help"}).containsKey(CsvOption.HELP));
  }

  @Test
  void badOptionsAreRejected() {
    String[][] bad = {
        {"--input=a.csv"},                                   // no output
        {"--input=a.csv", "--output=b.csv", "--colour=red"}, // unknown
        {"--input=a.csv", "--output=b.csv", "--chunk_size=many"},
        {"--input=a.csv", "--output=b.csv", "--workers_number=0"},
        {"--input=a.csv", "--output=b.csv", "--delimiter=;;"},
        {"--input=a.csv", "--output=b.csv", "--fail_fast=maybe"},
        {"input=a.csv", "--output=b.csv"},
    };
    for (String[] args : bad) {
      // The joined arguments are the failure message, showing which case was accepted.
      assertThrows(IllegalArgumentException.class, () -> OptionsParsingUtil.parseOptions(args), String.join(" ", args));
    }
  }
}
