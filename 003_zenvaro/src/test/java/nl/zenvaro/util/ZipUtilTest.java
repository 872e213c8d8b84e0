/*
 * Zips a temporary directory that holds one file and one subdirectory, then reads the zip back
 * into a map from entry name to bytes to check the names and contents.
 */
package nl.zenvaro.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;

public class ZipUtilTest {

    @Test
    public void zipsADirectoryAndReadsItBack() throws Exception {
        File lDir = Files.createTempDirectory("zip").toFile();
        new File(lDir, "sub").mkdir();
        Files.write(new File(lDir, "a.txt").toPath(), "a".getBytes("US-ASCII"));
        Files.write(new File(lDir, "sub/b.txt").toPath(), "bb".getBytes("US-ASCII"));
        File lZip = File.createTempFile("out", ".zip");
        lZip.deleteOnExit();
        ZipUtil.zipDirectoryRecusively(lDir, lZip);
        Map<String, byte[]> lEntries = ZipUtil.readZipFile(lZip);
        // Entry names are relative to the zipped directory and use / for the subdirectory; the
        // TreeSets make the comparison ignore order.
        assertEquals(new TreeSet<String>(java.util.Arrays.asList("a.txt", "sub/b.txt")), new TreeSet<String>(lEntries.keySet()));
        // assertArrayEquals compares byte contents, since arrays have no value equals.
        assertArrayEquals("bb".getBytes("US-ASCII"), lEntries.get("sub/b.txt"));
    }
}
