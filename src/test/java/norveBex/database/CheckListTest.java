/*
 * Tests check lists and matrix lists over the link table c_kunde_tag between customers and tags.
 * Before each test the tables are recreated with three customers, three tags and links (1,1),
 * (2,2) and (3,3), and every expected string depends on that seed. Tags lists every tag for one
 * customer with an is_checked flag, and posting turns changed flags into link rows. Matrix
 * combines customers with tags, optionally restricted to one left master.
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

/** Checklisten und Matrixlisten über eine n:m-Verbindungstabelle. */
class CheckListTest {

	static TestSession session;

	/**
	 * Anonymous subclass of YStandardRowDefinition keyed by id with one STRING column; serves for
	 * both c_tag and c_kunde.
	 */
	static YStandardRowDefinition table(String name, String textColumn) throws YProgramException {
		YStandardRowDefinition definition = new YStandardRowDefinition(name, "id") {
		};
		definition.addColumnDefinition(textColumn, YColumnDefinition.FieldType.STRING);
		return definition;
	}

	static class Tags extends YCheckList {
		Tags() throws YProgramException {
			// The link definition names the table, the key toward the customer (kunde_id) and the
			// key toward c_tag (tag_id). The initializer exposes the tag's bezeichnung through an
			// alias and adds the link's own note column.
			super(CheckListTest.session, new YCheckRowDefinition("c_kunde_tag", "kunde_id", YExplicitDependency.NO,
				"tag_id", table("c_tag", "bezeichnung")) {
				{
					addAliasDefinition("bezeichnung", getRFkRowDefinition(), "bezeichnung");
					addColumnDefinition("note", YColumnDefinition.FieldType.STRING);
				}
			});
		}

		@Override
		protected void construct() throws YProgramException {
			// Ordering by t1.id keeps the tags in insert order, gold, silber, bronze, which the
			// checked() strings rely on.
			setOrder("t1.id");
		}
	}

	static class Matrix extends YMatrixList {
		Matrix(String leftMaster) throws YProgramException {
			super(CheckListTest.session, new YMatrixRowDefinition("c_kunde_tag",
				new YPFkEmbeddedColumnDefinition("kunde_id", YExplicitDependency.NO, false) {
					@Override
					protected YStandardRowDefinition createEmbeddedRowDefinition() throws YProgramException {
						return table("c_kunde", "name");
					}
				},
				new YPFkEmbeddedColumnDefinition("tag_id", YExplicitDependency.NO, false) {
					@Override
					protected YStandardRowDefinition createEmbeddedRowDefinition() throws YProgramException {
						return table("c_tag", "bezeichnung");
					}
				}) {
				{
					addAliasDefinition("name", getFkEmbeddedRowDefinition("kunde_id"), "name");
					addAliasDefinition("bezeichnung", getFkEmbeddedRowDefinition("tag_id"), "bezeichnung");
				}
			}, leftMaster);
		}

		@Override
		protected void construct() throws YProgramException {
			// Sorting by customer name and then tag name makes bronze the first tag of each
			// customer, e.g. row 0 is Anna with bronze.
			setOrder("name", "bezeichnung");
		}
	}

	@BeforeAll
	static void connect() throws Throwable {
		session = TestDatabase.connect();
	}

	@BeforeEach
	void createTables() throws Throwable {
		// Each test starts from the same links; only (2,2) carries a note, 'alt'.
		sql(session, "DROP TABLE IF EXISTS c_kunde_tag, c_tag, c_kunde",
			"CREATE TABLE c_kunde (id serial PRIMARY KEY, name text)",
			"CREATE TABLE c_tag (id serial PRIMARY KEY, bezeichnung text)",
			"CREATE TABLE c_kunde_tag (kunde_id int REFERENCES c_kunde, tag_id int REFERENCES c_tag, note text, PRIMARY KEY (kunde_id, tag_id))",
			"INSERT INTO c_kunde (name) VALUES ('Anna'), ('Bernd'), ('Clara')",
			"INSERT INTO c_tag (bezeichnung) VALUES ('gold'), ('silber'), ('bronze')",
			"INSERT INTO c_kunde_tag VALUES (1, 1, NULL), (2, 2, 'alt'), (3, 3, NULL)");
	}

	/**
	 * Appends each row's bezeichnung with "+ " when checked and "- " otherwise, e.g. customer 3 at
	 * first gives "gold- silber- bronze+ ".
	 */
	static String checked(YDatabaseList list) throws Throwable {
		StringBuilder text = new StringBuilder();
		for (int iRow = 0; iRow < list.getRowCount(); iRow++) {
			text.append(list.getAsString(iRow, "bezeichnung")).append(list.getAsBool(iRow, "is_checked") ? "+ " : "- ");
		}
		return text.toString();
	}

	@Test
	void checkUncheckPost() throws Throwable {
		Tags tags = new Tags();
		tags.fetch(3);
		assertEquals("gold- silber- bronze+ ", checked(tags));
		tags.setAsBool(0, "is_checked", true);
		tags.setAsBool(2, "is_checked", false);
		// Checking gold and unchecking bronze leaves customer 3 linked only to tag 1, while the
		// total stays at 3 links.
		tags.post();
		assertEquals("1", value(session, "SELECT string_agg(tag_id::text, ',') FROM c_kunde_tag WHERE kunde_id = 3"));
		assertEquals("3", value(session, "SELECT count(*) FROM c_kunde_tag"));
		tags.fetch(3);
		assertEquals("gold+ silber- bronze- ", checked(tags));
	}

	@Test
	void changeDataColumnOfLink() throws Throwable {
		Tags tags = new Tags();
		// Row 1 is silber, which customer 2 already links, so the note change updates that
		// existing link row.
		tags.fetch(2);
		tags.setAsString(1, "note", "neu");
		tags.post();
		assertEquals("neu", value(session, "SELECT note FROM c_kunde_tag WHERE kunde_id = 2 AND tag_id = 2"));
	}

	@Test
	void matrixWithoutAndWithLeftMaster() throws Throwable {
		// Without a left master the matrix has 3 × 3 = 9 rows. Row 0, Anna with bronze, has no
		// link, so kunde_id is empty. Row 1, Anna with gold, is link (1,1).
		Matrix matrix = new Matrix(null);
		matrix.fetch();
		assertEquals(9, matrix.getRowCount());
		assertEquals("Anna", matrix.getAsString(0, "name"));
		assertEquals("bronze", matrix.getAsString(0, "bezeichnung"));
		assertEquals("1", matrix.getAsString(1, "kunde_id"));
		assertEquals("", matrix.getAsString(0, "kunde_id"));

		// With kunde_id as left master, fetch(2) returns Bernd's three rows bronze, gold, silber.
		// Only silber in row 2 is linked, so tag_id is empty in row 1 and 2 in row 2.
		Matrix row = new Matrix("kunde_id");
		row.fetch(2);
		assertEquals(3, row.getRowCount());
		assertEquals("Bernd", row.getAsString(2, "name"));
		assertEquals("", row.getAsString(1, "tag_id"));
		assertEquals("2", row.getAsString(2, "tag_id"));
	}
}
