/*
 * Starts EchoServer on a port found free by opening and closing a ServerSocket on port 0, then
 * talks to it over loopback sockets. The first test expects every line echoed up to and including
 * the "+++" line, after which the server ends the connection. The second checks that stopServer
 * ends a server waiting in accept, both on its own iServer thread and when startServer(false) runs
 * the loop in the calling thread. It also checks that a stop writes nothing at ERROR level to
 * EchoServer's log4j logger.
 */
package nl.zenvaro.util.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;

import org.junit.Test;

public class EchoServerTest {

    /**
     * Retries because the server thread may not be listening yet: the loop tries up to 52 times,
     * 100 ms apart, and on the 52nd failure (i = 51) rethrows the ConnectException.
     */
    private static Socket connect(int pPort) throws Exception {
        for (int i = 0;; i++) {
            try {
                return new Socket("127.0.0.1", pPort);
            } catch (java.net.ConnectException e) {
                if (i > 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void echoesLinesUntilTheQuitLine() throws Exception {
        ServerSocket lFree = new ServerSocket(0);
        int lPort = lFree.getLocalPort();
        lFree.close();
        EchoServer lServer = new EchoServer(lPort);
        lServer.startServer();
        try (Socket lSocket = connect(lPort)) {
            lSocket.getOutputStream().write("hello\nworld\n+++\nafter\n".getBytes("US-ASCII"));
            BufferedReader lReader = new BufferedReader(new InputStreamReader(lSocket.getInputStream()));
            assertEquals("hello", lReader.readLine());
            assertEquals("world", lReader.readLine());
            assertEquals("+++", lReader.readLine());
            // Null means end of stream, so the "after" line sent behind "+++" is never echoed.
            assertNull(lReader.readLine());
        }
        lServer.stopServer();
    }

    @Test
    public void stopEndsTheServerWithoutAnotherClient() throws Exception {
        ServerSocket lFree = new ServerSocket(0);
        final int lPort = lFree.getLocalPort();
        lFree.close();
        EchoServer lServer = new EchoServer(lPort);
        StringWriter lErrors = new StringWriter();
        // Captures only ERROR and above from EchoServer's logger, so any error logged while
        // stopping shows up in lErrors.
        WriterAppender lAppender = new WriterAppender(new SimpleLayout(), lErrors);
        lAppender.setThreshold(Level.ERROR);
        Logger.getLogger(EchoServer.class.getName()).addAppender(lAppender);
        lServer.startServer();
        // One client is served and closed first, so the stop has to reach a server that has gone
        // back to waiting rather than one that has never taken a connection.
        connect(lPort).close();
        Thread.sleep(200); // back in accept()
        lServer.stopServer();
        lServer.iServer.join(5000);
        assertFalse(lServer.iServer.isAlive());
        // a stop is no error
        Logger.getLogger(EchoServer.class.getName()).removeAppender(lAppender);
        assertEquals("", lErrors.toString());
        final EchoServer lInCaller = new EchoServer(lPort);
        // startServer(false) runs the accept loop inside lCaller itself, so lCaller ends only if
        // stopServer ends that loop.
        Thread lCaller = new Thread(() -> lInCaller.startServer(false));
        lCaller.start();
        connect(lPort).close();
        lInCaller.stopServer();
        lCaller.join(5000);
        assertFalse(lCaller.isAlive());
    }
}
