/*
 * Sends one message over a plain socket in a fixed SMTP dialogue: greeting, HELO, MAIL FROM, one
 * RCPT TO per recipient, DATA, the message body, then QUIT. Every reply is read through readReply
 * and its code checked before the next command. The first mismatch throws an IOException naming
 * the command and the reply, and the finally block closes the socket. A separate helper wraps
 * base64 text at 76 characters per line, the MIME limit for encoded lines.
 */
package nl.zenvaro.util.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;

import nl.zenvaro.util.StringUtil;

import org.apache.log4j.Logger;

public class MailUtils {

    public final static String SOURCECODE_VERSION = "$Revision: 1.2 $";
    private static final long serialVersionUID = 1L;
    static Logger log4j = Logger.getLogger(MailUtils.class.getName());

    public static String wrapBase64ToMaxLineLength(final String base64) {
        return StringUtil.wrap(base64, 76);
    }

    /** Reads one SMTP reply, skipping the continuation lines of a multi-line one */
    private static String readReply(final BufferedReader pReader) throws IOException {
        String lLine = pReader.readLine();
        // For "250-SIZE" followed by "250 HELP", the first line has '-' at index 3 and is skipped,
        // so "250 HELP" is returned. A line of three characters or fewer, or end of stream (null),
        // ends the loop.
        while (lLine != null && lLine.length() > 3 && lLine.charAt(3) == '-') {
            lLine = pReader.readLine();
        }
        return lLine;
    }

    public static void sendRawEmailViaSmtp(final String mailhost, final int mailport, final String fromDomain, final String from, final String[] to, final String message) throws IOException {
        Socket lSocket = null;
        try {
            String lCommand = null;
            String lStatus = null;

            lSocket = new Socket(mailhost, mailport);
            // PrintStream does not throw on write errors, so a broken connection shows up only
            // when the next reply is read.
            PrintStream lPrintStream = new PrintStream(lSocket.getOutputStream());
            BufferedReader lBufferedReader = new BufferedReader(new InputStreamReader(lSocket.getInputStream()));

            // Read the first line from the server
            lCommand = "<socket open>";
            lStatus = readReply(lBufferedReader);
            if (log4j.isDebugEnabled()) {
                log4j.debug(lStatus);
            }
            // Of a multi-line reply ("250-" continuation lines) readReply gives the last line.
            if (!lStatus.startsWith("220 ")) {
                // lCommand is kept up to date before each step, so the message says which step
                // failed.
                throw new IOException("SMTP '" + lCommand + "' failed with message: " + lStatus);
            }

            // Introduce ourselves
            lCommand = "HELO " + fromDomain;
            if (log4j.isDebugEnabled()) {
                log4j.debug(lCommand);
            }
            lPrintStream.print(lCommand + "\r\n");
            lStatus = readReply(lBufferedReader);
            if (log4j.isDebugEnabled()) {
                log4j.debug(lStatus);
            }
            if (!lStatus.startsWith("250 ")) {
                throw new IOException("SMTP '" + lCommand + "' failed with message: " + lStatus);
            }

            // Give the sender's address
            lCommand = "MAIL FROM: " + from;
            if (log4j.isDebugEnabled()) {
                log4j.debug(lCommand);
            }
            lPrintStream.print(lCommand + "\r\n");
            lStatus = readReply(lBufferedReader);
            if (log4j.isDebugEnabled()) {
                log4j.debug(lStatus);
            }
            if (!lStatus.startsWith("250 ")) {
                throw new IOException("SMTP '" + lCommand + "' failed with message: " + lStatus);
            }

            // Give the receivers
            for (int i = 0; i < to.length; i++) {
                lCommand = "RCPT TO: " + to[i];
                if (log4j.isDebugEnabled()) {
                    log4j.debug(lCommand);
                }
                lPrintStream.print(lCommand + "\r\n");
                lStatus = readReply(lBufferedReader);
                if (log4j.isDebugEnabled()) {
                    log4j.debug(lStatus);
                }
                if (!lStatus.startsWith("250 ")) {
                    throw new IOException("SMTP '" + lCommand + "' failed with message: " + lStatus);
                }
            }

            // Send the message data........................
            lCommand = "DATA";
            if (log4j.isDebugEnabled()) {
                log4j.debug(lCommand);
            }
            lPrintStream.print(lCommand + "\r\n");
            lStatus = readReply(lBufferedReader);
            if (log4j.isDebugEnabled()) {
                log4j.debug(lStatus);
            }
            // 354 is the server's go-ahead for the message content.
            if (!lStatus.startsWith("354 ")) {
                throw new IOException("SMTP '" + lCommand + "' failed with message: " + lStatus);
            }
            lCommand = "<send data>";
            if (log4j.isDebugEnabled()) {
                log4j.debug("sending data, size = " + message.length());
            }
            // SMTP ends lines with CRLF, so the message's own line ends become CRLF too. A leading
            // "." of a line is doubled, so only the lone "." that follows ends the data.
            lPrintStream.print(message.replace("\r\n", "\n").replaceAll("(?m)^\\.", "..").replace("\n", "\r\n") + "\r\n");
            // The appended CRLF makes sure this terminator starts its own line. A message that
            // already ends with a newline therefore gets one extra blank line, for example "a\n"
            // is sent as "a\r\n\r\n.\r\n".
            lPrintStream.print(".\r\n");
            lStatus = readReply(lBufferedReader);
            if (log4j.isDebugEnabled()) {
                log4j.debug(lStatus);
            }
            // A 250 reply after the terminator means the server has accepted the message.
            if (!lStatus.startsWith("250 ")) {
                throw new IOException("SMTP '" + lCommand + "' failed with message: " + lStatus);
            }

            // Send Quit message....................
            lCommand = "QUIT";
            if (log4j.isDebugEnabled()) {
                log4j.debug(lCommand);
            }
            lPrintStream.print(lCommand + "\r\n");
            lStatus = readReply(lBufferedReader);
            if (log4j.isDebugEnabled()) {
                log4j.debug(lStatus);
            }
            // The message has already been accepted at this point, but a reply other than 221
            // still throws.
            if (!lStatus.startsWith("221 ")) {
                throw new IOException("SMTP '" + lCommand + "' failed with message: " + lStatus);
            }

        } finally {
            // This runs on every exit, including a thrown IOException. lSocket is null only if the
            // Socket constructor failed.
            if (lSocket != null) {
                lSocket.close();
            }
        }
    }
}
