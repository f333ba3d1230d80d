/*
 * Builds a jar in memory that holds one compiled class, copied from the test classpath, plus a
 * text resource. Each test then checks that a JarFileByteArrayClassLoader defines the class itself
 * and serves the resource from those bytes. withPlatformParent swaps the thread's context loader
 * only while the loader is constructed and restores it afterwards. assertLoadsFromJar holds the
 * checks that both loaders share.
 */
package com.dorralin.prediction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import org.junit.jupiter.api.Test;

/**
 * Both jar-from-bytes loaders, given an in-memory jar with one class and one resource. The parent
 * of each loader is the thread's context loader, so it is set to the platform loader while the
 * loader is made: the class is then found only in the jar.
 */
class JarFileByteArrayClassLoaderTest {
  /**
   * A class compiled onto the test classpath, so its bytes can be copied into the jar.
   */
  private static final String CLASS_NAME = "com.dorralin.drmatrix.SparseRow";
  private static final String RESOURCE = "data/hello.txt";

  @Test
  void hiddenLoaderReadsClassAndResourceFromBytes() throws Exception {
    ClassLoader loader = withPlatformParent(() -> new hidden.com.dorralin.prediction.sparkapi.JarFileByteArrayClassLoader(jarBytes(CLASS_NAME)));
    assertLoadsFromJar(loader);
  }

  @Test
  void spark16LoaderReadsClassAndResourceFromBytes() throws Exception {
    ClassLoader loader = withPlatformParent(() -> new com.dorralin.prediction.spark16.JarFileByteArrayClassLoader(jarBytes(CLASS_NAME)));
    assertLoadsFromJar(loader);
  }

  @Test
  void spark16LoaderFindsAClassUnderAPackageNamedClassAndRejectsAnAbsentOne() throws Exception {
    String name = "com.dorralin.prediction.classloading.LoadedFromJar";
    ClassLoader loader = withPlatformParent(() -> new com.dorralin.prediction.spark16.JarFileByteArrayClassLoader(jarBytes(name)));
    // Its package, classloading, begins with class, and the class is still defined by the jar
    // loader.
    assertSame(loader, loader.loadClass(name).getClassLoader());
    // Neither the jar nor the platform parent has this class.
    assertThrows(ClassNotFoundException.class, () -> loader.loadClass("com.dorralin.prediction.Absent"));
  }

  private static void assertLoadsFromJar(ClassLoader loader) throws Exception {
    Class<?> loaded = loader.loadClass(CLASS_NAME);
    assertSame(loader, loaded.getClassLoader());
    // The package is defined from the loaded class's name.
    assertEquals("com.dorralin.drmatrix", loaded.getPackage().getName());
    try (InputStream in = loader.getResourceAsStream(RESOURCE)) {
      assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
    // An absent resource gives null rather than an exception.
    assertNull(loader.getResource("data/absent.txt"));
  }

  static <T> T withPlatformParent(Callable<T> make) throws Exception {
    Thread thread = Thread.currentThread();
    ClassLoader old = thread.getContextClassLoader();
    thread.setContextClassLoader(ClassLoader.getPlatformClassLoader());
    try {
      return make.call();
    } finally {
      thread.setContextClassLoader(old);
    }
  }

  private static byte[] jarBytes(String className) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (JarOutputStream jar = new JarOutputStream(bytes)) {
      // A directory entry for the package path comes before the class entry.
      jar.putNextEntry(new ZipEntry("com/dorralin/drmatrix/"));
      jar.putNextEntry(new ZipEntry(className.replace('.', '/') + ".class"));
      // The leading / makes the path absolute on the test classpath.
      try (InputStream in = JarFileByteArrayClassLoaderTest.class.getResourceAsStream("/" + className.replace('.', '/') + ".class")) {
        jar.write(in.readAllBytes());
      }
      jar.putNextEntry(new ZipEntry(RESOURCE));
      jar.write("hello".getBytes(StandardCharsets.UTF_8));
    }
    return bytes.toByteArray();
  }
}
