/*
 * Tests JSONB key/value fields, first through a row object and then through a Swing table manager.
 * Before each test j_artikel is recreated with one row holding farbe, gewicht and herkunft. Edits
 * go through YJsonKVFieldValue by index or as whole text, and post writes them back to the column.
 */
package norveBex.database;

import norveBex.TestDatabase;
import norveBex.TestSession;
import norveBex.base.YProgramException;
import norveBex.swing.YJsonKVTableManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import javax.swing.JTable;

import static norveBex.TestDatabase.sql;
import static norveBex.TestDatabase.value;
import static org.junit.jupiter.api.Assertions.*;

/** JSON-Key/Value-Felder: lesen, ändern, Schlüssel hinzufügen, speichern; auch über die Tabelle. */
class JsonKVTest {

	static TestSession session;

	static class Artikel extends YRowObject {
		Artikel() throws YProgramException {
			super(JsonKVTest.session, new YStandardRowDefinition("j_artikel", "id") {
				{
					addColumnDefinition("merkmale", YColumnDefinition.FieldType.JSONKV);
				}
			});
		}

		@Override
		protected void construct() {
		}
	}

	@BeforeAll
	static void connect() throws Throwable {
		session = TestDatabase.connect();
	}

	@BeforeEach
	void createTable() throws Throwable {
		sql(session, "DROP TABLE IF EXISTS j_artikel",
			"CREATE TABLE j_artikel (id serial PRIMARY KEY, merkmale jsonb)",
			"INSERT INTO j_artikel (merkmale) VALUES ('{\"farbe\": \"rot\", \"gewicht\": 12.5, \"herkunft\": \"DE\"}')");
	}

	/**
	 * Renders the pairs in index order as key=value;, e.g. the seed gives
	 * "farbe=rot;gewicht=12.5;herkunft=DE;".
	 */
	static String pairs(YJsonKVFieldValue field) throws Throwable {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < field.getKeyCount(); i++) {
			text.append(field.getKey(i)).append('=').append(field.getValue(i)).append(';');
		}
		return text.toString();
	}

	@Test
	void readChangeAddPost() throws Throwable {
		Artikel artikel = new Artikel();
		artikel.fetch(1);
		YJsonKVFieldValue field = (YJsonKVFieldValue) artikel.getFieldValue("merkmale");
		assertEquals("farbe=rot;gewicht=12.5;herkunft=DE;", pairs(field));
		// Index 3 is one past the last key, so modifyKey(3, ...) and modifyValue(3, ...) add a new
		// pair. The quotes and the backslash in the values must survive the round trip to the
		// database.
		field.modifyValue(0, "rot \"dunkel\"");
		field.modifyKey(3, "preis");
		field.modifyValue(3, "9");
		field.modifyValue(2, "C:\\daten");
		artikel.post();
		assertEquals("rot \"dunkel\"", value(session, "SELECT merkmale->>'farbe' FROM j_artikel"));
		assertEquals("C:\\daten", value(session, "SELECT merkmale->>'herkunft' FROM j_artikel"));

		Artikel again = new Artikel();
		again.fetch(1);
		// After reloading, the order is farbe, preis, gewicht, herkunft rather than the edit
		// order, and herkunft holds the value set at index 2.
		assertEquals("farbe=rot \"dunkel\";preis=9;gewicht=12.5;herkunft=C:\\daten;",
			pairs((YJsonKVFieldValue) again.getFieldValue("merkmale")));

		// Zeilenumbrüche mit Wagenrücklauf, leeres Objekt, abgebrochener Text
		field.modifyValue("{\r\n\"a\": {},\r\n\"b\": \"x\"\r\n}");
		// Whole-text input with CRLF line breaks is accepted and an empty nested object stays
		// "{}". Truncated JSON leaves zero keys.
		assertEquals("a={};b=x;", pairs(field));
		field.modifyValue("{\"a\":");
		assertEquals(0, field.getKeyCount());

		YQueryDefiner definer = new YQueryDefiner(session);
		// The @> containment test with a JSONKV parameter finds the one row whose preis was set to
		// "9".
		definer.setParamSelect("SELECT merkmale FROM j_artikel WHERE merkmale @> :m(JSONKV):");
		definer.addColSpec("merkmale", "JSONKV", null, null);
		YQueryList list = definer.getQueryList();
		list.setSelectParamValue("m", "{\"preis\": \"9\"}");
		assertEquals(1, list.fetch().getRowCount());
	}

	@Test
	void tableOffersARowForANewKey() throws Throwable {
		Artikel artikel = new Artikel();
		JTable table = new JTable();
		// The table shows one row per key plus an empty row for a new key: three keys give four
		// rows. Filling row 3 adds another empty row, giving five. post writes the new key and
		// keeps gewicht.
		YJsonKVTableManager.createTableManager(table, artikel, "merkmale");
		artikel.fetch(1);
		assertEquals(4, table.getRowCount());
		assertEquals("", table.getValueAt(3, 0));
		table.setValueAt("preis", 3, 0);
		table.setValueAt("9", 3, 1);
		assertEquals(5, table.getRowCount());
		artikel.post();
		assertEquals("9", value(session, "SELECT merkmale->>'preis' FROM j_artikel"));
		assertEquals("12.5", value(session, "SELECT merkmale->>'gewicht' FROM j_artikel"));
	}
}
