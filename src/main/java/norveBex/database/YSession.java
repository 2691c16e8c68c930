package norveBex.database;

import norveBex.base.YException;
import norveBex.base.YProgramException;
import norveBex.base.YUserException;
import norveBex.base.YVersion;

import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Verwaltung der Session und Benutzerverwaltung.
 */
public abstract class YSession {
	private static YVersion yVersion = new YVersion(0/*version*/,1/*revision*/,0/*build*/);
	
	/** statischer Zähler, der bei jeder neu angelegten Session erhöht wird. */
	protected static int sessionId = 0;
	
	private YDatabase database;
	protected GregorianCalendar calStart;
	private HashMap<String,YDatabaseList> databaseLists;
	private HashMap<String,YRowObjectList> rowObjectLists;
	
	/**
	 * neue bis zum Anmelden unbenutzte Session anlegen.
	 * @param database die Datenbank
	 * @throws YException
	 */
	public YSession(YDatabase database) throws YException {
		// The static counter is shared by all sessions. It is raised before anything else, so it
		// counts a session even if the constructor then throws.
		sessionId++;
		this.database = database;
		// Creation time, fixed in the database locale.
		calStart = new GregorianCalendar(database.getLocale());
		databaseLists = new HashMap<String,YDatabaseList>(50);
		rowObjectLists = new HashMap<String,YRowObjectList>(50);
	}
	
	/**
	 * neue Session anlegen und auf der übergebenen Datenbank anmelden.
	 * @param database die Datenbank
	 * @param yuser Anmeldename
	 * @param passwd Passwort
	 * @throws YException
	 */
	public YSession(YDatabase database, String yuser, String passwd) throws YException {
		// Connects only after the local setup is done. If connect throws, the counter has already
		// been raised.
		this(database);
		database.connect(yuser, passwd);
	}
	
	/**
	 * die Version von Y.
	 * @return Versionsobjekt
	 */
	public static YVersion getYVersion() {
		return yVersion;
	}
	
	/**
	 * der Stand des Session-Zählers.
	 * @return Id 
	 */
	public int getSessionId() {
		// Returns the shared counter, not a per-instance id. Every session sees the same, current
		// value.
		return sessionId;
	}
	
	/**
	 * die Datenbank des YSessions.
	 */
	public YDatabase getDatabase() {
		return database;
	}
	
	/**
	 * Anmeldename des YSessions
	 */
	public String getUser() {
		return database.getUser();
	}
	
	/**
	 * Locale des YSessions
	 */
	public Locale getLocale() {
		return database.getLocale();
	}
	
	/**
	 * ein neuer Kalender mit dem aktuellen Zeitpunkt im Locale der Datenbank.
	 */
	public GregorianCalendar getCal() {
		// A new calendar per call, so callers may change it without affecting others.
		return new GregorianCalendar(database.getLocale());
	}
	
	/**
	 * Zeitpunkt, zu dem dieses YSession angelegt wurde
	 */
	public GregorianCalendar getCalStart() {
		return calStart;
	}
	
	/**
	 * eine weitere YRowObjectList für diese session merken.
	 * DatabaseListe und RowObjectList werden in getrennten HashMaps geführt.
	 * Gleichzeitig wird sichergestellt, daß keine RowObjectList den gleichen Namen hat
	 * wie eine bereits vorhandene.
	 * @param rowObjectList die neue Liste
	 * @return die übergebene (und bei Erfolg auch gemerkte) Liste
	 * @throws YException
	 */
	public YRowObjectList addRowObjectList(YRowObjectList rowObjectList) throws YException {
		// Only the row object map is checked here. A name used by a plain database list is not
		// rejected by this method.
		if (findRowObjectList(rowObjectList.getName())!=null)
			throw new YProgramException(this, "Eine RowObjectListe mit dem Namen '"+rowObjectList.getName()+"' wurde bereits hinzugefügt.");
		rowObjectLists.put(rowObjectList.getName(),rowObjectList);
		return rowObjectList;
	}
	
	/**
	 * eine weitere YDatabaseList für diese session merken.
	 * Gleichzeitig wird sichergestellt, daß kein Listenobjekt den gleichen Namen hat
	 * wie ein bereits vorhandenes.
	 * @param databaseList die neue Liste
	 * @return die übergebene (und bei Erfolg auch gemerkte) Liste
	 * @throws YException
	 */
	public YDatabaseList addDatabaseList(YDatabaseList databaseList) throws YException {
		// Row object lists always go into their own map, so findRowObjectList finds them whichever
		// add method was used.
		if (databaseList instanceof YRowObjectList) {
			addRowObjectList((YRowObjectList)databaseList);
		}
		else {
			// findDatabaseList searches both maps, so a plain list cannot take a name already used
			// by a row object list.
			if (findDatabaseList(databaseList.getName())!=null)
				throw new YProgramException(this, "Eine DatabaseListe mit dem Namen '"+databaseList.getName()+"' wurde bereits hinzugefügt.");
			databaseLists.put(databaseList.getName(),databaseList);
		}
		return databaseList;
	}
	
	/**
	 * Eine bereits angelegte (und gemerkte) YDatabaseList herausfinden.
	 */
	public YDatabaseList findDatabaseList(String name) {
		// databaseLists is searched first, so on a name clash a plain list wins over a row object
		// list.
		YDatabaseList databaseList = databaseLists.get(name);
		if (databaseList==null)
			return rowObjectLists.get(name);
		return databaseList;
	}
	
	/**
	 * Eine bereits angelegte (und gemerkte) YRowObjectList herausfinden.
	 */
	public YRowObjectList findRowObjectList(String name) {
		return rowObjectLists.get(name);
	}
	
	/**
	 * Eine bereits angelegte (und gemerkte) YRowObjectList herausfinden, 
	 * wenn sie nicht angelegt wurde eine Meldung ausgeben.
	 */
	public YRowObjectList getRowObjectList(String name) throws YProgramException {
		YRowObjectList rowObjectList;
		rowObjectList = findRowObjectList(name);
		if (rowObjectList!=null)
			return rowObjectList;
		throw new YProgramException(this, "getRowObjectList() '"+name+"' nicht gefunden.");
	}
	
	/**
	 * Eine bereits angelegte (und gemerkte) YDatabaseList herausfinden, 
	 * wenn sie nicht angelegt wurde eine Meldung ausgeben.
	 */
	public YDatabaseList getDatabaseList(String name) throws YProgramException {
		YDatabaseList databaseList;
		databaseList = findDatabaseList(name);
		if (databaseList!=null)
			return databaseList;
		databaseList = findRowObjectList(name);
		if (databaseList!=null)
			return databaseList;
		throw new YProgramException(this, "getDatabaseList() '"+name+"' nicht gefunden.");
	}
	
	/**
	 * das aktuelle Datum als java.lang.String im Format des Locales der Datenbank.
	 */
	public String stringToday() {
		// Formats for display in the locale's MEDIUM style. sqlToday() uses the database's own
		// form.
		DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, database.getLocale());
		return df.format(getCal().getTime());
	}
	
	/**
	 * das aktuelle Datum als java.lang.String in der Form, 
	 * wie sie an die Datenbank geleitet wird.
	 * Man beachte die Unterschiede zum stringToday() !
	 */
	public final String sqlToday() {
		return database.sqlToday(getCal());
	}
	
	/**
	 * Test, ob das aktuelle Session die Berechtigung hat, Userverwaltungen auf der Datenbank vorzunehmen.
	 * Kann in abgeleiteten Klassen redefiniert werden.
	 */
	protected boolean isAdmin() throws YException {
		// With this default every permission check below passes. Only an override restricts user
		// management.
		return true;
	}
	
	/**
	 * einen neuen User anlegen lassen.
	 * @param user der gewünschte Username
	 * @param passwd das erste Passwort
	 * @throws YUserException wenn keine Berechtigung vorliegt
	 * @throws YException bei sonstigen Fehlern 
	 */
	public void createUser(String user, char[] passwd)
	throws YException {
		if (!isAdmin())
			throw new YUserException("Keine Berechtigung.");
		database.createUser(user, passwd);
	}
	
	/**
	 * beliebiges oder eigenes Passwort ändern.
	 * @param user Username, dessen Passwort geändert werden soll (beliebiger User oder man selber)
	 * @throws YException
	 */
	public void alterPasswd(String user, char[] passwd)
	throws YException {
		// Users may change their own password without admin rights. The name comparison is
		// case-sensitive, and a null user throws a NullPointerException.
		if (!user.equals(database.getUser()) && !isAdmin())
			throw new YUserException("Keine Berechtigung.");
		database.alterPasswd(user, passwd);
	}
	
	/**
	 * das Recht 'Mitglied der Admin-Gruppe' vergeben.
	 * @param user Username, dessen Recht vergeben werden soll
	 * @throws YException
	 */
	public void grantAdmin(String user) 
	throws YException {
		if (!isAdmin())
			throw new YUserException("Keine Berechtigung.");
		database.grantAdmin(user);
	}
	
	/**
	 * das Recht 'Mitglied der Admin-Gruppe' entziehen.
	 * @param user Username, dessen Recht entzogen werden soll
	 * @throws YException
	 */
	public void revokeAdmin(String user) 
	throws YException {
		if (!isAdmin())
			throw new YUserException("Keine Berechtigung.");
		database.revokeAdmin(user);
	}
	
	/**
	 * einen User löschen, bei entsprechender Berechtigung.
	 * @param user Username, der gelöscht werden soll
	 * @throws YException
	 */
	public void dropUser(String user) 
	throws YException {
		if (!isAdmin())
			throw new YUserException("Keine Berechtigung.");
		// Checked after the admin test, so even an admin cannot drop the logged-in user.
		if (user.equals(database.getUser()))
			throw new YUserException("Sie können sich nicht selbst löschen");
		database.dropUser(user);
	}
	
	/**
	 * einem Nutzer ein bestimmtes Rollenrecht erteilen.
	 * @param role der Rollenname (m.s. YDatabase) 
	 * @param user Username, dem das Recht erteilt werden soll
	 * @throws YException
	 */
	public void grantRole(String role, String user) 
	throws YException {
		if (!isAdmin())
			throw new YUserException("Keine Berechtigung.");
		database.grantRole(role,user);
	}
	
	/**
	 * einem Nutzer ein bestimmtes Rollenrecht entziehen.
	 * @param role der Rollenname (m.s. YDatabase) 
	 * @param user Username, dem das Recht entzogen werden soll
	 * @throws YException
	 */
	public void revokeRole(String role, String user) 
	throws YException {
		if (!isAdmin())
			throw new YUserException("Keine Berechtigung.");
		database.revokeRole(role,user);
	}
	
	/**
	 * den Passwort-User an die Datenbank weitergeben.
	 * @param passwdUser User
	 * @throws YException
	 */
	public void setPasswdUser(String passwdUser)
	throws YException {
		database.setPasswdUser(passwdUser);
	}
	
	/**
	 * das Passwort in das übergebene Passwortfeld eintragen.
	 * @param pwdFv den FieldValue, der das Y-Standardfeld für das Passwort enthält
	 * @param passwd das Passwort
	 */
	public void modifyPasswdField(YFieldValue pwdFv, char[] passwd) 
	throws YException {
		database.modifyPasswdField(pwdFv, passwd);
	}
	
	/**
	 * standard ExceptionHandler, muß in abgeleiteten Klassen implementiert werden.
	 */
	public abstract void showYException(Object source, YException exception);
}
