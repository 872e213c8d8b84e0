package nl.zenvaro.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Utility class for getting a String from a PrintStream.
 */

public class StringPrintStream extends PrintStream
{
    public StringPrintStream()
    {
        // All printed output accumulates in memory until the stream is discarded.
        super( new ByteArrayOutputStream() );
    }

    public String getString()
    {
        // out is the ByteArrayOutputStream from the constructor; toString decodes with the
        // platform default charset.
        return this.out.toString();
    }
}
