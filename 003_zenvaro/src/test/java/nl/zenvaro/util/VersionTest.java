/*
 * Packs Version.class and a root release.properties into a temporary jar, then loads Version in a
 * class loader with no parent. Its static initialisation therefore reads that jar's properties
 * instead of anything on the test classpath. The public static fields release and releaseState
 * must hold the values from the file, with the revision markers stripped from release.
 */
package nl.zenvaro.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;

public class VersionTest {

    @Test
    public void readsTheRootReleasePropertiesInsideAJar() throws Exception {
        File lJar = File.createTempFile("version", ".jar");
        lJar.deleteOnExit();
        try (JarOutputStream lOut = new JarOutputStream(new FileOutputStream(lJar))) {
            lOut.putNextEntry(new JarEntry("nl/zenvaro/util/Version.class"));
            // The class bytes are read from the test classpath and stored unchanged under the same
            // path inside the jar.
            lOut.write(Version.class.getResourceAsStream("Version.class").readAllBytes());
            lOut.putNextEntry(new JarEntry("release.properties"));
            lOut.write("release=$Revision: 2.0 $\nreleaseState=beta\n".getBytes("ISO-8859-1"));
        }
        try (URLClassLoader lLoader = new URLClassLoader(new URL[] { lJar.toURI().toURL() }, null)) {
            Class<?> lVersion = Class.forName(Version.class.getName(), true, lLoader);
            // get(null) reads a static field, and the marked revision text must come out as just
            // 2.0.
            assertEquals("2.0", lVersion.getField("release").get(null));
            assertEquals("beta", lVersion.getField("releaseState").get(null));
        }
    }
}
