/*
 * Loads classes and resources from a JAR held entirely in memory as a byte array. Each lookup
 * parses the whole archive again from its start with a JarInputStream and stops at the first entry
 * whose name matches. Class bytes go to defineClass, while resource bytes are wrapped in a URL
 * whose handler serves them from memory. findResources reuses findResource, so it yields at most
 * one URL.
 */
package com.dorralin.prediction.spark16;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLStreamHandler;
import java.util.Collections;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

public class JarFileByteArrayClassLoader extends ClassLoader {

    private final byte[] jarFileBytes;

    public JarFileByteArrayClassLoader(byte[] jarBytes) throws IOException {
        // The parent is the context class loader of the thread that builds this loader, so under
        // normal delegation classes visible there win over same-named classes in the JAR.
        super(Thread.currentThread().getContextClassLoader());
        this.jarFileBytes = jarBytes;
    }

    @Override
    public Class<?> findClass(final String name) throws ClassNotFoundException {
        try (JarInputStream jarInputStream = new JarInputStream(new ByteArrayInputStream(jarFileBytes))) {
            while (true) {
                JarEntry entry = jarInputStream.getNextJarEntry();
                if (entry == null) {
                    break;
                }
                if (!entry.isDirectory() && entry.getName().endsWith(".class")) {
                    String currentName = entry.getName();
                    // Turns an entry path into a binary class name, e.g. a/b/C.class becomes
                    // a.b.C, and a/b/C$D.class becomes a.b.C$D.
                    currentName = currentName.substring(0, currentName.length() - ".class".length()).replace("/", ".");
                    if (currentName.equals(name)) {
                        byte[] bytesBuffer = new byte[1024];
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                        int readBytes;
                        // After getNextJarEntry, read returns only the current entry's bytes and
                        // -1 at its end, so this copies exactly one class file.
                        while ((readBytes = jarInputStream.read(bytesBuffer)) != -1) {
                            buffer.write(bytesBuffer, 0, readBytes);
                        }
                        byte[] classBytes = buffer.toByteArray();

                        Class<?> clazz = defineClass(name, classBytes, 0, classBytes.length);
                        // A class in the default package yields an empty package name.
                        final int delimiterIndex = currentName.lastIndexOf('.');
                        String packageName = delimiterIndex >= 0 ? currentName.substring(0, delimiterIndex) : "";
                        // Defines the package once, with no spec or vendor data and no seal, so
                        // later classes from the same package find it through getPackage.
                        if (getPackage(packageName) == null) {
                            definePackage(packageName, null, null, null, null, null, null, null);
                        }
                        return clazz;
                    }
                }
            }
        } catch (IOException e) {
            // Read failures surface as unchecked exceptions, not as ClassNotFoundException.
            throw new RuntimeException("Can't read the JAR file from a byte array", e);
        }
        // Reached when no class entry matches, including an archive with no entries.
        throw new ClassNotFoundException(name);
    }

    @Override
    public Enumeration<URL> findResources(final String name) {
        final URL result = findResource(name);
        if (result == null) {
            return Collections.emptyEnumeration();
        } else {
            return new Enumeration<URL>() {
                // Tracks whether the one result is still unreturned; once it has been taken,
                // nextElement returns null.
                boolean single = true;

                @Override
                public boolean hasMoreElements() {
                    return single;
                }

                @Override
                public URL nextElement() {
                    if (single) {
                        single = false;
                        return result;
                    } else {
                        return null;
                    }
                }

            };
        }
    }

    @Override
    public URL findResource(final String name) {
        try (JarInputStream jarInputStream = new JarInputStream(new ByteArrayInputStream(jarFileBytes))) {
            while (true) {
                JarEntry entry = jarInputStream.getNextJarEntry();
                if (entry == null) {
                    break;
                }
                if (!entry.isDirectory()) {
                    String currentName = entry.getName();
                    // Names must match entry paths exactly, with / separators.
                    if (currentName.equals(name)) {
                        byte[] bytes = new byte[1024];
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                        int readBytes;
                        while ((readBytes = jarInputStream.read(bytes)) != -1) {
                            buffer.write(bytes, 0, readBytes);
                        }
                        byte[] resourceBytes = buffer.toByteArray();

                        URLStreamHandler handler = new ByteArrayStreamHandler(resourceBytes);
                        // The URL carries no host or path; its content comes only from the
                        // handler, and each openStream reads a fresh stream over this entry's
                        // bytes.
                        return new URL(null, "my:", handler);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Can't read the JAR file from a byte array", e);
        }
        // null tells findResources and other callers that the JAR has no such entry.
        return null;
    }

}
