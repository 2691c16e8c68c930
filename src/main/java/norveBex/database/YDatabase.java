package norveBex.database;

import norveBex.base.YException;
import norveBex.base.YUnimplementedException;
import norveBex.base.YUserException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

/** <p>Abstrakte Klasse zur Darstellung der Verbindung zu einer
 * relationalen Datenbank.</p>
 */
public abstract class YDatabase
{
  /** Abgeleitete Klassen (eigentliche Datenbank) können sich über
   *  das Flag bereits urheber einer Transaktion erklären.
   */
  protected boolean initializedTransaction;
  /** Ist true, wenn in einer Transaktion gelesen/geschrieben wird.
   *  Das Flag wird von begin / commit / rollback gesetzt / gelöscht.
   */
  protected boolean inTransaction;
  protected boolean sqlLog;
  protected YSQLQuery sqlQuery;
  protected YSQLDml sqlDml;

  private String driver;
  private String URL;
  private String user;
  private java.util.Locale locale;
  private Connection dbconn;

  /** Prüft ob eine Verbindung zur Datenbank besteht.
   *  @return false, wenn dbconn==null.
   */
  public boolean isConnected()
  { return dbconn != null;
  }

  /** Liefert die Connection des YDatabase zurück.
   */
  public Connection getConnection()
    throws YException
  { if(dbconn==null)
    { throw new YException("Es besteht keine Verbindung zu einer Datenbank.");
    }
    return dbconn;
  }

  /** Liefert das Locale des YDatabase zurück.
   */
  public java.util.Locale getLocale()
  { return locale;
  }

  /** Liefert einen Calendar für die DB zurück.
   */
  public GregorianCalendar getCal()
  { return new GregorianCalendar(locale);
  }

  /**
   * Lädt den JDBC-Treiber und legt die Objekte für Abfragen und DML an.
   * Eine Verbindung wird erst mit connect() aufgebaut.
   */
  public YDatabase(String driver, String URL, final java.util.Locale locale)
  throws YException
  { try
    { initializedTransaction = false;
      inTransaction = false;
      this.driver = driver;
      this.URL = URL;
      this.locale = locale;
      // Loading the class lets the driver register itself, so DriverManager can find it in
      // connect().
      Class.forName(driver);
      sqlLog = false;
      sqlQuery = new YSQLQuery(this);
      sqlDml = new YSQLDml(this);
      user = null;
    } catch(ClassNotFoundException e)
    { throw new YException("Der JDBC-Treiber "+driver
        +" konnte nicht geladen werden.");
    }
  }

  /**
   * Konstruktur für die Referenz auf eine Datenbank.
   * Das Locale wird auf Locale.getDefault() gesetzt.
  */
  public YDatabase(String driver, String URL)
    throws YException
  {
    this(driver, URL, java.util.Locale.getDefault());
  }

  /**
   * Baut eine Verbindung zur Datenbank auf.
   */
  public void connect(String user, String password)
  throws YUserException
  { try
    { if(dbconn != null)
      { dbconn.close();
      }
      // The user is cleared before the new attempt, so a failed connect leaves both user and
      // dbconn null; a failure while closing the old connection is ignored.
      this.user = null;
    } catch(SQLException e)
    {}
    dbconn = null;
    try
    { dbconn = DriverManager.getConnection(URL, user, password);
      this.user = user;
    } catch (SQLException e)
    { throw new YUserException(e.getMessage());
    }
  }

  /** Prüft die Verbindung.
   *  @return true, wenn connection nicht null und nicht die aktuelle Verbindung ist,
   *  also durch connect() ersetzt wurde; eine unterbrochene Verbindung wird
   *  nicht neu hergestellt, sondern führt zu einer YException.
   */
  protected boolean ensureConnection(Connection connection)
    throws YException
  { if(dbconn == null)
    { throw new YException("Keine Verbindung zum Server.");
    }
    try
    { if(dbconn.isClosed())
      { throw new YException("Keine Verbindung zum Server.");
      } else
      { return connection != null && connection != dbconn;
      }
    } catch(SQLException e)
    { throw new YException("Fehler in der Datenbankverbindung:\n"+e.getMessage());
    }
  }

  /** Trennt ggf. eine Verbindung zur Datenbank.
   */
  public void disconnect()
  { if(dbconn != null)
    { try
      { dbconn.close();
        user=null;
      } catch(SQLException e)
      { }
      // The connection is dropped even when close fails; user is cleared only when close succeeds.
      dbconn = null;
    }
  }

  /** Schaltet die Protokollierung der SQL-Statements ein oder aus.
    */
  public void setSqlLog(boolean sqlLog)
  { this.sqlLog = sqlLog;
  }

  /** Liefert den angemeldeten Benutzer. */
  public String getUser()
  { return user;
  }

//-- Hilfsmethoden für Transaktionen ----- --

  public void startTransaction()
  throws YException
  { initializedTransaction = true;
  }

  /**
   * Eröffnet eine Transaktion; ist bereits eine eröffnet,
   * wird eine YException geworfen.
   */
  public void begin()
  throws YException
  { initializedTransaction = false;
    if (inTransaction)
    { throw new YException("Verschachtelte Transaktionen sind nicht erlaubt.");
    }
    inTransaction = true;
  }

  /**
   * Abschluß einer Transaktion: erteilt ein COMMIT.
   */
  public void commit()
  throws YException
  { initializedTransaction = false;
    // COMMIT goes out only when begin() was called; otherwise both flags are just cleared.
    if (inTransaction)
    { sqlDml.execute("COMMIT");
    }
    inTransaction = false;
    initializedTransaction = false;
  }

  /**
   * Rollt eine Transaktion zurück: erteilt ein ROLLBACK.
   */
  public void rollback()
  throws YException
  {
    initializedTransaction = false;
    // ROLLBACK goes out only when begin() was called; if execute throws, inTransaction stays set.
    if (inTransaction)
    { sqlDml.execute("ROLLBACK");
    }
    inTransaction = false;
  }

  /** Prüft, ob eine Transaktion eröffnet oder angekündigt ist.
   */
  public boolean isInTransaction()
  { return initializedTransaction || inTransaction;
  }

  /** Übernimmt die sql-Syntax für das Erzeugen von Serials.
   */
  public abstract int nextId(String sequenceName)
  throws YException;

  /**
   * Doubles every single quote and wraps the result in quotes: it's becomes 'it''s', an empty
   * string becomes ''. Null throws NullPointerException.
   */
  public String sqlString(String s)
  { StringBuffer sql = new StringBuffer();
    int i;
    int i0 = 0;

    sql.append('\'');
    while ((i = s.indexOf('\'', i0)) >= 0)
    { if (i>i0)
      { sql.append(s.substring(i0, i));
      }
      sql.append("''");
      i0 = i + 1;
    }
    if (i0<s.length())
    { sql.append(s.substring(i0));
    }
    sql.append('\'');
    return new String(sql);
  }

  /**
   * The year is padded to four digits and month and day to two: year 987, month 3, day 5 yield
   * '0987-03-05'. The pattern has no grouping, so a five-digit year stays unseparated.
   */
  public String sqlDate(int day, int month, int year)
  { NumberFormat fmt = NumberFormat.getInstance();
    assert fmt instanceof DecimalFormat; // sonst haben wir ganz andere Probleme
    DecimalFormat dfmt= (DecimalFormat)fmt;
    StringBuffer date = new StringBuffer();

    date.append('\'');
    // applyPattern changes the formatter itself, so each part must set its width before
    // formatting.
    dfmt.applyPattern("0000");
    date.append(dfmt.format(year));
    date.append('-');
    dfmt.applyPattern("00");
    date.append(dfmt.format(month));
    date.append('-');
    date.append(dfmt.format(day));
    date.append('\'');
    return new String(date);
  }

  /**
   * Each part is padded to two digits: 9, 5, 0 yield '09:05:00'.
   */
  public String sqlTime(int hour, int minute, int second)
  { NumberFormat fmt = NumberFormat.getInstance();
    assert fmt instanceof DecimalFormat; // sonst haben wir ganz andere Probleme
    DecimalFormat dfmt= (DecimalFormat)fmt;
    StringBuffer time = new StringBuffer();

    time.append('\'');
    dfmt.applyPattern("00");
    time.append(dfmt.format(hour));
    time.append(':');
    dfmt.applyPattern("00");
    time.append(dfmt.format(minute));
    time.append(':');
    time.append(dfmt.format(second));
    time.append('\'');
    return new String(time);
  }

  public final String sqlToday(GregorianCalendar cal)
  { final int day = cal.get(GregorianCalendar.DAY_OF_MONTH);
    // Calendar months count from 0, so one is added for the SQL date.
    final int month = cal.get(GregorianCalendar.MONTH)+1;
    final int year = cal.get(GregorianCalendar.YEAR);

    return sqlDate(day, month, year);
  }

  /**
   * SQL literals for boolean values; subclasses may override them.
   */
  public String getTrue()
  { return "1";
  }

  public String getFalse()
  { return "0";
  }

  abstract void createUser(String userName, char[] password)
  throws YException;
  abstract void dropUser(String userName)
  throws YException;
  abstract void alterPasswd(String userName, char[] password)
  throws YException;
  abstract void grantAdmin(String userName)
  throws YException;
  abstract void revokeAdmin(String userName)
  throws YException;
  abstract void grantRole(String userName, String role)
  throws YException;
  abstract void revokeRole(String userName, String role)
  throws YException;

  abstract boolean isFkViolation(SQLException sqlE);
  abstract boolean isUniqueViolation(SQLException sqlE);
  abstract boolean isInsufficientPrivilege(SQLException sqlE);


  public void setPasswdUser(String passwdUser)
  throws YUnimplementedException, YException
  { throw new YUnimplementedException(this);
  }
  public void modifyPasswdField(YFieldValue pwdFv, char[] passwd)
  throws YUnimplementedException, YException
  { throw new YUnimplementedException(this);
  }
  public boolean userHasRole(String role)
  throws YUnimplementedException, YException
  { throw new YUnimplementedException(this);
  }
  public boolean isInstalled(String what)
  throws YUnimplementedException, YException
  { throw new YUnimplementedException(this);
  }

  public String getDriver()
  { return driver;
  }

  public String getURL()
  { return URL;
  }
}
