/*
 * Tests lookups that display a stored code as text and set it back from text. status uses a fixed
 * domain a/b to aktiv/beendet, and abteilung_id uses a query list of departments. Person 0 belongs
 * to department 3, Cee, and person 1 has status b.
 */
package norveBex.database;

import norveBex.TestDatabase;
import norveBex.TestSession;
import norveBex.base.YLookUpDomain;
import norveBex.base.YProgramException;
import org.junit.jupiter.api.Test;

import static norveBex.TestDatabase.sql;
import static org.junit.jupiter.api.Assertions.*;

/** Domänen- und Listen-Lookups: Anzeige und Setzen über den Text. */
class LookUpTest {

	@Test
	void domainAndListLookUpsShownAndSetByText() throws Throwable {
		TestSession session = TestDatabase.connect();
		sql(session, "DROP TABLE IF EXISTS k_person, k_abteilung",
			"CREATE TABLE k_abteilung (id serial PRIMARY KEY, name text)",
			"CREATE TABLE k_person (id serial PRIMARY KEY, status text, abteilung_id int)",
			"INSERT INTO k_abteilung (name) VALUES ('Aa'), ('Bee'), ('Cee')",
			"INSERT INTO k_person (status, abteilung_id) VALUES ('a', 3), ('b', 1)");
		// The department list requires minid and shows its name column as each row's text through
		// setToStringField.
		YQueryList abteilungen = new YQueryList(session, "SELECT id, name FROM k_abteilung WHERE id >= :minid: ORDER BY id",
			new YColSpec[] { new YColSpec("id", "INT"), new YColSpec("name", "STRING") }) {
			@Override
			protected void construct() throws YProgramException {
				setToStringField("name");
			}
		};
		abteilungen.setSelectParamValue("minid", "1");
		abteilungen.fetch();
		YRowObjectList personen = new YRowObjectList(session, new YStandardRowDefinition("k_person", "id") {
			{
				addColumnDefinition("status", YColumnDefinition.FieldType.STRING);
				addColumnDefinition("abteilung_id", YColumnDefinition.FieldType.INT);
			}
		}) {
			@Override
			protected void construct() throws YProgramException {
				setLookUp("status", new YLookUpDomain(new String[] { "a", "b" }, new String[] { "aktiv", "beendet" }));
				setLookUp("abteilung_id", abteilungen, "id");
			}
		};
		personen.setOrder("t.id");
		personen.fetch();

		YLookUpDBFieldValue abteilung = (YLookUpDBFieldValue) personen.getFieldValue(0, "abteilung_id");
		YLookUpDomainFieldValue status = (YLookUpDomainFieldValue) personen.getFieldValue(1, "status");
		assertEquals("Cee", abteilung.toString());
		assertEquals("beendet", status.toString());
		// modifyLookUpValue maps display text back to the code: "aktiv" gives "a", "Bee" gives
		// department id "2", and the unknown "Dee" gives an empty value.
		status.modifyLookUpValue("aktiv");
		assertEquals("a", status.getValue());
		YLookUpDBFieldValue other = (YLookUpDBFieldValue) personen.getFieldValue(1, "abteilung_id");
		other.modifyLookUpValue("Bee");
		assertEquals("2", other.getValue());
		other.modifyLookUpValue("Dee");
		assertEquals("", other.getValue());

		// After refetching with minid 3 the list holds only Cee, and the field fetched earlier
		// still shows "Cee".
		abteilungen.setSelectParamValue("minid", "3");
		abteilungen.fetch();
		assertEquals("Cee", abteilung.toString());
	}
}
