package nl.zenvaro.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Slf4jUtil present utility methods for classes that perform logging.
 *
 */
public class Slf4jUtil {
    private final static long serialVersionUID = 1L;

    /**
     * Versioning info, to be filled in with the revision information when the file is checked in.
     */
    public static final String SOURCECODE_VERSION = "$Revision: 1.1 $";

    /**
     * Calling createLogger from within this class names the logger after Slf4jUtil itself.
     */
    private static Logger log4j = createLogger();

    /**
     * Creates a logger named after the calling class, determined from the current stack trace.
     */
    public static Logger createLogger() {
        // A throwable is created only to read the current call stack; nothing is thrown.
        Throwable t = new Throwable();
        String lStackTrace = ExceptionUtil.getStacktrace(t);
        // Finds this class's frame, then the next "\tat " frame after it, which is the caller. The
        // class and method name is cut out up to the "(".
        int lIdxStart = lStackTrace.indexOf("at "+Slf4jUtil.class.getName());
        int lIdxAt = lStackTrace.indexOf("\tat ",lIdxStart);
        int lIdxEnd = lStackTrace.indexOf("(",lIdxAt);
        // The + 4 skips the tab, "a", "t" and space of "\tat ".
        String lClassName = lStackTrace.substring(lIdxAt+4,lIdxEnd);
        // Strips the method name (".<clinit>", ".<init>", ".run", ...), leaving only the class
        // name, as Log4jUtil does.
        lClassName = lClassName.substring(0,lClassName.lastIndexOf('.'));
        return LoggerFactory.getLogger(lClassName);
    }
}
