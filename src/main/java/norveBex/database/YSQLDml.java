/*
 * Runs SQL statements that return no result set on a YDatabase, reusing one cached Statement
 * across calls and keeping the update count of the last call. Each execute first lets the database
 * check the connection, then begins a pending transaction, then runs the statement.
 */
package norveBex.database;

import norveBex.base.YException;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Führt einfache SQL-Dml-Aufrufe aus<br><br>
 */
public class YSQLDml {
    protected YDatabase database;
    protected Statement stmt;
    /**
     * Update count of the last successful execute; a failing call leaves the previous count
     * unchanged.
     */
    protected int rowsAffected;

    /**
     * Anlegen eines Dml-Objektes für die angegebene Datenbank.
     */
    public YSQLDml(YDatabase database) {
        this.database = database;
        rowsAffected = 0;
    }

    /**
     * Führt eine SQL-Anweisung aus, die kein Resultset liefert
     */
    public void execute(String sqlDml) throws YException{
        java.sql.Connection oldConnection;

        try {
            oldConnection = stmt == null ? null : stmt.getConnection();
            if (database.ensureConnection(oldConnection)) stmt = null;
            if (database.initializedTransaction) {
                // The flag is cleared before begin(), so the transaction is started only once.
                database.initializedTransaction = false;
                database.begin();
            }
            if (database.sqlLog) System.out.println(sqlDml + ";");
            if (stmt == null) stmt = database.getConnection().createStatement();
            rowsAffected = stmt.executeUpdate(sqlDml);
        } catch (SQLException e) {
            String msg = "SQL-Fehler " + e.getSQLState() + ":\n" + sqlDml + "\n" + e.getMessage();
            // The checks run in order (foreign key, unique, privilege); the first match decides
            // the exception type, otherwise a plain YException is thrown.
            if (database.isFkViolation(e)) throw new YFKException(msg);
            if (database.isUniqueViolation(e)) throw new YUniqueException(msg);
            if (database.isInsufficientPrivilege(e)) throw new YPrivilegeException(msg);
            throw new YException(msg);
        }
    }

    /**
     * Anzahl der durch den letzten Aufruf verarbeiteten Zeilen<br>
     */
    public int getRowsAffected() {
        return rowsAffected;
    }
}
