package norveBex.database;

import norveBex.base.YException;
import norveBex.base.YUnimplementedException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.Locale;

/**
 * <p>
 * YDatabase für PostgreSQL.
 * </p>
 * <p>
 * YPGDatabase paßt die SQL-Vorgänge an die Anforderungen von PostgreSQL an.
 * </p>
 * <p>
 * Der Benutzer, mit dem Paßwörter verschlüsselt werden, kann mit {@link #setPasswdUser}
 * festgelegt werden; ohne diese Angabe verwendet {@link #modifyPasswdField} den angemeldeten Benutzer.
 * </p>
 *
 */
public abstract class YPGDatabase extends YDatabase {
	
	private String passwdUser=null;

	/**
	 * Stellt eine Verbindung zur Datenbank her.
	 * Als Driver wird "org.postgresql.Driver" verwendet.
	 *
	 * @param URL
	 * @throws YException Verbindungsfehler
	 */
	public YPGDatabase (String URL) throws YException {
		super("org.postgresql.Driver", URL);
	}
	
	/**
	 * Stellt eine Verbindung zur Datenbank her.
	 * Als Driver wird "org.postgresql.Driver" verwendet.
	 *
	 * @param URL
	 * @param locale Country Locale
	 * @throws YException Verbindungsfehler
	 */
	public YPGDatabase (String URL, Locale locale) throws YException {
		super("org.postgresql.Driver", URL, locale);
	}
	
	/**
	 * Stellt eine Verbindung zur Datenbank her.
	 * 
	 * @param driver JDBC-Treiberklasse
	 * @param URL
	 * @param locale Country Locale
	 * @throws YException Verbindungsfehler
	 */
	public YPGDatabase (String driver, String URL, Locale locale) throws YException {
		super(driver, URL, locale);
	}
    
	/**
	 * Initiiert explizit eine Transaktion.
	 * 
	 * Schlägt das BEGIN fehl, gilt die Transaktion als nicht begonnen.
	 * @throws YException
	 */
	public void begin () throws YException {
		super.begin(); 
		try {
			sqlDml.execute("BEGIN"); 
		}
		catch (YException ex) {
			inTransaction=false;
			throw ex;
		}
	}
    
	
	/**
	 * Liefert das SQL-Literal für true.
	 * 
	 * @return sqlTrue
	 */
	
	public String getTrue() {
		return "TRUE";
	}
		
	/**
	 * Liefert das SQL-Literal für false.
	 * 
	 * @return sqlFalse
	 */
	public String getFalse() {return "FALSE";}
	
	/**
	 * Gibt das Paßwort verschlüsselt wieder.
	 * 
	 * Wie in PG wird das MD5 aus Paßwort und Benutzername gebildet und "md5" vorangestellt.
	 * Für ein leeres Paßwort wird "" geliefert.
	 * 
	 * @param passwd Paßwortkandidat
	 * @param user
	 * @return Kryptifizierter Paßwortschlüssel
	 * @throws YException MD5 ist nicht verfügbar
	 */
	public static String cryptMd5 (char[] passwd, String user) throws YException {
		
		if (passwd.length==0) {
			
			return "";
		}
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			byte[] md5Password = messageDigest.digest((new String(passwd)+user).getBytes());
			StringBuffer md5String=new StringBuffer(3+md5Password.length*2);
			md5String.append("md5");
			for (int i=0;i<md5Password.length;i++) {
				md5String.append(String.format("%02x", md5Password[i]));
			}
			
			return md5String.toString();
		}
		catch (NoSuchAlgorithmException ex) {
			throw new YException(ex.toString());
		}
	}
	
	/** Verdoppelt doppelte Anführungszeichen für die Verwendung in einem SQL-Bezeichner. */
	private static String escapeIdentifier (String identifier) {
		return identifier==null?null:identifier.replace("\"", "\"\"");
	}
	
	/** Verdoppelt einfache Anführungszeichen für die Verwendung in einem SQL-Literal. */
	private static String escapeLiteral (String literal) {
		return literal==null?null:literal.replace("'", "''");
	}
	
	
	/**
	 * Anlegen eines Benutzers
	 * 
	 * @param user Name
	 * @param passwd Paßwort
	 * @throws YException
	 */
	protected void createUser(String user, char[] passwd) throws YException {
		if (initializedTransaction) {begin();}
		sqlDml.execute("CREATE USER \""+escapeIdentifier(user)+"\" WITH ENCRYPTED PASSWORD '"+cryptMd5(passwd,user)+"'");
	}
	
	/**
	 * Setzt das Paßwort neu.
	 * 
	 * Im Gegensatz zur Methode {@link #modifyPasswdField(YFieldValue, char[])}
	 * ändert diese Methode die für die Anmeldung des Benutzers an der DB
	 * wirklich relevanten Daten.
	 * 
	 * @param user Name
	 * @param passwd Paßwort
	 * @throws YException
	 */
	protected void alterPasswd(String user, char[] passwd) throws YException {
		if (initializedTransaction) {begin();}
		sqlDml.execute("ALTER USER \""+escapeIdentifier(user)+"\" ENCRYPTED PASSWORD '"+cryptMd5(passwd,user)+"'");

	}
		
	/**
	 * Räumt einem Benutzer das PG-Privileg CREATEROLE ein.
	 *
	 * @param user
	 * @throws YException
	  */
	protected void grantAdmin(String user) throws YException {
		if (initializedTransaction) {begin();}
		sqlDml.execute("ALTER USER \""+escapeIdentifier(user)+"\" CREATEROLE");
	}
	
	/**
	 * Streicht das PG-Privileg CREATEROLE.
	 *
	 * @param user
	 * @throws YException 
	 */
	protected void revokeAdmin(String user) throws YException {
		if (initializedTransaction) {begin();}
		sqlDml.execute("ALTER USER \""+escapeIdentifier(user)+"\" NOCREATEROLE");
	}
		
	/**
	 * Löscht einen Benutzer.
	 * 
	 * Es erfolgt keine Fehlermeldung, wenn der Benutzer in der Datenbank nicht vorkommt.
	 * 
	 * @param user
	 * @throws YException
	 */
	protected void dropUser(String user) throws YException {
		if (initializedTransaction) {begin();}
		sqlDml.execute("DROP USER IF EXISTS \""+escapeIdentifier(user)+"\"");
	}
	
	/**
	 * Einräumen von Privilegien gemäß Rolle
	 * 
	 * @param role
	 * @param user
	 * @throws YException
	 */
	protected void grantRole(String role, String user) throws YException {
		if (initializedTransaction) {begin();}
		sqlDml.execute("GRANT \""+escapeIdentifier(role)+"\" TO \""+escapeIdentifier(user)+"\"");
	}
	
	/**
	 * Rückbau von Privilegien
	 * 
	 * @param role
	 * @param user
	 * @throws YException
	 */
	protected void revokeRole(String role, String user) throws YException {
		if (initializedTransaction) {begin();}
		sqlDml.execute("REVOKE \""+escapeIdentifier(role)+"\" FROM \""+escapeIdentifier(user)+"\"");
	}
	
	/**
	 * Abfrage der Zugehörigkeit zu einer Rolle
	 * 
	 * Prüft, ob der angemeldete Benutzer Mitglied der Rolle ist.
	 * 
	 * @param role Name der Rolle
	 * @return Zugehörigkeit
	 * @throws YException die Zugehörigkeit kann nicht verifiziert werden
	 */
	public boolean userHasRole(String role) throws YException {
		sqlQuery.execute("SELECT PG_HAS_ROLE ('"+escapeLiteral(role)+"', 'MEMBER') AS has_role");
		if (sqlQuery.next()) {
			return sqlQuery.getBoolean("has_role");
		}
		else {
			throw new YException("Zugehörigkeit zur Benutzerrolle "+role+" kann nicht verifiziert werden");
		}
	}
	
	@Override
	public boolean isInstalled(String what) throws YUnimplementedException, YException {
		sqlQuery.execute("SELECT COUNT(*) AS count FROM pg_extension WHERE extname = '"+escapeLiteral(what)+"'");
		if (sqlQuery.next()) {
			return sqlQuery.getInt("count")>0;
		}
		return false;
	}
	
	@Override
	public boolean isFkViolation (SQLException ex) {
		try {
			return Integer.parseInt(ex.getSQLState())==23503;
		}
		// Der SQL-State enthält keinen parsefähigen Integer
		catch (NumberFormatException e) {return false;}
	}
	
	@Override
	public boolean isUniqueViolation (SQLException ex) {
		try {
			return Integer.parseInt(ex.getSQLState())==23505;
		}
		// Der SQL-State enthält keinen parsefähigen Integer
		catch (NumberFormatException e) {return false;}
	}
	
	@Override
	public boolean isInsufficientPrivilege (SQLException ex) {
		try {
			return Integer.parseInt(ex.getSQLState())==42501;
		}
		// Der SQL-State enthält keinen parsefähigen Integer
		catch (NumberFormatException e) {return false;}
	}
	
	@Override
	public void setPasswdUser (String passwdUser) throws YException {
		this.passwdUser=passwdUser;
	}
	
	@Override
	public void modifyPasswdField (YFieldValue pwdFv, char[] passwd) throws YException {
		pwdFv.modifyValue(cryptMd5(passwd, passwdUser==null?getUser():passwdUser)); // null bedeutet: eigener User
	}
}
