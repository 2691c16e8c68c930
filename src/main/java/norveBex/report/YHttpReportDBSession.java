package norveBex.report;

import norveBex.base.YException;
import norveBex.database.YDatabase;
import norveBex.database.YSession;

import java.io.PrintStream;

/**
 * Die Datenbank-Session des YHttpReportServer.
 * 
 * Fehler werden dem Browser als Antwort mit Status 500 gemeldet.
 */
public class YHttpReportDBSession extends YSession {

    public YHttpReportDBSession(YDatabase database) throws YException {
        super(database);
    }

    public YHttpReportDBSession(YDatabase database, String user, String passwd) throws YException {
        super(database, user, passwd);
    }

    /**
     * Ist source der PrintStream einer Antwort, wird der Fehler als vollständige
     * Antwort gesendet, sonst nach System.err ausgegeben.
     */
    @Override
    public void showYException(Object source, YException exception) {

        if (source instanceof PrintStream) {
            YHttpRequestHandler.sendError((PrintStream) source, 500, "Internal Server Error",
                exception.getMessage());
        } else {
            System.err.println(exception);
        }
    }
}
