package norveBex.database;

import norveBex.base.YException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Ein YSQLQuery zum Zugriff auf die Datenbank. Das Datenbankobjekt wird auf direktem Weg abgefragt.
 */
public class YSQLQuery {
	/**
	 * All connection handling goes through this object. The statement is created on its
	 * connection.
	 */
	protected YDatabase database;
	
	/** das Statement für dieses YSQLQuery */
	protected Statement stmt;
	/** das ResultSet für dieses YSQLQuery */
	protected ResultSet result;
	
	/**
	 * eine neue YSQLQuery anlegen.
	 * @param database die Datenbankverbindung
	 */
	public YSQLQuery(YDatabase database) {
		this.database = database;
	}
	
	/**
	 * wirft Exception, wenn result null ist.
	 */
	private void checkResult() throws YException {
		if (result == null) 
			throw new YException("Es ist kein Abfrageergebnis vorhanden.");
	}
	
	/**
	 * setzt ein SELECT-Statement ab.
	 * @param sqlSelect das SELECT-Statement als String
	 * @throws YException wenn das Statement fehlgeschlagen ist
	 * @see java.sql.ResultSet#next()
	 */
	public void execute(String sqlSelect) throws YException {
		try {
			// A true result from ensureConnection drops the old statement, so a fresh one is
			// created on the connection then current. Passing null means no statement exists yet.
			if (database.ensureConnection(stmt==null ? null : stmt.getConnection())) 
				stmt = null;
			if (database.sqlLog)
				System.out.println(sqlSelect+";");
			if (stmt == null) 
				stmt = database.getConnection().createStatement();
			// Each call replaces result, and all getters read from the latest query.
			result = stmt.executeQuery(sqlSelect);
		} catch (SQLException e) {
			// Statements over 80 characters are split in the error text, one line before FROM and
			// one before WHERE. The match is case-sensitive, so lowercase keywords are not split.
			if (sqlSelect.length()>80) {
				int i = sqlSelect.indexOf("FROM");
				if (i>0) {
					// i-1 drops the character just before FROM, normally the separating space. i>0
					// rules out FROM at position 0.
					String sqlSELECT = sqlSelect.substring(0, i-1);
					String sqlFROM = sqlSelect.substring(i);
					// This index is relative to sqlFROM, so WHERE is only looked for after the
					// first FROM.
					i = sqlFROM.indexOf("WHERE");
					if (i>0)
						throw new YException("SQL-Fehler "+e.getSQLState()+":\n"+
							sqlSELECT+"\n"+
							sqlFROM.substring(0, i-1)+"\n"+
							sqlFROM.substring(i)+"\n"+
							e.getMessage()
						);
					throw new YException("SQL-Fehler "+e.getSQLState()+":\n"+
						sqlSELECT+"\n"+
						sqlFROM+"\n"+
						e.getMessage()
					);
				}
			}
			throw new YException("SQL-Fehler "+e.getSQLState()+":\n"+
				sqlSelect+"\n"+
				e.getMessage()
			);
		}
	}
	
	/**
	 * den Cursor des ResultSets freigeben.
	 * @throws YException wenn das Schliessen fehlgeschlagen ist
	 * @see java.sql.ResultSet#close()
	 */
	public void close() throws YException {
		// Only the ResultSet is closed. stmt is kept for reuse by the next execute().
		try {
			if (result != null)
				result.close();
		} catch (SQLException e) {
			throw new YException("SQL-Fehler:\n"+e.getMessage());
		}
	}
	
	/**
	 * einen nächsten Satz des Resultsets holen.
	 * @see java.sql.ResultSet#next()
	 */
	public boolean next() throws YException {
		try {
			// Before any execute() this raises a YException with a message rather than a
			// NullPointerException.
			checkResult();
			return result.next();
		} catch (SQLException e) {
			throw new YException(e.getMessage());
		}
	}
	
	/**
	 * ein String-Feld des ResultSets abfragen.
	 * @param columnName der Name der Spalte
	 * @see java.sql.ResultSet#getString(String)
	 */
	public String getString(String columnName) throws YException {
		try {
			checkResult();
			return result.getString(columnName);
		} catch (SQLException e) {
			throw new YException(e.getMessage());
		}
	}
	
	/**
	 * ein long-Feld des ResultSets abfragen.
	 * @param columnName der Name der Spalte
	 * @see java.sql.ResultSet#getLong(String)
	 */
	public long getLong(String columnName) throws YException {
		try {
			checkResult();
			return result.getLong(columnName);
		} catch (SQLException e) {
			throw new YException(e.getMessage());
		}
	}
	
	/**
	 * ein short-Feld des ResultSets abfragen.
	 * @param columnName der Name der Spalte
	 * @see java.sql.ResultSet#getShort(String)
	 */
	public short getShort(String columnName) throws YException {
		try {
			checkResult();
			return result.getShort(columnName);
		} catch (SQLException e) {
			throw new YException(e.getMessage());
		}
	}
	
	/**
	 * ein int-Feld des ResultSets abfragen.
	 * @param columnName der Name der Spalte
	 * @see java.sql.ResultSet#getInt(String)
	 */
	public int getInt(String columnName) throws YException {
		try {
			checkResult();
			return result.getInt(columnName);
		} catch (SQLException e) {
			throw new YException(e.getMessage());
		}
	}
	
	/**
	 * ein Date-Feld des ResultSets abfragen.
	 * @param columnName der Name der Spalte
	 * @see java.sql.ResultSet#getDate(String)
	 */
	public Date getDate(String columnName) throws YException {
		try {
			checkResult();
			// Date, time and timestamp values are read with the database calendar, so the
			// conversion uses its time zone rather than the JVM default.
			return result.getDate(columnName,database.getCal());
		} catch (SQLException e) {
			throw new YException(e.getMessage());
		}
	}
	
	/**
	 * ein Time-Feld des ResultSets abfragen.
	 * @param columnName der Name der Spalte
	 * @see java.sql.ResultSet#getTime(String)
	 */
	public Time getTime(String columnName) throws YException {
		try {
			checkResult();
			return result.getTime(columnName,database.getCal());
		} catch (SQLException e) {
			throw new YException(e.getMessage());
		}
	}

	/**
	 * ein Timestamp-Feld des ResultSets abfragen.
	 * @param columnName der Name der Spalte
	 * @see java.sql.ResultSet#getTimestamp(String)
	 */
	public Timestamp getTimestamp(String columnName) throws YException {
		try {
			checkResult();
			return result.getTimestamp(columnName,database.getCal());
		} catch (SQLException e) {
			throw new YException(e.getMessage());
		}
	}
	
	/**
	 * ein Boolean-Feld des ResultSets abfragen.
	 * @param columnName der Name der Spalte
	 * @see java.sql.ResultSet#getBoolean(String)
	 */
	public boolean getBoolean(String columnName) throws YException {
		try {
			checkResult();
			return result.getBoolean(columnName);
		} catch (SQLException e) {
			throw new YException(e.getMessage());
		}
	}
	
	/**
	 * ein float-Feld des ResultSets abfragen.
	 * @param columnName der Name der Spalte
	 * @see java.sql.ResultSet#getFloat(String)
	 */
	public float getFloat(String columnName) throws YException {
		try {
			checkResult();
			return result.getFloat(columnName);
		} catch (SQLException e) {
			throw new YException(e.getMessage());
		}
	}
	
	/**
	 * ein double-Feld des ResultSets abfragen.
	 * @param columnName der Name der Spalte
	 * @see java.sql.ResultSet#getDouble(String)
	 */
	public double getDouble(String columnName) throws YException {
		try {
			checkResult();
			return result.getDouble(columnName);
		} catch (SQLException e) {
			throw new YException(e.getMessage());
		}
	}
	
	/**
	 * Test, ob das zuletzt abgefragte Feld NULL war.
	 * @return true wenn das zuletzt abgefragte Feld NULL war
	 * @see java.sql.ResultSet#wasNull()
	 */
	public boolean wasNull() throws YException {
		try {
			checkResult();
			// Refers to the most recent getter call on the current result.
			return result.wasNull();
		} catch (SQLException e) {
			throw new YException(e.getMessage());
		}
	}
}
