/*
 * Tests connection handling, transactions, user and role management and parameterized queries
 * against the test database. setUp connects one shared session and seeds q_artikel with three
 * articles, ids 1 to 3, whose prices and dates the query assertions depend on. tearDown
 * disconnects that session. Tests that need their own connection open a separate TestDatabase and
 * disconnect it themselves.
 */
package norveBex.database;

import norveBex.TestDatabase;
import norveBex.TestSession;
import norveBex.base.YException;
import norveBex.base.YUserException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static norveBex.TestDatabase.sql;
import static norveBex.TestDatabase.value;
import static org.junit.jupiter.api.Assertions.*;

/** Verbindung, Transaktionen, Benutzerverwaltung und parametrisierte Abfragen. */
class DatabaseTest {

	static TestSession session;

	@BeforeAll
	static void setUp() throws Throwable {
		session = TestDatabase.connect();
		sql(session,
			"DROP TABLE IF EXISTS q_artikel",
			"CREATE TABLE q_artikel (id serial PRIMARY KEY, name text, preis real, datum date)",
			"INSERT INTO q_artikel (name, preis, datum) VALUES ('Apfel', 0.8, '2024-01-02'), "
				+ "('Birne', 1.5, '2024-03-05'), ('Kiwi', 2.25, '2024-12-24')");
	}

	@AfterAll
	static void tearDown() {
		session.getDatabase().disconnect();
	}

	@Test
	void connectWithWrongPasswordLeavesNoConnection() throws Throwable {
		TestDatabase db = new TestDatabase();
		assertThrows(YUserException.class, () -> new TestSession(db, TestDatabase.USER, "falsch"));
		assertFalse(db.isConnected());
		assertNull(db.getUser());
		new TestSession(db, TestDatabase.USER, TestDatabase.PASSWD);
		assertTrue(db.isConnected());
		assertEquals(TestDatabase.USER, db.getUser());
		db.disconnect();
	}

	@Test
	void rollbackDropsAndCommitKeepsTheRow() throws Throwable {
		sql(session, "DROP TABLE IF EXISTS t_trans", "CREATE TABLE t_trans (name text)");
		YDatabase db = session.getDatabase();
		db.begin();
		db.sqlDml.execute("INSERT INTO t_trans VALUES ('weg')");
		// begin inside an open transaction throws, so transactions do not nest. The rollback still
		// discards the first insert, giving count 0.
		assertThrows(YException.class, db::begin);
		db.rollback();
		assertEquals("0", value(session, "SELECT count(*) FROM t_trans"));
		db.begin();
		db.sqlDml.execute("INSERT INTO t_trans VALUES ('da')");
		db.commit();
		assertEquals("da", value(session, "SELECT string_agg(name, ',') FROM t_trans"));
		assertFalse(db.isInTransaction());
	}

	private YQueryList artikelQuery(TestSession session) throws Throwable {
		YQueryDefiner definer = new YQueryDefiner(session);
		// minid is a required parameter. The filter f replaces :f(FEXPR): with its AND clause only
		// while name has a value: with name null, minid 2 returns both Birne and Kiwi.
		definer.setParamSelect("SELECT id, name, preis, datum FROM q_artikel WHERE id >= :minid: :f(FEXPR): ORDER BY id");
		definer.addColSpec("id", "INT", null, null);
		definer.addColSpec("name", "STRING", "Name", null);
		// The "0.00" format under the German locale shows 1.5 as "1,50".
		definer.addColSpec("preis", "FLOAT", null, "0.00");
		definer.addColSpec("datum", "DATE", null, null);
		definer.addFilter("f", "AND name = :name(STRING):");
		return definer.getQueryList();
	}

	@Test
	void queryWithParameterAndFilter() throws Throwable {
		YQueryList list = artikelQuery(session);
		YColSpec[] params = list.getParamArray();
		// The parameters are minid, which is notNull, and the filter's name, which may be null.
		assertEquals(2, params.length);
		assertTrue(params[0].notNull);
		assertFalse(params[1].notNull);

		list.setSelectParamValue("minid", "1");
		list.setSelectParamValue("name", "Birne");
		list.fetch();
		assertEquals(1, list.getRowCount());
		assertEquals("1,50", list.getAsString(0, "preis"));
		assertEquals("05.03.2024", list.getAsString(0, "datum"));
		assertEquals(1.5f, list.getAsFloat(0, "preis"));

		list.setSelectParamValue("name", null);
		list.setSelectParamValue("minid", "2");
		list.fetch();
		assertEquals(2, list.getRowCount());
		assertEquals("Birne", list.getAsString(0, "name"));
		assertEquals("Kiwi", list.getAsString(1, "name"));

		// "zwei" does not parse as an integer for minid, so fetch throws YException.
		list.setSelectParamValue("minid", "zwei");
		assertThrows(YException.class, list::fetch);
	}

	@Test
	void connectAgainKeepsListsWorking() throws Throwable {
		// A list built before a disconnect must still fetch after connect and after a new session
		// on the same database object. The closing update matches no row (id 0) and only shows
		// that DML still runs.
		TestSession own = TestDatabase.connect();
		YDatabase db = own.getDatabase();
		YQueryList list = artikelQuery(own);
		list.setSelectParamValue("minid", "1");
		list.fetch();
		assertTrue(db.userHasRole(TestDatabase.USER));
		db.disconnect();
		db.connect(TestDatabase.USER, TestDatabase.PASSWD);
		list.fetch();
		assertEquals(3, list.getRowCount());
		assertTrue(db.userHasRole(TestDatabase.USER));
		new TestSession(db, TestDatabase.USER, TestDatabase.PASSWD);
		list.fetch();
		db.sqlDml.execute("UPDATE q_artikel SET name = name WHERE id = 0");
		db.disconnect();
	}

	@Test
	void userManagement() throws Throwable {
		String u1 = "nbx_u1", u2 = "nbx_u2", u3 = "nbx_u3", rolle = "nbx_rolle";
		// Roles are dropped first so a run that failed halfway does not block the next run.
		sql(session, "DROP ROLE IF EXISTS nbx_u1", "DROP ROLE IF EXISTS nbx_u2", "DROP ROLE IF EXISTS nbx_u3",
			"DROP ROLE IF EXISTS nbx_rolle", "CREATE ROLE nbx_rolle");
		session.createUser(u1, "geheim1".toCharArray());
		// The stored password must equal cryptMd5 of the password salted with the user name, and a
		// login with it must succeed.
		assertEquals(YPGDatabase.cryptMd5("geheim1".toCharArray(), u1),
			value(session, "SELECT rolpassword FROM pg_authid WHERE rolname = 'nbx_u1'"));
		new TestSession(new TestDatabase(), u1, "geheim1").getDatabase().disconnect();

		session.alterPasswd(u1, "geheim2".toCharArray());
		assertThrows(YUserException.class, () -> new TestSession(new TestDatabase(), u1, "geheim1"));
		TestSession s1 = new TestSession(new TestDatabase(), u1, "geheim2");

		// u1 can create users only while it holds admin rights; after revokeAdmin the same call
		// throws.
		session.grantAdmin(u1);
		s1.createUser(u2, "x".toCharArray());
		session.revokeAdmin(u1);
		assertThrows(YException.class, () -> s1.createUser(u3, "x".toCharArray()));

		assertFalse(s1.getDatabase().userHasRole(rolle));
		session.grantRole(rolle, u1);
		assertTrue(s1.getDatabase().userHasRole(rolle));
		session.revokeRole(rolle, u1);
		assertFalse(s1.getDatabase().userHasRole(rolle));

		// A user cannot drop itself, and the message is asserted verbatim. s1 is disconnected
		// before the main session drops u2 and u1.
		YUserException self = assertThrows(YUserException.class, () -> s1.dropUser(u1));
		assertEquals("Sie können sich nicht selbst löschen", self.getMessage());
		s1.getDatabase().disconnect();
		session.dropUser(u2);
		session.dropUser(u1);
		assertEquals("0", value(session, "SELECT count(*) FROM pg_roles WHERE rolname IN ('nbx_u1', 'nbx_u2', 'nbx_u3')"));
		// isInstalled is true for plpgsql and false for a name that does not exist.
		assertTrue(session.getDatabase().isInstalled("plpgsql"));
		assertFalse(session.getDatabase().isInstalled("nbx_keine"));
	}
}
