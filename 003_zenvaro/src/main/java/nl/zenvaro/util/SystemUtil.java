/*
 * Checks whether the os.name system property starts with Windows; a missing property counts as not
 * Windows.
 */
package nl.zenvaro.util;

/**
 * Facts about the system the program runs on.
 */
public class SystemUtil {

    /** True when the operating system is a Windows */
    public static boolean isWindows() {
        return System.getProperty("os.name", "").startsWith("Windows");
    }
}
