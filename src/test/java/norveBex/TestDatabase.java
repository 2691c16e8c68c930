package norveBex;

import norveBex.base.YException;
import norveBex.database.YPGDatabase;
import norveBex.database.YSession;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

/**
 * Die Testdatenbank: URL, Benutzer und Paßwort kommen aus den Systemeigenschaften
 * norvebex.url, norvebex.user und norvebex.password.
 */
public class TestDatabase extends YPGDatabase {

	public static final String URL = System.getProperty("norvebex.url", "jdbc:postgresql://localhost:5432/norvebex");
	public static final String USER = System.getProperty("norvebex.user", "norvebex");
	public static final String PASSWD = System.getProperty("norvebex.password", "norvebex");

	public TestDatabase() throws YException {
		super(URL, Locale.GERMANY);
	}

	@Override
	public int nextId(String table) throws YException {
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

	/** Eine angemeldete Session auf einer neuen Testdatenbank. */
	public static TestSession connect() throws YException {
		return new TestSession(new TestDatabase(), USER, PASSWD);
	}

	/** Führt Skript-SQL der Tests unmittelbar über JDBC aus. */
	public static void sql(YSession session, String... statements) throws Throwable {
		try (Statement stmt = session.getDatabase().getConnection().createStatement()) {
			for (String statement : statements) {
				stmt.execute(statement);
			}
		}
	}

	/** Liefert den ersten Wert des ersten Satzes als Text. */
	public static String value(YSession session, String select) throws Throwable {
		try (Statement stmt = session.getDatabase().getConnection().createStatement();
			 ResultSet result = stmt.executeQuery(select)) {
			return result.next() ? result.getString(1) : null;
		}
	}
}
