/*
 * Converts text from one character encoding to another, reading a file or standard input and
 * writing a file or standard output. main reads -from, -to, -in and -out pairs, and on an empty,
 * unknown or value-less option it calls the usage routine, which ends the process. It then hands
 * the values to convertEncodingConvert. That method fills in missing encodings from the platform
 * default and copies characters through a 4096-char buffer. It prints a dot to standard error at
 * most about once a second, and flushes or closes the output at the end.
 */
package nl.zenvaro.util.dosutil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.apache.log4j.Logger;

public class ConvertEncoding {

    public static final String SOURCECODE_VERSION =
        "$Revision: 1.2 $";

    /** Logger */
    static Logger cLog4J = Logger.getLogger(ConvertEncoding.class.getName());

    public static void main(String[] args) {

        // Check arguments
        String from = null;
        String to = null;
        String infile = null;
        String outfile = null;
        // Each option takes its value with ++i, so the loop moves in pairs and i only lands on
        // option names; for "-from X -in", i reaches 2, the last index, and usage is called before
        // args[++i] could run past the end.
        for (int i = 0; i < args.length; i++) {

            // Option without a value?
            if (i == args.length - 1) {
                convertEncodingUsage();
            }

            // Options
            if (args[i].equals("-from"))
                from = args[++i];
            else if (args[i].equals("-to"))
                to = args[++i];
            else if (args[i].equals("-in"))
                infile = args[++i];
            else if (args[i].equals("-out"))
                outfile = args[++i];
            else
                convertEncodingUsage();
        }
        // An empty argument list is rejected, even though every option has a default.
        if (args.length == 0)
            convertEncodingUsage();

        // Convert
        try {
            // A bad encoding name or a missing input file is only printed here, and main returns
            // normally.
            convertEncodingConvert(infile, outfile, from, to);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void convertEncodingUsage() {
        System.err.println("Usage: java " + ConvertEncoding.class.getName() + " <options>\n" +
        "Options:\n\t" + "-from <encoding>\n\t" + "-to <encoding>\n\t" + "-in < file>\n\t" +
        "-out < file>");
        // Exit status 1 stops the JVM, so no caller of this method continues after it.
        System.exit(1);
    }

    public static void convertEncodingConvert(String infile, String outfile, String from, String to)
        throws IOException, UnsupportedEncodingException {

        // The input stream
        InputStream in;
        if (infile != null) {
            in = new FileInputStream(infile);
        } else {
            in = System.in;
        }

        // The output stream
        OutputStream out;
        if (outfile != null) {
            out = new FileOutputStream(outfile);
        } else {
            out = System.out;
        }

        // With neither -from nor -to, both sides use file.encoding and the characters are copied
        // without change of encoding.
        if (from == null) {
            from = System.getProperty("file.encoding");
        }
        if (to == null) {
            to = System.getProperty("file.encoding");
        }
        // The progress text goes to standard error, so that it stays out of converted data written
        // to standard out.
        System.err.println("Converting " + infile + " (" + from + ")");
        Reader r = new BufferedReader(new InputStreamReader(in, from));
        System.err.println("To " + outfile + " (" + to + ")");
        Writer w = new BufferedWriter(new OutputStreamWriter(out, to));

        // Read / write characters
        long t = System.currentTimeMillis();
        char[] buffer = new char[4096];
        int len;
        // read returns the number of characters filled or -1 at end of input, and only that count
        // is written, because the last chunk is usually shorter than 4096.
        while ((len = r.read(buffer)) != -1) {
            w.write(buffer, 0, len);

            // The timer is reset after each dot, so a 3.5 second copy prints about three dots.
            if (System.currentTimeMillis() - t > 1000) {
                System.err.print(".");
                t = System.currentTimeMillis();
            }
        }
        // Closing the reader also closes the stream beneath it, standard input included when no
        // -in was given.
        r.close();
        // Closing the writer flushes its buffer; without this the last characters would never be
        // written. Standard out is only flushed, it stays open.
        if (out == System.out) w.flush(); else w.close();
        System.err.println("");
        System.err.println("done.");
    }

}
