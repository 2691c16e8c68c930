/*
 * Runs a small HTTP server on its own thread that answers one connection at a time. run binds a
 * ServerSocket to the port, accepts a connection and reads the header lines into a YHttpRequest.
 * GET requests go to the shared YHttpRequestHandler, and any other request gets a 501 page; then
 * both streams are closed. stopp clears running and closes the server socket, which ends a
 * blocking accept with an IOException that run reports only while running is still true. Each
 * request byte is echoed to System.out.
 */
package norveBex.report;

import norveBex.base.YProgramException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Ein Web Server, um Reports zu generieren.
 * 
 * @see YHTMLReportGenerator
 */
public class YHttpReportServer extends Thread {

    private YHttpReportDBSession httpReportDBSession;
    /**
     * Volatile so that a stopp called from another thread is seen by the accept loop.
     */
    private volatile boolean running;
    private ServerSocket serverSocket;
    private int port;
    /**
     * The streams of the current connection, shared by run and readRequest for one connection at a
     * time.
     */
    private InputStream socketIn;
    private OutputStream socketOut;
    private YHttpRequestHandler requestHandler;

    public YHttpReportServer(int port, String docroot, YHttpReportDBSession httpReportDBSession)
        throws YProgramException {

        super("YHttpReportServer");

        this.httpReportDBSession = httpReportDBSession;
    
        this.port = port;
        running = false;

        requestHandler = new YHttpRequestHandler(docroot, httpReportDBSession);
    }

    /**
     * Reads until an empty line or the end of the stream. CR is dropped and each LF ends a line,
     * so "GET / HTTP/1.0\r\n\r\n" yields one line. Bytes are cast to char one by one. The body is
     * not read. Returns null on an IOException.
     */
    protected YHttpRequest readRequest() {

        YHttpRequest httpRequest = new YHttpRequest();
        StringBuffer requestLine = new StringBuffer(100);
        int c;

        try {

            while ((c = socketIn.read()) != -1) {
        
                System.out.print((char)c);

                if (c == '\r') {
                    continue;
                }
            
                if (c == '\n') {
            
                    if (requestLine.length() <= 0) {
                        break;
                    }
            
                    httpRequest.append(requestLine);
                    requestLine.setLength(0);
                } else {
                    requestLine.append((char)c);
                }
            }
        } catch (IOException e) {
            System.err.println( e.getMessage() );
            return null;
        }

        return httpRequest;
    }

     @Override
     public void run() {

         try {
             // create a server socket
             serverSocket = new ServerSocket(port);
   
             System.out.println("YHttpServer gestartet.");
             running = true;

             while (running) {
                 // wait for a connection from a client
                 Socket socket = serverSocket.accept();

                 socketIn = socket.getInputStream();
                 YHttpRequest request = readRequest();
                 socketOut = socket.getOutputStream();

                 if (request != null) {

                     if (request.isGetRequest()) {
                         requestHandler.handleGetRequest(socketOut, request);
                     } else {
                         YHttpRequestHandler.sendNotImplemented(new PrintStream(socketOut), request);
                     } 
                 }

                 // Closing the socket's streams also closes the socket.
                 socketIn.close();
                 socketOut.close();
             }

         System.out.println("YHttpServer regulär beendet.");
         } catch (IOException e) {
             // After stopp() the closed socket ends a waiting accept(); that is no error.
             if (running) System.err.println( e );
         } finally {
             // Runs on every exit, so the server socket is closed even after an error.
             stopp();
         }
    }

    /**
     * Beendet den Server; ein wartendes accept() wird durch das Schließen des Sockets beendet.
     */
    public synchronized void stopp() {

        running = false;
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException e) {
            System.err.println( e );
        }
    }
}
