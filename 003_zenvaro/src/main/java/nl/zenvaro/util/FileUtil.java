/*
 * Reads a whole file into one string through Files.readAllBytes.
 */
package nl.zenvaro.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * File helpers.
 */
public class FileUtil {

    /** Reads the whole file into a string, in the platform's default charset */
    public static String readIntoString(File pFile) throws IOException {
        // The whole file is held in memory, and the default charset can differ between platforms,
        // so the same bytes may decode differently elsewhere.
        return new String(Files.readAllBytes(pFile.toPath()), Charset.defaultCharset());
    }
}
