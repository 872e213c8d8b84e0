package nl.zenvaro.util.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class EchoServerTest {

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
        lServer.startServer();
        connect(lPort).close();
        lServer.stopServer();
        lServer.iServer.join(5000);
        assertFalse(lServer.iServer.isAlive());
        final EchoServer lInCaller = new EchoServer(lPort);
        Thread lCaller = new Thread(() -> lInCaller.startServer(false));
        lCaller.start();
        connect(lPort).close();
        lInCaller.stopServer();
        lCaller.join(5000);
        assertFalse(lCaller.isAlive());
    }
}
