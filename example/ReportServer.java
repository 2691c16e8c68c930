/*
 * Starts the report HTTP server. main wraps the PostgreSQL URL in a database with German locale
 * and opens a session logged in with the given user and password. It then serves the templates
 * under /www on the given port.
 */
import norveBex.base.YException;
import norveBex.database.YPGDatabase;
import norveBex.report.YHttpReportDBSession;
import norveBex.report.YHttpReportServer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

/**
 * Beispiel: startet den YHttpReportServer mit den Vorlagen aus www/ (über den Classpath).
 * Aufruf: ReportServer URL Benutzer Paßwort Port
 */
public class ReportServer {

	static class Database extends YPGDatabase {

		Database(String url) throws YException {
			super(url, Locale.GERMANY);
		}

		@Override
		public int nextId(String table) throws YException {
			// The next id comes from the sequence named after the table plus "_id_seq", e.g. table
			// "kunde" reads kunde_id_seq. An SQL error is rethrown as YException with only its
			// message.
			try (PreparedStatement stmt = getConnection().prepareStatement("SELECT nextval(?)")) {
				stmt.setString(1, table + "_id_seq");
				ResultSet result = stmt.executeQuery();
				result.next();
				return result.getInt(1);
			}
			catch (SQLException e) {
				throw new YException(e.getMessage());
			}
		}
	}

	public static void main(String[] args) throws Throwable {
		// Arguments in order: URL, user, password, port. A non-numeric port throws
		// NumberFormatException.
		YHttpReportDBSession session = new YHttpReportDBSession(new Database(args[0]), args[1], args[2]);
		new YHttpReportServer(Integer.parseInt(args[3]), "/www", session).start();
	}
}
