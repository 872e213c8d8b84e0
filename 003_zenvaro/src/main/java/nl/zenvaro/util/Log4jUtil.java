package nl.zenvaro.util;

import org.apache.log4j.Logger;

/**
 * Log4jUtil presents utility methods for classes that log through log4j; the log4j twin of Slf4jUtil.
 */
public class Log4jUtil {

    /**
     * Creates a logger named after the calling class.
     */
    public static Logger createLogger() {
        // Frame 0 is this method, frame 1 its caller; the class name never holds .<init> or .<clinit>.
        return Logger.getLogger(new Throwable().getStackTrace()[1].getClassName());
    }
}
