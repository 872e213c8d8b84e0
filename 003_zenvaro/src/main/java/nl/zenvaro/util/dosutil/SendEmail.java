/*
 * Sends one email whose body is the content of a file, over SMTP, with host, sender, recipients,
 * subject and file path taken from exactly five command-line arguments. Any other count prints
 * usage and returns. It puts the SMTP host and a debug switch into the JVM's system properties and
 * builds a JavaMail session from them. When log4j debug is on, JavaMail's debug output is captured
 * in a string stream and logged after sending or on failure. A MessagingException is logged with
 * its stack trace and rethrown unchecked.
 */
package nl.zenvaro.util.dosutil;

import java.io.BufferedReader;
import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import nl.zenvaro.util.ExceptionUtil;
import nl.zenvaro.util.IOUtil;
import nl.zenvaro.util.StringPrintStream;

import org.apache.log4j.Logger;

public class SendEmail {

    public static final String SOURCECODE_VERSION = "$Revision: 1.2 $";

    /** Logger */
    static Logger cLog4J = Logger.getLogger(SendEmail.class.getName());

    /**
     * Mails the contents of a file.
     * @param args SMTPHOST FROM TO TITLE FILE
     */
    @SuppressWarnings("null")
    public static void main(final String[] args) {

        // A wrong argument count only prints usage; the process still ends normally.
        if (args.length != 5) {
            System.err.println("Usage: SMTPHOST FROM TO TITLE FILE");

        } else {
            final String lSmtpHost = args[0];
            final String lEmailFrom = args[1];
            final String lEmailTo = args[2];
            final String lTitle = args[3];
            final String lFileName = args[4];

            final BufferedReader lSummaryReader = null;

            StringPrintStream lStringPrintStream = null;
            try {
                // Open mail session
                final Properties props = java.lang.System.getProperties();
                // System.getProperties returns the live JVM properties, so these keys are set for
                // the whole process, not for a copy.
                props.put("mail.debug", cLog4J.isDebugEnabled() ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
                props.put("mail.smtp.host", lSmtpHost); //$NON-NLS-1$

                // The null authenticator means no SMTP login is set up; the server must accept
                // mail without one.
                final Session session = Session.getInstance(props, null);
                if (cLog4J.isDebugEnabled()) {
                    // Capture JavaMail debug messages
                    // The stream only exists when debug logging is on, and the later reads of it
                    // sit behind the same check.
                    lStringPrintStream =
                        new StringPrintStream();
                    session.setDebugOut(lStringPrintStream);
                    session.setDebug(true);
                }

                // The file is not checked for existence here; it is only read when the message is
                // sent.
                final File lFile = new File(lFileName);

                // Something to send?
                if (cLog4J.isDebugEnabled()) {
                    cLog4J.debug("emailing " + lFile.getName() + " to " + lEmailTo); //$NON-NLS-1$ //$NON-NLS-2$
                }

                if (lEmailTo != null) {

                    final MimeMessage msg = new MimeMessage(session);
                    msg.setFrom(new InternetAddress(lEmailFrom));
                    // Non-strict parsing accepts a comma-separated list, so the TO argument may
                    // name several recipients.
                    msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(lEmailTo, false));
                    msg.setSubject(lTitle);
                    msg.setSentDate(new Date());

                    // FileDataSource takes the content type from the file name, so the body's MIME
                    // type depends on the file's extension.
                    final DataHandler dh = new DataHandler(new FileDataSource(lFile));

                    // Use the file as message content
                    msg.setDataHandler(dh);

                    if (cLog4J.isDebugEnabled()) {
                        cLog4J.debug("sending mail..."); //$NON-NLS-1$
                    }
                    System.out.print("Sending mail to " + lEmailTo + "...");
                    // Transport.send saves the message, connects to the configured host, sends to
                    // all recipients and closes the connection; on any failure it throws
                    // MessagingException.
                    Transport.send(msg);

                    if (cLog4J.isDebugEnabled()) {
                        cLog4J.debug(lStringPrintStream.getString());
                    }
                    if (cLog4J.isDebugEnabled()) {
                        cLog4J.debug("mail send."); //$NON-NLS-1$
                    }
                    System.out.print("Done.");
                }

            } catch (final MessagingException e) {
                if (cLog4J.isDebugEnabled()) {
                    cLog4J.debug(lStringPrintStream.getString());
                }

                cLog4J.error(ExceptionUtil.getStacktrace(e));

                // Wrapping in RuntimeException lets the failure leave main as an uncaught
                // exception.
                throw new RuntimeException(e);

            } finally {
                IOUtil.close(lSummaryReader);
            }

        }
    }

}
