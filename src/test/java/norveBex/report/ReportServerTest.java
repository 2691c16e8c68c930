/*
 * Starts YHttpReportServer on a free port with the example schema and templates. Raw HTTP/1.0
 * requests over plain sockets check status lines, static files byte for byte, path rejection, the
 * parameter form of a report and the report it produces. The port and the session are static and
 * shared. The stop test starts a second server and then restores the port, so later tests still
 * reach the first one.
 */
package norveBex.report;

import norveBex.TestDatabase;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import static norveBex.TestDatabase.sql;
import static org.junit.jupiter.api.Assertions.*;

/** Der HTTP-Report-Server mit den Vorlagen und dem Schema des Beispiels. */
class ReportServerTest {

	static int port;
	static YHttpReportDBSession session;

	@BeforeAll
	static void startServer() throws Throwable {
		session = new YHttpReportDBSession(new TestDatabase(), TestDatabase.USER, TestDatabase.PASSWD);
		sql(session, Files.readString(Path.of("example/schema.sql")));
		startOnFreePort();
	}

	static YHttpReportServer startOnFreePort() throws Throwable {
		// Binding port 0 lets the system pick a port; the socket is closed at once so the server
		// can bind that number.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		YHttpReportServer server = new YHttpReportServer(port, "/www", session);
		// A daemon thread does not keep the JVM alive after the tests.
		server.setDaemon(true);
		server.start();
		return server;
	}

	static byte[] request(String line) throws Throwable {
		// The server thread may not be listening yet. Refused connections are retried every 100 ms
		// until the 52nd failure is rethrown.
		for (int i = 0; ; i++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				OutputStream out = socket.getOutputStream();
				// HTTP/1.0 with a Host header and an empty line; readAllBytes returns once the
				// server closes the connection.
				out.write((line + "\r\nHost: localhost\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				out.flush();
				InputStream in = socket.getInputStream();
				return in.readAllBytes();
			}
			catch (java.net.ConnectException e) {
				if (i > 50) throw e;
				Thread.sleep(100);
			}
		}
	}

	static String get(String path) throws Throwable {
		return new String(request("GET " + path + " HTTP/1.0"), StandardCharsets.UTF_8);
	}

	static String body(String response) {
		// Everything after the first blank line, that is, the response body.
		return response.substring(response.indexOf("\r\n\r\n") + 4);
	}

	@Test
	void staticFilesComeBackByteForByte() throws Throwable {
		String response = get("/");
		assertTrue(response.startsWith("HTTP/1.0 200 OK"));
		byte[] index = Files.readAllBytes(Path.of("example/www/index.html"));
		byte[] raw = request("GET /index.html HTTP/1.0");
		// ISO-8859-1 maps each byte to one char, so the index found is also the byte offset of the
		// body.
		String header = new String(raw, StandardCharsets.ISO_8859_1);
		int start = header.indexOf("\r\n\r\n") + 4;
		assertArrayEquals(index, java.util.Arrays.copyOfRange(raw, start, raw.length));
		assertTrue(body(response).contains("Kundenübersicht"));
		assertTrue(get("/fehlt.html").startsWith("HTTP/1.0 404"));
		// A path with a ".." segment must be refused with 400.
		assertTrue(get("/www/../index.html").startsWith("HTTP/1.0 400"));
		assertTrue(new String(request("POST / HTTP/1.0"), StandardCharsets.UTF_8).startsWith("HTTP/1.0 501"));
		assertTrue(get("/REPORT/9999").startsWith("HTTP/1.0 404"));
	}

	@Test
	void stoppEndsTheWaitingServerAndFreesThePort() throws Throwable {
		// startOnFreePort overwrites the shared port, so it is saved here and restored in finally.
		int running = port;
		try {
			YHttpReportServer server = startOnFreePort();
			assertTrue(get("/").startsWith("HTTP/1.0 200 OK"));
			server.stopp();
			server.join(5000);
			assertFalse(server.isAlive());
			// Binding the same port again throws unless the stopped server has released it.
			new ServerSocket(port).close();
		}
		finally {
			port = running;
		}
	}

	@Test
	void reportAsksForParametersThenShowsRows() throws Throwable {
		String form = get("/kunden.yhtr");
		assertTrue(form.startsWith("HTTP/1.0 200 OK"));
		assertTrue(form.contains("<B>ab Kundennummer:</B>"));
		assertTrue(form.contains("name=ort"));
		// The form's action URL is cut from "/REPORT/" up to the closing quote and bracket.
		String action = form.substring(form.indexOf("/REPORT/"), form.indexOf("\">", form.indexOf("/REPORT/")));

		// ort=Essen is expected to keep only matching customers; an empty ort keeps all of them in
		// id order.
		String report = body(get(action + "?minid=1&ort=Essen"));
		assertTrue(report.contains("Anna Alt"));
		assertTrue(report.contains("Schrauben"));
		assertTrue(report.contains("D&uuml;bel"));
		assertFalse(report.contains("Bernd Bunt"));

		report = body(get(action + "?minid=1&ort="));
		assertTrue(report.contains("Bernd Bunt"));
		assertTrue(report.indexOf("Anna Alt") < report.indexOf("Bernd Bunt"));
		assertTrue(report.indexOf("Bernd Bunt") < report.indexOf("Clara Clever"));

		// An empty or missing minid brings the form back, and a non-numeric minid yields an error
		// text.
		assertTrue(body(get(action + "?minid=&ort=Essen")).contains("<FORM"));
		assertTrue(body(get(action + "?ort=Essen")).contains("<FORM"));
		String error = get(action + "?minid=eins");
		assertTrue(error.contains("keine ganze Zahl"));
	}
}
