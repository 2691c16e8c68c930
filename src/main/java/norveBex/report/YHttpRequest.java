/*
 * Holds the header lines of one request in arrival order. The first line is read as the request
 * line, both for the method check and for the URI, which is parsed on first use and cached.
 */
package norveBex.report;

import java.io.PrintStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Vector;

/**
 * An HTTP-Request with a vector of request items.
 * 
 */
public class YHttpRequest {
    
    private Vector<String> requestLines;
    private URI uri;

    public YHttpRequest() {

        requestLines = new Vector<String>(20);
        uri = null;
    }

    public int size() {
        return requestLines.size();
    }

    void append(StringBuffer line) {
        
        // Copied because readRequest reuses the buffer through setLength(0).
        requestLines.add(new String(line));
    }

    void printAsHTML(PrintStream out) {

        for (String requestLine : requestLines) {
            out.print(YHttpRequestHandler.escapeHTML(requestLine));
            out.print("<BR>\n");
        }
    }

    /**
     * Is the first request line a GET request?
     */
    public boolean isGetRequest() {

        if (requestLines.size() < 1) {
            return false;
        }    
        // A plain, case-sensitive prefix test on the request line.
        return requestLines.get(0).startsWith("GET");
    }

    public URI getURI() {

        if (requestLines.size() < 1) {
            return null;
        }

        if (uri == null) {

            // Example: "GET /REPORT/3?a=1 HTTP/1.0" gives "/REPORT/3?a=1" as item 1.
            String[] requestItems = requestLines.get(0).split(" ");
            if (requestItems.length < 2) {
                return null;
            }

            try {
                uri = new URI(requestItems[1]);
            } catch (URISyntaxException ex) {
                // A target that does not parse leaves uri null, so parsing is tried again on every
                // later call.
                uri = null;
            }
        }
        return uri;
    }
}
