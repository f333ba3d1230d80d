/*
 * Tests that the predictor found on the classpath scores rows into yes/no probabilities, reports
 * its metadata, rejects a row missing a feature, and publishes a score event only while a handler
 * is subscribed. The compatible API must return the same scores for the same model. The last test
 * builds one in-memory jar from the test's compiled classes and two libraries' jars, and checks
 * that both byte-array jar class loaders load the predictor from it and score a row the same as
 * the classpath copy. The `row` helper builds every input, varying only age, region and comment.
 */
package com.dorralin.prediction;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import org.junit.jupiter.api.Test;

/**
 * The model found on the classpath by the program's own lookups, scored with its shipped data.
 */
class PredictorsTest {
  /**
   * Expected id of the model that the no-argument lookup returns; the tests also use it to look
   * the model up by id.
   */
  static final String MODEL_ID = "6060a59d25d7713fb693dab3";

  static Map<String, Object> row(double age, String region, String comment) {
    Map<String, Object> row = new LinkedHashMap<>();
    double[] numbers = {age, 60000, 2000, 5, 2, 700, 1, 0.5};
    String[] numericNames = {"age", "income", "balance", "tenure", "num_products", "credit_score", "late_payments", "utilization"};
    for (int i = 0; i < numbers.length; i++) row.put(numericNames[i], numbers[i]);
    row.put("region", region);
    row.put("plan", "plus");
    // The range 3..28 inclusive gives 26 keys, zero-padded to two digits, from attr_03 to attr_28.
    for (int i = 3; i <= 28; i++) row.put(String.format("attr_%02d", i), "");
    row.put("comment", comment);
    return row;
  }

  /**
   * A missing "yes" or "no" key makes `get` return null, and unboxing it for the sum throws
   * NullPointerException instead of failing the assertion.
   */
  private static void assertProbabilities(Map<String, Double> scores) {
    assertEquals(2, scores.size());
    assertEquals(1.0, scores.get("yes") + scores.get("no"), 1e-9);
  }

  @Test
  void predictorsScoreRowsAndPublishEvents() {
    IClassificationPredictor predictor = Predictors.getPredictor();
    assertSame(IClassificationPredictor.class, predictor.getPredictorClass());
    assertEquals(MODEL_ID, predictor.getModelId());
    IClassificationPredictor byId = Predictors.getPredictor(MODEL_ID);

    Map<String, Double> first = predictor.score(row(30, "north", "great service, thanks"));
    Map<String, Double> second = byId.score(row(70, "west", "too expensive, cancel"));
    assertProbabilities(first);
    assertProbabilities(second);
    // Two rows that differ in age, region and comment must get different yes probabilities, so a
    // constant output fails.
    assertNotEquals(first.get("yes"), second.get("yes"));
    // The same row passed as a bare value list must score exactly as the named map does.
    assertEquals(first, predictor.score(new ArrayList<>(row(30, "north", "great service, thanks").values())));

    assertArrayEquals(new String[] {"yes", "no"}, predictor.getClassLabels());
    // 37 matches the key count that `row` builds.
    assertEquals(37, predictor.getFeatures().size());
    assertEquals(Double.class, predictor.getFeatures().get("age"));
    assertEquals(String.class, predictor.getFeatures().get("comment"));
    assertEquals("churn", predictor.getModelInfo().get(Predictors.Constants.TARGET));

    Map<String, Object> incomplete = row(30, "north", "");
    incomplete.remove("age");
    // With "age" removed, scoring must throw IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> predictor.score(incomplete));

    List<ClassificationScoreEventInfo> events = new ArrayList<>();
    // The handler is held in a variable because writing `events::add` again may yield a different
    // object, which unsubscribe would not match.
    EventHandler<ClassificationScoreEventInfo> handler = events::add;
    predictor.getScoreEvent().subscribe(handler);
    Map<String, Object> input = row(50, "east", "");
    Map<String, Double> output = predictor.score(input);
    // Unsubscribe returns true here, and the score after it must add no event, so exactly one
    // event is counted.
    assertTrue(predictor.getScoreEvent().unsubscribe(handler));
    predictor.score(input);
    assertEquals(1, events.size());
    // The event carries the very map that was scored, so identity is checked, not equality.
    assertSame(input, events.get(0).getInput());
    assertEquals(output, events.get(0).getOutput());
    assertTrue(events.get(0).getDuration().toNanos() > 0);
    assertSame(predictor, events.get(0).getSender());
  }

  @Test
  void scoreWithExplanationsGivesTheScoreOfTheRow() {
    IClassificationPredictor predictor = Predictors.getPredictor(MODEL_ID);
    Map<String, Object> row = row(45, "south", "great");
    assertEquals(predictor.score(row), predictor.scoreWithExplanations(row).getScore());
  }

  @Test
  void compatiblePredictorsScoreTheSameModelAlike() {
    IClassificationPredictor predictor = Predictors.getPredictor(MODEL_ID);
    com.dorralin.prediction.compatible.IClassificationPredictor byId =
        com.dorralin.prediction.compatible.Predictors.getPredictor(MODEL_ID);
    com.dorralin.prediction.compatible.IClassificationPredictor found =
        com.dorralin.prediction.compatible.Predictors.getPredictor();
    // The region value appears in no other test row, and both APIs must still agree on this row.
    Map<String, Object> row = row(62, "unknown region", "cancel");
    assertEquals(predictor.score(row), byId.score(row));
    assertEquals(predictor.score(row), found.score(row));
  }

  @Test
  void bothJarLoadersFindAndScoreTheModelFromJarBytes() throws Exception {
    byte[] jar = programJar();
    Map<String, Double> expected = Predictors.<IClassificationPredictor>getPredictor().score(row(30, "north", "thanks"));
    // Each loader is built by a Callable so `withPlatformParent` can create it; both get the same
    // jar bytes.
    List<Callable<ClassLoader>> loaders = List.of(
        () -> new hidden.com.dorralin.prediction.sparkapi.JarFileByteArrayClassLoader(jar),
        () -> new com.dorralin.prediction.spark16.JarFileByteArrayClassLoader(jar));
    for (Callable<ClassLoader> make : loaders) {
      ClassLoader loader = JarFileByteArrayClassLoaderTest.withPlatformParent(make);
      // `Predictors` is loaded through the new loader and asked for a predictor with that loader,
      // so its classes come from the jar rather than the test classpath.
      Object predictor = loader.loadClass(Predictors.class.getName())
          .getMethod("getPredictor", ClassLoader.class).invoke(null, loader);
      // The predictor's class must be defined by the jar loader itself, not delegated to the
      // test's classpath.
      assertSame(loader, predictor.getClass().getClassLoader());
      // `score` is looked up on the interface loaded by the same loader, since the test's own
      // IClassificationPredictor is a different class there.
      Object scores = loader.loadClass(IClassificationPredictor.class.getName())
          .getMethod("score", Map.class).invoke(predictor, row(30, "north", "thanks"));
      // Map, String and Double are Java platform classes shared by both sides, so the reflected
      // result compares directly with the classpath result.
      assertEquals(expected, scores);
    }
  }

  /**
   * The program's compiled classes and resources, with the BLAS library they call, as one jar.
   */
  private static byte[] programJar() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (JarOutputStream out = new JarOutputStream(bytes)) {
      // Treats the location of the compiled `Predictors` class as a directory, since it is walked
      // with Files.walk.
      Path classes = Paths.get(Predictors.class.getProtectionDomain().getCodeSource().getLocation().toURI());
      try (Stream<Path> files = Files.walk(classes)) {
        for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
          // Entry names are relative to the classes directory, with backslashes turned into the
          // forward slashes that jar entry names use.
          out.putNextEntry(new ZipEntry(classes.relativize(file).toString().replace('\\', '/')));
          out.write(Files.readAllBytes(file));
        }
      }
      // For each named class, the jar that holds it is found and all of its entries are copied.
      for (String library : new String[] {"com.github.fommil.netlib.BLAS", "org.netlib.blas.Ddot"}) {
        Path path = Paths.get(Class.forName(library).getProtectionDomain().getCodeSource().getLocation().toURI());
        try (JarFile jarFile = new JarFile(path.toFile())) {
          for (ZipEntry entry : (Iterable<java.util.jar.JarEntry>) jarFile.stream()::iterator) {
            // Directories and META-INF entries, such as manifests, are not copied from the library
            // jars.
            if (entry.isDirectory() || entry.getName().startsWith("META-INF")) continue;
            out.putNextEntry(new ZipEntry(entry.getName()));
            out.write(jarFile.getInputStream(entry).readAllBytes());
          }
        }
      }
    }
    // The jar stream has been closed by the try block, so the bytes form a finished archive.
    return bytes.toByteArray();
  }
}
