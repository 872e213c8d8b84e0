package nl.zenvaro.util.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import nl.zenvaro.util.ExceptionUtil;
import nl.zenvaro.util.IOUtil;
import nl.zenvaro.util.ThreadUtil;

import org.apache.log4j.Logger;

/**
 * This class implements a simple echo server.
 */
public class EchoServer {

    public static final String SOURCECODE_VERSION = "$Revision: 1.2 $";

    /** Logger for this class */
    private static Logger cLog4j = Logger.getLogger(EchoServer.class.getName());

    /** log4j */
    protected Logger log4j = cLog4j;

    /**
     * Constructor
     * @param port Port to listen on.
     */
    public EchoServer(
        int port)
    {
        // Save
        iPort = port;
    }

    // Internal state
    protected int iPort=0;
    Thread iServer = null;
    ServerSocket iServerSocket = null;

    /** Service loop */
    protected void service() {

        // Allocate
        ServerSocket lServerSocket = null;

        // Run service
        try {
            // Allocate a socket
            if (log4j.isDebugEnabled()) {
                log4j.debug("Opening server socket on " + iPort);
            }
            lServerSocket = iServerSocket = new ServerSocket(iPort);

            // The stop flag is checked between connections; stopServer closes the server socket,
            // which ends a blocking accept().
            while (!ThreadUtil.getStopFlag()) {
                // Wait for client to connect
                if (log4j.isDebugEnabled()) {
                    log4j.debug("Waiting for client");
                }
                final Socket lSocket = lServerSocket.accept();
                // Each client gets its own thread, so a slow client does not hold up accept().
                new Thread(
                        new Runnable() {
                @Override
                public void run() {
                    try {
                        handleConnection(lSocket);
                        // The socket is only closed here when handling succeeds; if handling
                        // throws, the exception is logged and this close is skipped.
                        IOUtil.close(lSocket);
                    } catch (Throwable t) {
                        log4j.error(ExceptionUtil.describe(t));
                    }
                }
                        }
                    ).start();
            }
        } catch (Throwable t) {
            // Inform the user, unless stopServer closed the socket, which ends accept() this way
            if (lServerSocket == null || !lServerSocket.isClosed()) {
                log4j.error(ExceptionUtil.describe(t));
            }

        } finally {

            // Cleanup
            try {
                // Close the server socket
                if (log4j.isDebugEnabled()) {
                    log4j.debug("Closing server");
                }
                if (lServerSocket != null) {
                    lServerSocket.close();
                }
            } catch (Throwable t) {
                // Inform the user
                log4j.error(ExceptionUtil.describe(t));
            }
        }
    }

    /**
     * Start the service on a separate thread.
     */
    public void startServer() {
        startServer(true);
    }

    /**
     * Start the service.
     * @param detach If true, the method returns after starting the service thread.
     *               Otherwise the service runs in the calling thread and the method
     *               returns when the service ends.
     */
    public void startServer(
        boolean detach) {

        if (log4j.isDebugEnabled()) {
            log4j.debug("Starting server (detached=" + detach + ")");
        }

        // iServer is only set in detached mode, so this check does not stop a second call after a
        // non-detached start.
        if (iServer != null) {
            throw new IllegalStateException("Service already running");
        }

        if (detach) {
            // Start server on separate thread
            iServer = new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (log4j.isDebugEnabled()) {
                                log4j.debug("Server started");
                            }
                            service();
                        }
                    }
                );
            iServer.start();

        } else {
            // Service in this thread
            service();
        }
    }

    /**
     * Stop the server.
     */
    public void stopServer() {
        if (log4j.isDebugEnabled()) {
            log4j.debug("Stopping server");
        }
        // In non-detached mode iServer is null, so the flag is set for a null thread; closing the
        // server socket ends the service loop in both modes.
        ThreadUtil.setStopFlag(iServer, true);
        IOUtil.close(iServerSocket);
    }

    /**
     * Handle incoming connection.
     */
    protected void handleConnection(
        Socket socket)
        throws IOException
    { 

        // Allocate
        PrintWriter out = null;
        BufferedReader in = null;

        try {

            // Open socket streams
            if (log4j.isDebugEnabled()) {
                log4j.debug("Opening client streams");
            }
            // Autoflush is on, so each println reaches the client at once.
            out = new PrintWriter(socket.getOutputStream(), true);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

            // Handle connection
            handleConnection(
                    socket,
                    in,
                    out
                );

        } finally {

            // Close streams
            if (log4j.isDebugEnabled()) {
                log4j.debug("Closing client streams");
            }
            IOUtil.close(in);
            IOUtil.close(out);
        }
    }

    /**
     * Handle incoming connection.
     */
    protected void handleConnection(
        Socket socket,
        BufferedReader reader,
        PrintWriter writer)
        throws IOException
    { 

        // Allocate
        String lLine;

        // Interact with client
        while ((lLine = reader.readLine()) != null) {
            if (log4j.isDebugEnabled()) {
                log4j.debug("Echoing input " + lLine);
            }
            // The line is echoed back before the quit check, so the client also gets "+++" back.
            writer.println(lLine);
            writer.flush();
            // Quit?
            if (lLine.equals("+++")) {
                break;
            }
        }

        // Done with this client
        if (log4j.isDebugEnabled()) {
            log4j.debug("Done handeling client connection");
        }
    }

    /**
     * @param args optional port to listen on
     */
    public static void main(String[] args) {

        // Check arguments
        int lPort = 12345;
        // Without an argument the server listens on port 12345, and a port that is not a number
        // ends in a NumberFormatException.
        if (args.length >= 1) {
            lPort = Integer.parseInt(args[0]);
        }

        // Start server, do not detach
        new EchoServer(lPort).startServer(false);
    }
}
