/*
 * Two stream helpers: close, which never throws, and copy, which moves bytes through an 8 KB
 * buffer until end of stream. copy can report to an optional ProgressListener in the order begin,
 * progress after every chunk, then done.
 */
package nl.zenvaro.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public class IOUtil {

    /** Closes the stream, reader, writer or socket; null is allowed and an IOException is swallowed */
    public static void close(Closeable pCloseable) {
        // A null argument does nothing.
        if (pCloseable == null) return;
        try {
            pCloseable.close();
        }
        catch (IOException e) {
            // nothing to do: the resource is given up anyway
        }
    }

    /** Copies all bytes; neither stream is closed. Returns the number of bytes copied */
    public static long copy(InputStream pIn, OutputStream pOut) throws IOException {
        // Copies with no listener.
        return copy(pIn, pOut, null);
    }

    /** Copies all bytes, telling the listener (if any) how far it is; a true cancel() stops the copy */
    public static long copy(InputStream pIn, OutputStream pOut, ProgressListener pProgressListener) throws IOException {
        // begin comes before the first read; done is reached only when the loop ends normally or
        // by cancel, not when read or write throws.
        if (pProgressListener != null) pProgressListener.begin();
        byte[] lBuffer = new byte[8192];
        long lCount = 0;
        int lRead;
        // read returns -1 only at end of stream.
        while ((lRead = pIn.read(lBuffer)) != -1) {
            pOut.write(lBuffer, 0, lRead);
            lCount += lRead;
            if (pProgressListener != null) {
                // The listener gets the running total, so after chunks of 8192 and 100 bytes it
                // sees 8192 and then 8292.
                pProgressListener.progress(lCount, null);
                // cancel is asked after a chunk is written, so that chunk is already counted in
                // the result.
                if (pProgressListener.cancel()) break;
            }
        }
        if (pProgressListener != null) pProgressListener.done();
        return lCount;
    }
}
