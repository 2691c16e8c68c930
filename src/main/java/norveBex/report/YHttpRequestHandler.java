/*
 * Answers GET requests for the report server. "/" maps to index.html under docRoot, and
 * "/REPORT/n" runs stored report session n with the query string. Other paths are loaded from the
 * classpath under docRoot; .yhtr templates start a new report session, and other documents are
 * copied after a 200 header. A report session parses its template once without output to collect
 * definitions. Its execute method then either sends a parameter form that submits to /REPORT/id or
 * binds the master query's parameters and runs the template again into the response. Sessions are
 * kept in a map keyed by increasing ids.
 */
package norveBex.report;

import norveBex.base.YException;
import norveBex.database.YColSpec;
import norveBex.database.YQueryList;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.util.HashMap;

public class YHttpRequestHandler {

    /**
     * askParameter always returns true, because execute fills the parameters from the query string
     * before the run.
     */
    private class YHttpReportGenerator extends YHTMLReportGenerator {

        public YHttpReportGenerator(YHttpReportDBSession session) {

            super(session);
        }

        @Override
        protected boolean askParameter(YColSpec[] paramArray) throws YException {
            return true;
        }
    }

    private class YHttpReportSession {

        private int id;
        public YHTMLParser htmlParser;
        public YHttpReportGenerator httpReporter;

        public YHttpReportSession(int id, YHTMLParser htmlParser, YHttpReportGenerator httpReporter)
            throws YException {

            this.id = id;
            this.htmlParser = htmlParser;
            this.httpReporter = httpReporter;
            // The first run has no output, so the generator only registers YPSQL definitions.
            // execute depends on this, because getMasterQuery needs them.
            htmlParser.run(null, httpReporter);
        }

        public int getId() {
            return id;
        }

        /**
         * Sends one text input per parameter, named by the parameter's name, with the labels of
         * notNull parameters in bold. The form submits by GET to /REPORT/id, which returns to this
         * session.
         */
        private void sendParamForm(PrintStream out, YColSpec[] paramArray) {

            sendOkHeader(out);

            out.println("<HTML>");
            out.println("<HEAD>");
            out.println("<TITLE>Titel</TITLE>");
            out.println("</HEAD>");
            out.println("<BODY>");
            out.printf("<FORM action=\"/REPORT/%d\">\n", id);
            out.println("<TABLE>");
            for (int i = 0; i < paramArray.length; i++) {

                out.println("<TR>");

                if (paramArray[i].notNull) {
                    out.printf("<TD><B>%s:</B></TD>", paramArray[i].label);
                } else {
                    out.printf("<TD>%s:</TD>", paramArray[i].label);
                }
                out.printf("<TD><INPUT type=text name=%s size=20></TD>\n",
                    paramArray[i].getName());
                out.println("</TR>");
            }
            out.println("</TABLE>");
            out.println("<INPUT type=submit value=\"Los !\">");
            out.println("</FORM>");
            out.println("</BODY>");
            out.println("</HTML>");
        }

        // Prozent-kodierte Zeichen werden durch '?' ersetzt.
        private String convertGetParam(String param) {

            // Example: "a+b%20c" becomes "a b?c". '+' turns into a space, and '%' turns into '?'
            // while the two characters after it are skipped.
            int l = param.length();
            StringBuilder b = new StringBuilder(100); 
            char c;
            for (int i = 0; i < l; i++) {

                c = param.charAt(i);
                switch(c) {
                    case '+':

                        c = ' ';
                        break;

                    case '%':

                        c = '?';
                        i += 2;
                }
                b.append(c);
            }
            return b.toString();
        }

        /**
         * With no query string, the form is sent if the master query has parameters; otherwise the
         * report runs at once. With a query string, each parameter takes the first pair with a
         * matching name. A required parameter that is missing or empty sends the form again.
         * Otherwise the master parameters are rebound, a 200 header is sent, and the template runs
         * into out.
         */
        public void execute(PrintStream out, String requestQuery) {

            try {
                YQueryList masterQuery = httpReporter.getMasterQuery();
                YColSpec[] paramArray = masterQuery.getParamArray();

                if (requestQuery == null) {
                if (paramArray.length > 0) {

                        sendParamForm(out, paramArray);
                        return;
                    }
                } else {

                    String[] aQuery = requestQuery.split("&");
                    String[][] params = new String[aQuery.length][];

                    boolean parameterKomplett = true;
                    int i;
                    for (i = 0; i < aQuery.length; i++) {

                       // "a=" splits to ["a"] because split drops trailing empty strings, so
                       // length 1 means an empty value. "a=b=c" gives the value "b".
                       params[i] = aQuery[i].split("=");            
                    }

                    for (i = 0; i < paramArray.length; i++) {

                        // Reset so that a value from an earlier request does not stay when the
                        // name is absent now.
                        paramArray[i].paramValue = null;
                        for (int j = 0; j < aQuery.length; j++) {

                            if (paramArray[i].getName().equals(params[j][0])) {

                                if (params[j].length > 1) {

                                    paramArray[i].paramValue = convertGetParam(params[j][1]);
                                } else if (paramArray[i].notNull) {

                                    parameterKomplett = false;
                                }
                                break;
                            }
                        }
                        // A required parameter left out of the query is missing as well.
                        if (paramArray[i].notNull && paramArray[i].paramValue == null) {
                            parameterKomplett = false;
                        }
                    }

                    if (!parameterKomplett) {

                        sendParamForm(out, paramArray);
                        return;
                    }
                }

                // Cleared first so that parameters left out of this request lose their earlier
                // values.
                masterQuery.clearSelectParamValues();
                for (int i = 0; i < paramArray.length; i++) {

                    if (paramArray[i].paramValue != null) {
                        masterQuery.setSelectParamValue(paramArray[i].getName(), paramArray[i].paramValue);
                    }
                }

                sendOkHeader(out);
                // Only the master list is bound here; detail lists take their join values from
                // master rows inside getQueryList.
                htmlParser.run(out, httpReporter);

            } catch (YException e) {
                reportDBSession.showYException(out, e);
            }
        }
    }

    //--> Rahmenverwaltung ------------------------------------------------//
    String docRoot;
    YHttpReportDBSession reportDBSession;

    private HashMap<Integer, YHttpReportSession> httpReportSessions;
    /**
     * Static, so ids come from one counter shared by all handlers and start at 1.
     */
    static int nextHttpSessionId = 1;
    //-------------------------------------------------------------------<//

    public YHttpRequestHandler(String docRoot, YHttpReportDBSession reportSession) {

        this.docRoot = docRoot;
        this.reportDBSession = reportSession;

        httpReportSessions = new HashMap<Integer, YHttpReportSession>(20); 
    }

    // Maskiert HTML-Sonderzeichen für die Ausgabe von Anfragedaten.
    static String escapeHTML(String text) {

        StringBuilder b = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<':
                    b.append("&lt;");
                    break;
                case '>':
                    b.append("&gt;");
                    break;
                case '&':
                    b.append("&amp;");
                    break;
                case '"':
                    b.append("&quot;");
                    break;
                default:
                    b.append(c);
            }
        }
        return b.toString();
    }

    // Prüft, ob ein Pfad ein '..'-Segment enthält.
    private static boolean containsParentSegment(String path) {

        // Splits on both '/' and '\', so "/a/../b" and "/a\..\b" both contain a ".." segment.
        for (String segment : path.split("[/\\\\]")) {
            if (segment.equals("..")) {
                return true;
            }
        }
        return false;
    }

    public static void sendHeader(PrintStream out, int rc, String message) {

        // %3d pads the status code to a width of three.
        out.printf("HTTP/1.0 %3d %s\r\n", rc, message);
        out.print("Server: YHttpReportServer 0.1\r\n");
        // Every response is declared as text/html, copied documents included.
        out.print("Content-type: text/html\r\n\r\n");
    }

    public static void sendOkHeader(PrintStream out) {
        sendHeader(out, 200, "OK");
    }

    public static void sendNotImplemented(PrintStream out, YHttpRequest request) {

        sendHeader(out, 501, "Not Implemented");
        out.println("<HTML>");
        out.println("<HEAD>");
        out.println("<TITLE>Unimplemented Client Request</TITLE>");
        out.println("</HEAD>");
        out.println("<BODY>");
        out.println("Request Details:<BR/><BR/>");
        request.printAsHTML(out);
        out.println("</BODY>");
        out.println("</HTML>");
    }

    public static void sendNotFound(PrintStream out, String what,
        YHttpRequest request) {

        sendHeader(out, 404, "Not Found");
        out.println("<HTML>");
        out.println("<HEAD>");
        out.println("<TITLE>Not Found</TITLE>");
        out.println("</HEAD>");
        out.println("<BODY>");
        out.printf("Nicht gefunden: <B>%s</B><BR/>\n", escapeHTML(what));
        out.println("Request Details:<BR/><BR/>");
        request.printAsHTML(out);
        out.println("</BODY>");
        out.println("</HTML>");
    }

    public static void sendError(PrintStream out, int rc, String message,
        String explanation) {

        sendHeader(out, rc, message);
        out.println("<HTML>");
        out.println("<HEAD>");
        out.printf("<TITLE>%s</TITLE>\n", escapeHTML(message));
        out.println("</HEAD>");
        out.println("<BODY>");

        if (explanation != null) {
            out.println(escapeHTML(explanation));
        } else {
            out.println(escapeHTML(message));
        }
        out.println("</BODY>");
        out.println("</HTML>");
    }

    public void handleGetRequest(OutputStream socketOut, YHttpRequest request) {

        URI uri = request.getURI();
        PrintStream out = new PrintStream(socketOut);

        if (uri == null || uri.getPath() == null) {
            sendError(out, 400, "Bad Request", null);
            return;
        }

        String doc;
        // A path of length 1 is "/".
        if (uri.getPath().length() == 1) {
            doc = docRoot + "/index.html";
        } else if (uri.getPath().startsWith("REPORT/", 1)) { // bestehende Report-Session ausführen

            int sessionId;
            try {
                // substring(8) drops "/REPORT/", so "/REPORT/12" gives 12. "/REPORT/" leaves ""
                // and ends in a 400.
                sessionId = Integer.parseInt(uri.getPath().substring(8));
            } catch (NumberFormatException e) {
                sendError(out, 400, "Bad Request", uri.getPath());
                return;
            }

            YHttpReportSession httpReportSession;

            httpReportSession = httpReportSessions.get(sessionId);
            if (httpReportSession == null) {
                sendError(out, 404, "Not Found", "Report Session " + sessionId);
                return;
            }
            httpReportSession.execute(out, uri.getQuery());
            return;
        } else {
            if (containsParentSegment(uri.getPath())) {
                sendError(out, 400, "Bad Request", uri.getPath());
                return;
            }
            // Example: docRoot "/web" and path "/x.html" give "/web/x.html".
            doc = docRoot + uri.getPath();
        }

        // Dokument als Ressource über den Classpath laden
        InputStream yhtrin;
        try {
            // A name that starts with "/" is looked up from the classpath root; any other name is
            // looked up relative to this class's package.
            yhtrin = getClass().getResourceAsStream(doc);
            if (yhtrin == null) {
                throw new FileNotFoundException(doc);
            }
        } catch (FileNotFoundException ex) {
            sendNotFound(out, doc, request);
            return;
        }

        try {

            if (doc.endsWith(".yhtr")) {
                // Report-Template in neuer Report-Session ausführen

                try {

                    // Post-increment, so the first session gets id 1.
                    YHttpReportSession httpReportSession = new YHttpReportSession(
                        nextHttpSessionId++,
                        new YHTMLParser(yhtrin),
                        new YHttpReportGenerator(reportDBSession)
                    );
                    // Stored before execute, so the /REPORT/id action in the sent form finds this
                    // session on the next request.
                    httpReportSessions.put(httpReportSession.getId(), httpReportSession);
                    httpReportSession.execute(out, uri.getQuery());

                } catch (YException e) {
                   reportDBSession.showYException(out, e);
                }
            } else {
                // copy File
                sendOkHeader(out);
                try {
                    // Copied in blocks, byte for byte.
                    yhtrin.transferTo(out);
                } catch (IOException ex) {
                    out.println("<BR/>Finished due to IOException.<BR/>");
                }
            }
        } finally {
            try {
                // Closed on every path after opening, including report runs and failed copies.
                yhtrin.close();
            } catch (IOException e) {
                // Fehler beim Schließen ignorieren
            }
        }
    }
}
