/*
 * Checks three helpers using temporary files. ResourceLoader looks a name up in the given
 * directories or, with no directories, on the classpath. VfsUtils copies a Commons VFS file to a
 * local file and reports its size to a ProgressListener. Dom4jUtil parses and pretty-prints XML.
 */
package nl.zenvaro.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.vfs.VFS;
import org.junit.Test;

/** ResourceLoader, the VFS copy and the dom4j helpers. */
public class ResourceTest
{
  @Test
  public void resourceLoaderOrder() throws Exception
  {
    File lDir = Files.createTempDirectory("res").toFile();
    Files.write(new File(lDir, "only-here.txt").toPath(), "x".getBytes());
    // A file that is found comes back as its file URL.
    assertEquals(new File(lDir, "only-here.txt").toURI().toURL().toString(),
        ResourceLoader.getResource("only-here.txt", Arrays.asList(lDir)).toString());
    assertNotNull(ResourceLoader.getResource("nl/zenvaro/util/release.properties"));
    // A name that is found nowhere gives null, not an exception.
    assertNull(ResourceLoader.getResource("nowhere.txt", Arrays.asList(lDir)));
  }

  @Test
  public void vfsCopy() throws Exception
  {
    File lDir = Files.createTempDirectory("vfs").toFile();
    File lFrom = new File(lDir, "from.txt");
    Files.write(lFrom.toPath(), "hello".getBytes());
    File lTo = new File(lDir, "to.txt");
    // copy returns the number of bytes copied, which is five for hello.
    assertEquals(5, VfsUtils.copy(VFS.getManager().resolveFile(lFrom.getAbsolutePath()), lTo));
    assertEquals("hello", new String(Files.readAllBytes(lTo.toPath())));
    final long[] lMax = new long[1];
    VfsUtils.copy(VFS.getManager().resolveFile(lFrom.getAbsolutePath()), lTo, new ProgressListener()
    {
      // init receives the expected size as max, which must equal the file length.
      public void init(long min, long max) { lMax[0] = max; }
      public void progress(long current, String info) { }
    });
    assertEquals(5, lMax[0]);
  }

  @Test
  public void dom4jRoundTrip()
  {
    String lXml = Dom4jUtil.toString(Dom4jUtil.parse("<a><b>x</b></a>"));
    // The output is indented by two spaces and uses LF line ends.
    assertTrue(lXml, lXml.contains("<a>\n  <b>x</b>\n</a>"));
  }
}
