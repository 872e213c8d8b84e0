/*
 * Checks that ConvertEncoding.convertEncodingConvert re-encodes a UTF-8 file as ISO-8859-1, once
 * into a named output file and once, with a null output path, to standard out. For the second run
 * System.out and System.err are swapped for in-memory streams and put back in a finally block, so
 * a failing call cannot leave later tests writing into them.
 */
package nl.zenvaro.util.dosutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class ConvertEncodingTest {
    /**
     * Expected bytes of the converted text, checked against both the output file and the captured
     * standard out.
     */
    private static final byte[] cLatin1 = { 0x63, 0x61, 0x66, (byte) 0xe9, 0x0a };

    @Test
    public void convertsToAFileAndToStandardOut() throws Exception {
        File lIn = File.createTempFile("input", ".txt");
        File lOut = File.createTempFile("output", ".txt");
        lIn.deleteOnExit();
        lOut.deleteOnExit();
        Files.write(lIn.toPath(), "café\n".getBytes("UTF-8"));
        ConvertEncoding.convertEncodingConvert(lIn.getPath(), lOut.getPath(), "UTF-8", "ISO-8859-1");
        assertArrayEquals(cLatin1, Files.readAllBytes(lOut.toPath()));

        PrintStream lOldOut = System.out, lOldErr = System.err;
        ByteArrayOutputStream lStdout = new ByteArrayOutputStream(), lStderr = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(lStdout, true));
            System.setErr(new PrintStream(lStderr, true));
            ConvertEncoding.convertEncodingConvert(lIn.getPath(), null, "UTF-8", "ISO-8859-1");
            // The "x" must follow the converted bytes in the capture, which only holds if the
            // conversion left System.out open and usable.
            System.out.print("x");
        } finally {
            System.setOut(lOldOut);
            System.setErr(lOldErr);
        }
        assertArrayEquals((new String(cLatin1, "ISO-8859-1") + "x").getBytes("ISO-8859-1"), lStdout.toByteArray());
        // The completion message goes to standard error, so the standard out capture can be
        // compared byte for byte.
        assertTrue(lStderr.toString().contains("done."));
    }
}
