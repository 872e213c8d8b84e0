/*
 * Starts a GreenMail SMTP server on a free port before each test and stops it afterwards. Mail
 * goes out through three senders: the SendEmail command line, the log4j SMTPAppender with an HTML
 * layout, and a raw SMTP dialogue in MailUtils. receivedMessage waits for the first delivered
 * message and returns it, so each test checks the subject, recipient and body of what actually
 * arrived. A last test decodes a Q-encoded header word.
 */
package nl.zenvaro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;

import nl.zenvaro.util.dosutil.SendEmail;
import nl.zenvaro.util.log4j.HTMLLayout;
import nl.zenvaro.util.log4j.SMTPAppender;
import nl.zenvaro.util.net.MailUtils;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

/** The mail senders against a GreenMail SMTP server on loopback */
public class MailTest {
    private GreenMail iGreenMail;
    private int iPort;

    @Before
    public void startServer() {
        // dynamicPort avoids a clash on a fixed port, so the real port is read back after start.
        iGreenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        iGreenMail.start();
        iPort = iGreenMail.getSmtp().getPort();
    }

    @After
    public void stopServer() {
        iGreenMail.stop();
    }

    private MimeMessage receivedMessage() {
        // Waits up to five seconds for one message, and the assertion fails the test when none
        // arrives.
        assertTrue(iGreenMail.waitForIncomingEmail(5000, 1));
        return iGreenMail.getReceivedMessages()[0];
    }

    @Test
    public void sendEmailMailsTheFile() throws Exception {
        File lFile = File.createTempFile("mail", ".txt");
        lFile.deleteOnExit();
        Files.write(lFile.toPath(), "Hello there\r\n".getBytes("US-ASCII"));
        // The arguments give no port, so it goes in the mail.smtp.port system property.
        System.setProperty("mail.smtp.port", String.valueOf(iPort));
        SendEmail.main(new String[] { "127.0.0.1", "a@x.nl", "b@y.nl", "Test title", lFile.getPath() });
        MimeMessage lMessage = receivedMessage();
        assertEquals("Test title", lMessage.getSubject());
        assertEquals("b@y.nl", lMessage.getAllRecipients()[0].toString());
        assertEquals("Hello there", GreenMailUtil.getBody(lMessage).trim());
    }

    @Test
    public void smtpAppenderMailsHtmlWhenTheBufferIsFull() throws Exception {
        SMTPAppender lAppender = new SMTPAppender();
        // With buffer size 2, the first error is held and no mail goes out until the second one,
        // as the next assertions check.
        lAppender.setBufferSize(2);
        lAppender.setSMTPHost("127.0.0.1");
        lAppender.setSMTPPort(iPort);
        lAppender.setFrom("log@x.nl");
        lAppender.setTo("admin@y.nl");
        lAppender.setSubject("errors");
        lAppender.setLayout(new HTMLLayout());
        // activateOptions comes after all the setters, since log4j appenders take their settings
        // into use there.
        lAppender.activateOptions();
        Logger lLogger = Logger.getLogger("MailTest.smtpAppender");
        lLogger.addAppender(lAppender);
        lLogger.error("first\nsecond line");
        assertEquals(0, iGreenMail.getReceivedMessages().length);
        lLogger.error("two");
        String lBody = GreenMailUtil.getBody(receivedMessage());
        // The HTML layout must turn the newline in the message into <br> and align table cells to
        // the top.
        assertTrue(lBody, lBody.contains("first<br>second line"));
        assertTrue(lBody, lBody.contains("valign=\"top\""));
    }

    @Test
    public void rawSmtpDelivers() throws Exception {
        // The body has lines starting with a dot, and one line that is a lone dot, which would end
        // the SMTP data unless escaped; they must arrive unchanged, with LF turned into CRLF.
        MailUtils.sendRawEmailViaSmtp("127.0.0.1", iPort, "x.nl", "<a@x.nl>", new String[] { "<b@y.nl>" }, "Subject: raw\n\nhello\n.dot\n.\nend");
        MimeMessage lMessage = receivedMessage();
        assertEquals("raw", lMessage.getSubject());
        assertEquals("hello\r\n.dot\r\n.\r\nend", GreenMailUtil.getBody(lMessage).trim());
    }

    @Test
    public void encodedWordUnderscoreIsASpace() {
        // In a Q-encoded word an underscore stands for a space, and =XX for one byte in the named
        // charset.
        assertEquals("Gr\u00fc\u00dfe aus K\u00f6ln", ApacheCommonCodecUtil.printedQuotableDecode("=?ISO-8859-1?Q?Gr=FC=DFe_aus_K=F6ln?="));
    }
}
