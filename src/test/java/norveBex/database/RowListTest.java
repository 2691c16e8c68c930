/*
 * Tests row lists and a three-level master/detail chain of customers, orders and items against
 * tables that are rebuilt before every test. The fixture fetches the master first and then each
 * detail, so every detail list sees rows of its master's active row. Tests edit rows in memory,
 * move the active row, and then either post or revert. They check the list through names() and the
 * database through value queries. The one static session is opened in connect and shared by all
 * tests.
 */
package norveBex.database;

import norveBex.TestDatabase;
import norveBex.TestSession;
import norveBex.base.YProgramException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static norveBex.TestDatabase.sql;
import static norveBex.TestDatabase.value;
import static org.junit.jupiter.api.Assertions.*;

/** Zeilenlisten und Master/Detail-Listen über drei Ebenen. */
class RowListTest {

	/**
	 * Set once in connect before any test runs; the nested list classes read it in their
	 * constructors, so none of them may be built earlier.
	 */
	static TestSession session;

	/**
	 * List over l_kunde keyed by id with a single string column; its rows come back in id order,
	 * which the comma-joined name assertions rely on.
	 */
	static class Kunden extends YRowObjectList {
		Kunden() throws YProgramException {
			// The anonymous subclass adds its column in an instance initializer, so the definition
			// is complete before the super constructor receives it.
			super(RowListTest.session, new YStandardRowDefinition("l_kunde", "id") {
				{
					addColumnDefinition("name", YColumnDefinition.FieldType.STRING);
				}
			});
		}

		@Override
		protected void construct() throws YProgramException {
			setOrder("t.id");
		}
	}

	/** Detailliste, deren Zeilen über fkName auf die Masterliste verweisen. */
	static class Details extends YSubRowObjectList {
		/**
		 * The same fkName is declared as the foreign-key column of the detail table and passed to
		 * the super constructor together with master as the link column.
		 */
		Details(String table, String fkName, String textName, YRowObjectList master) throws YProgramException {
			super(RowListTest.session, new YStandardRowDefinition(table, "id") {
				{
					addFkDefinition(fkName);
					addColumnDefinition(textName, YColumnDefinition.FieldType.STRING);
				}
			}, fkName, master);
		}

		@Override
		protected void construct() throws YProgramException {
			setOrder("t.id");
		}
	}

	/**
	 * All three lists are rebuilt in createTables; posten's master is auftraege, whose master is
	 * kunden.
	 */
	Kunden kunden;
	Details auftraege;
	Details posten;

	@BeforeAll
	static void connect() throws Throwable {
		session = TestDatabase.connect();
	}

	@BeforeEach
	void createTables() throws Throwable {
		// Drops run child-first and creates run parent-first because of the REFERENCES
		// constraints. Customer 1 gets orders a and b (ids 1, 2), customer 2 gets c, d and e (ids
		// 3 to 5), and customer 3 gets none; items hang on orders 1 and 3.
		sql(session, "DROP TABLE IF EXISTS l_posten, l_auftrag, l_kunde",
			"CREATE TABLE l_kunde (id serial PRIMARY KEY, name text)",
			"CREATE TABLE l_auftrag (id serial PRIMARY KEY, kunde_id int NOT NULL REFERENCES l_kunde, text text)",
			"CREATE TABLE l_posten (id serial PRIMARY KEY, auftrag_id int NOT NULL REFERENCES l_auftrag, artikel text)",
			"INSERT INTO l_kunde (name) VALUES ('Anna'), ('Bernd'), ('Clara')",
			"INSERT INTO l_auftrag (kunde_id, text) VALUES (1, 'a'), (1, 'b'), (2, 'c'), (2, 'd'), (2, 'e')",
			"INSERT INTO l_posten (auftrag_id, artikel) VALUES (1, 'Schraube'), (3, 'Mutter')");
		kunden = new Kunden();
		auftraege = new Details("l_auftrag", "kunde_id", "text", kunden);
		posten = new Details("l_posten", "auftrag_id", "artikel", auftraege);
		// Master first: a detail fetched before its master would have no master row to filter by.
		kunden.fetch();
		auftraege.fetch();
		posten.fetch();
	}

	/**
	 * Returns the field of every row joined by commas, and an empty string for an empty list, so a
	 * whole list can be checked in one assertion.
	 */
	static String names(YDatabaseList list, String field) throws Throwable {
		StringBuilder names = new StringBuilder();
		for (int iRow = 0; iRow < list.getRowCount(); iRow++) {
			names.append(iRow > 0 ? "," : "").append(list.getAsString(iRow, field));
		}
		return names.toString();
	}

	@Test
	void listAddChangeRemovePostRevert() throws Throwable {
		Kunden list = new Kunden();
		list.fetch();
		assertEquals("Anna,Bernd,Clara", names(list, "name"));
		// Index 3 equals the row count here, and the final assertions expect this write to add a
		// new row.
		list.setAsString(3, "name", "Dora");
		int iRow = list.appendRow();
		list.setAsString(iRow, "name", "Emil");
		list.setAsString(0, "name", "Anne");
		// Trace: before moveDown the rows are Anne, Bernd, the cleared row, Dora and Emil.
		// moveDown(0) swaps the first two. After post the cleared row is gone, giving
		// "Bernd,Anne,Dora,Emil".
		list.clearRowValues(2);
		list.moveDown(0);
		list.post();
		assertEquals("Bernd,Anne,Dora,Emil", names(list, "name"));
		// A fresh fetch orders by id and so ignores moveDown; the cleared row (id 3) is deleted in
		// the table.
		assertEquals("Anne,Bernd,Dora,Emil", names(new Kunden().fetch(), "name"));

		list.setAsString(0, "name", "Falsch");
		list.appendRow();
		// Revert drops both the renamed first row and the appended row and restores the state
		// reached by post.
		list.revert();
		assertEquals("Bernd,Anne,Dora,Emil", names(list, "name"));
		assertFalse(list.hasChanged());
	}

	@Test
	void detailsFollowTheMasterAndPostWithItsKeys() throws Throwable {
		// Selecting customer index 1 (id 2) limits the orders to c, d and e; order index 0 is then
		// c (id 3), whose only item is "Mutter".
		kunden.setActiveRowIndex(1);
		assertEquals("c,d,e", names(auftraege, "text"));
		auftraege.setActiveRowIndex(0);
		assertEquals("Mutter", names(posten, "artikel"));
		kunden.setActiveRowIndex(0);
		assertEquals("a,b", names(auftraege, "text"));
		auftraege.setActiveRowIndex(0);
		assertEquals("Schraube", names(posten, "artikel"));

		// neues Detail dritter Ebene unter Auftrag a, danach zeigt die Mitte die Aufträge von Bernd
		posten.setAsString(posten.appendRow(), "artikel", "Dübel");
		// Customer 0 is active here, so the new order is expected to get kunde_id 1 on post, and
		// the item appended above goes under order a.
		auftraege.setAsString(auftraege.appendRow(), "text", "f");
		// Index 3 is past the last customer, so this adds a customer; the order appended after
		// selecting it has no master key until post.
		kunden.setAsString(3, "name", "Dora");
		kunden.setActiveRowIndex(3);
		auftraege.setAsString(auftraege.appendRow(), "text", "g");
		kunden.setActiveRowIndex(1);
		kunden.setAsString(1, "name", "Bernd B");
		// A single post on the top master is expected to write all three levels and fill each new
		// detail's foreign key from its master's key, including the generated id of the new
		// customer.
		kunden.post();

		assertEquals("1", value(session, "SELECT auftrag_id FROM l_posten WHERE artikel = 'Dübel'"));
		assertEquals("1", value(session, "SELECT kunde_id FROM l_auftrag WHERE text = 'f'"));
		assertEquals("Dora", value(session, "SELECT k.name FROM l_auftrag a JOIN l_kunde k ON k.id = a.kunde_id WHERE a.text = 'g'"));
		assertEquals("Bernd B", value(session, "SELECT name FROM l_kunde WHERE id = 2"));
	}

	@Test
	void detailsFollowAnotherMasterRowAtTheSameIndex() throws Throwable {
		// dritte Ebene: Auftrag 0 ist in beiden Sichten aktiv, die Posten folgen dem Kunden
		kunden.setActiveRowIndex(0);
		// Order index 0 is active under both customers; the items must follow the order at that
		// index for the customer that is active now (order c, then order a).
		auftraege.setActiveRowIndex(0);
		kunden.setActiveRowIndex(1);
		auftraege.setActiveRowIndex(0);
		assertEquals("Mutter", names(posten, "artikel"));
		kunden.setActiveRowIndex(0);
		assertEquals("Schraube", names(posten, "artikel"));
		posten.setAsString(posten.appendRow(), "artikel", "Dübel");

		// neuer Kunde vor dem aktiven Kunden Bernd
		kunden.setActiveRowIndex(1);
		// insertRow(false) places the new customer before the active one; it has no orders yet, so
		// the order list is expected to be empty.
		kunden.setAsString(kunden.insertRow(false), "name", "Dora");
		assertEquals("", names(auftraege, "text"));
		auftraege.setAsString(auftraege.appendRow(), "text", "g");
		kunden.post();

		assertEquals("1", value(session, "SELECT auftrag_id FROM l_posten WHERE artikel = 'Dübel'"));
		assertEquals("Dora", value(session, "SELECT k.name FROM l_auftrag a JOIN l_kunde k ON k.id = a.kunde_id WHERE a.text = 'g'"));
	}

	@Test
	void activeRowAfterRemovingAndInsertingRows() throws Throwable {
		Kunden k = new Kunden();
		Details a = new Details("l_auftrag", "kunde_id", "text", k);
		k.fetch();
		a.fetch();
		// Customer id 2 shows c, d, e, and index 2 (e) is active. Removing row 0 shifts e to index
		// 1, and the active index follows it.
		k.setActiveRowIndex(1);
		a.setActiveRowIndex(2);
		a.removeRow(0);
		assertEquals(1, a.getActiveRowIndex());
		assertEquals("d,e", names(a, "text"));

		// Inserting at index 1 returns that index, and the active index is expected to stay 1.
		assertEquals(1, a.insertRow(1));
		assertEquals(1, a.getActiveRowIndex());
		a.setActiveRowIndex(0);
		a.revert();
		assertEquals(0, a.getActiveRowIndex());
		assertEquals("d", a.getActiveRowValues().getAsString("text"));

		// Reverting while the inserted row exists is expected to leave no active row (-1) and the
		// rows d and e.
		a.insertRow(1);
		a.revert();
		assertEquals(-1, a.getActiveRowIndex());
		assertEquals("d,e", names(a, "text"));

		k.setActiveRowIndex(0);
		assertEquals("a,b", names(a, "text"));
		// reset empties the detail list completely, so the row count becomes 0.
		a.reset();
		assertEquals(0, a.getRowCount());

		// einfache Liste: eine Zeile vor der aktiven wird entfernt
		Kunden list = new Kunden();
		list.fetch();
		// Removing a row before the active one keeps the same row active, now at index 1.
		list.setActiveRowIndex(2);
		list.removeRow(0);
		assertEquals("Clara", list.getActiveRowValues().getAsString("name"));
		// Index 9 is past the end of the three-row list, so insertRow is expected to throw.
		assertThrows(YProgramException.class, () -> list.insertRow(9));
		list.setActiveRowIndex(0);
		assertEquals(0, list.getActiveRowIndex());
	}
}
