/*
 * Loads classes and resources from a jar held entirely in memory as a byte array. The constructor
 * scans the archive once and records where each file entry's header starts. Later, findClass and
 * findResource pass an entry path to readFileFromJar, which opens a fresh zip stream at that
 * offset and inflates just that one entry. Resources are exposed as URLs whose handler returns the
 * entry's bytes. Classes that are defined here also get their package defined if it is not yet
 * known.
 */
package hidden.com.dorralin.prediction.sparkapi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLStreamHandler;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class JarFileByteArrayClassLoader extends ClassLoader {
    private final Map<String, Integer> jarOffsets = new HashMap<String, Integer>();
    private final byte[] jarFileBytes;

    public JarFileByteArrayClassLoader(byte[] jarBytes) throws IOException {
        // The context class loader of the current thread is used as the parent.
        super(Thread.currentThread().getContextClassLoader());
        this.jarFileBytes = jarBytes;

        // Record the byte offset of every file entry so it can be read on demand later.
        ZipInputStreamWithAvailable zipInputStream = new ZipInputStreamWithAvailable(new ByteArrayInputStream(jarFileBytes));
        for (;;) {
            // Skips whatever remains of the previous entry so the underlying stream is positioned
            // at the next header. On the first pass no entry is open yet.
            zipInputStream.closeEntry();

            // The remaining count subtracted from the total gives the position of the next header.
            // For example, with a 1000-byte jar and 700 bytes still available, the next entry
            // starts at offset 300.
            int offset = jarFileBytes.length - zipInputStream.getInputAvailable();
            ZipEntry entry = zipInputStream.getNextEntry();

            if (entry == null) {
                zipInputStream.close();
                return;
            }

            // Only files get offsets, so looking up a directory name later finds nothing.
            if (entry.isDirectory()) continue;

            // If two entries share a name, the later offset replaces the earlier one.
            jarOffsets.put(entry.getName(), offset);
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        // For example, a.b.C becomes a/b/C.class.
        String path = name.replace(".", "/") + ".class";
        byte[] classBytes = readFileFromJar(path);
        if (classBytes == null) {
            throw new ClassNotFoundException();
        }

        Class<?> clazz = defineClass(name, classBytes, 0, classBytes.length);

        int delimiterIndex = name.lastIndexOf('.');
        String packageName = delimiterIndex >= 0 ? name.substring(0, delimiterIndex) : "";
        // definePackage rejects a package that is already defined, so it is called only when the
        // lookup finds none. A class with no dot lands in the package named by the empty string.
        if (getPackage(packageName) == null) {
            definePackage(packageName, null, null, null, null, null, null, null);
        }

        return clazz;
    }

    @Override
    public Enumeration<URL> findResources(String name) {
        final URL result = findResource(name);
        if (result == null) return Collections.emptyEnumeration();

        // Yields the one URL a single time; later nextElement calls return null.
        return new Enumeration<URL>() {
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
                }
                return null;
            }
        };
    }

    @Override
    public URL findResource(String name) {
        try {
            byte[] resourceBytes = readFileFromJar(name);
            if (resourceBytes == null) return null;
            // The entry is read and inflated on every lookup. Its bytes are fixed into the handler
            // before the URL is built.
            URLStreamHandler handler = new ByteArrayStreamHandler(resourceBytes);
            // Supplying the handler directly means no handler registered for the my scheme is
            // needed.
            return new URL(null, "my:", handler);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private byte[] readFileFromJar(String path) {
        Integer offset = jarOffsets.get(path);
        if (offset == null) return null;
        // The length argument is clamped to the end of the array, so the stream runs from the
        // recorded header to the end of the jar. The first entry it yields is therefore the
        // requested one.
        try (ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(jarFileBytes, offset, jarFileBytes.length))) {

            ZipEntry entry = zipInputStream.getNextEntry();
            if (entry == null) throw new RuntimeException("ZipEntry is null");
            // Guards against an offset that does not point at the requested entry.
            if (!entry.getName().equals(path)) throw new RuntimeException("Got wrong path from jar");
            byte[] bytesBuffer = new byte[1024];
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int readBytes;
            while ((readBytes = zipInputStream.read(bytesBuffer)) != -1) {
                buffer.write(bytesBuffer, 0, readBytes);
            }
            return buffer.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static class ZipInputStreamWithAvailable extends ZipInputStream {
        public ZipInputStreamWithAvailable(InputStream in) {
            super(in);
        }

        public int getInputAvailable() throws IOException {
            // in is the wrapped stream, which ultimately reads the jar bytes.
            return in.available();
        }
    }
}
