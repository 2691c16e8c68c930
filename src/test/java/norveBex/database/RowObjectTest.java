/*
 * Tests single-row objects over three kinds of row definition. Persons are a standard row with an
 * embedded foreign-key firm. Customers are an extension row that shares its primary key with a
 * person. Person-tag links are a link row with a composite key. Tables are dropped and recreated
 * before every test and seeded with two firms, one person (id 1) and two tags. Each test writes
 * fields by name, posts, and then checks the tables with value queries or reads the row back
 * through a second object. The last test checks which exception types unique and foreign-key
 * violations turn into.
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

/** Zeilenobjekte über Standard-, Erweiterungs- und Verbindungszeilen. */
class RowObjectTest {

	/**
	 * Opened once in connect and passed explicitly to every row object.
	 */
	static TestSession session;

	static class FirmaDef extends YStandardRowDefinition {
		FirmaDef() throws YProgramException {
			super("r_firma", "id");
			addColumnDefinition("firmenname", YColumnDefinition.FieldType.STRING);
		}
	}

	/**
	 * firma_id is an embedded foreign key; its factory method supplies a FirmaDef, so the firm's
	 * columns can be reached from a person.
	 */
	static class PersonDef extends YStandardRowDefinition {
		PersonDef() throws YProgramException {
			super("r_person", "id");
			addColumnDefinition("name", YColumnDefinition.FieldType.STRING).setNotNull();
			addColumnDefinition("email", YColumnDefinition.FieldType.STRING);
			addFkEmbeddedDefinition(new YFkEmbeddedColumnDefinition("firma_id", false) {
				@Override
				protected YStandardRowDefinition createEmbeddedRowDefinition() throws YProgramException {
					return new FirmaDef();
				}
			});
		}
	}

	static class TagDef extends YStandardRowDefinition {
		TagDef() throws YProgramException {
			super("r_tag", "id");
			addColumnDefinition("bezeichnung", YColumnDefinition.FieldType.STRING).setNotNull();
		}
	}

	/** Person mit dem Firmennamen ihrer Firma. */
	static class Person extends YRowObject {
		Person(TestSession session) throws YProgramException {
			super(session, new PersonDef());
		}

		@Override
		protected void construct() throws YProgramException {
			addFkEmbeddedAliasDefinition("firmenname", "firma_id", "firmenname");
			setDispFields(new String[] { "name", "email", "firmenname" });
		}
	}

	/** Kunde als Erweiterung einer Person. */
	static class Kunde extends YRowObject {
		Kunde(TestSession session) throws YProgramException {
			super(session, new YExtensionRowDefinition("r_kunde",
				new YPFkEmbeddedColumnDefinition("id", YExplicitDependency.NO, false) {
					@Override
					protected YStandardRowDefinition createEmbeddedRowDefinition() throws YProgramException {
						return new PersonDef();
					}
				}) {
				{
					addColumnDefinition("rabatt", YColumnDefinition.FieldType.INT);
				}
			});
		}

		@Override
		protected void construct() throws YProgramException {
			addExtendedAliasDefinition("name", "name");
			setDispFields(new String[] { "name", "rabatt" });
		}
	}

	/**
	 * Link over r_person_tag: person_id and the embedded tag_id together form its composite key,
	 * and notiz is an extra column.
	 */
	static class PersonTagDef extends YLinkRowDefinition {
		PersonTagDef() throws YProgramException {
			super("r_person_tag", "person_id", YExplicitDependency.NO,
				new YPFkEmbeddedColumnDefinition("tag_id", YExplicitDependency.NO, false) {
					@Override
					protected YStandardRowDefinition createEmbeddedRowDefinition() throws YProgramException {
						return new TagDef();
					}
				});
			addColumnDefinition("notiz", YColumnDefinition.FieldType.STRING);
		}
	}

	/** Verbindung Person-Tag mit der Bezeichnung des Tags. */
	static class PersonTag extends YRowObject {
		PersonTag(TestSession session) throws YProgramException {
			super(session, new PersonTagDef());
		}

		@Override
		protected void construct() throws YProgramException {
			addExtendedAliasDefinition("bezeichnung", "bezeichnung");
			setDispFields(new String[] { "bezeichnung", "notiz" });
		}
	}

	@BeforeAll
	static void connect() throws Throwable {
		session = TestDatabase.connect();
	}

	@BeforeEach
	void createTables() throws Throwable {
		// Drops run child-first and creates run parent-first because of the REFERENCES
		// constraints.
		sql(session, "DROP TABLE IF EXISTS r_person_tag, r_kunde, r_tag, r_person, r_firma",
			"CREATE TABLE r_firma (id serial PRIMARY KEY, firmenname text)",
			"CREATE TABLE r_person (id serial PRIMARY KEY, name text NOT NULL, email text UNIQUE, firma_id int REFERENCES r_firma)",
			"CREATE TABLE r_kunde (id int PRIMARY KEY REFERENCES r_person, rabatt int)",
			"CREATE TABLE r_tag (id serial PRIMARY KEY, bezeichnung text NOT NULL)",
			"CREATE TABLE r_person_tag (tag_id int REFERENCES r_tag, person_id int REFERENCES r_person, notiz text, PRIMARY KEY (tag_id, person_id))",
			"INSERT INTO r_firma (firmenname) VALUES ('Acme'), ('Globex')",
			"INSERT INTO r_person (name) VALUES ('Bernd')",
			"INSERT INTO r_tag (bezeichnung) VALUES ('gold'), ('silber')");
	}

	@Test
	void insertFetchUpdateRevertDelete() throws Throwable {
		Person p = new Person(session);
		p.setAsString("name", "Anna");
		p.setAsString("email", "anna@example.org");
		// The firm id and name given are for the existing second firm; the firm count check below
		// expects no new firm row.
		p.setAsString("firma_id", "2");
		p.setAsString("firmenname", "Globex");
		p.post();
		int id = p.getAsInt("id");
		// The seed person already holds serial id 1, so the first new person gets id 2.
		assertEquals(2, id);
		assertEquals("2", value(session, "SELECT count(*) FROM r_firma"));

		Person q = new Person(session);
		// Starts at -2, so the check after revert proves the listener ran and last reported active
		// row 0.
		int[] eventRow = { -2 };
		q.addChangeEventListener(event -> eventRow[0] = event.getActivRowIndex());
		q.fetch(id);
		assertEquals("Anna", q.getAsString("name"));
		assertEquals("Globex", q.getAsString("firmenname"));
		q.setAsString("name", "Anna Alt");
		q.post();
		assertEquals("Anna Alt", value(session, "SELECT name FROM r_person WHERE id = 2"));

		q.setAsString("name", "Falsch");
		q.revert();
		assertEquals("Anna Alt", q.getAsString("name"));
		assertEquals(0, eventRow[0]);

		// clear then post deletes the person row; the firm it pointed to stays, so the firm count
		// is still 2.
		q.clear();
		q.post();
		assertEquals("0", value(session, "SELECT count(*) FROM r_person WHERE id = 2"));
		assertEquals("2", value(session, "SELECT count(*) FROM r_firma"));

		// eine sichtbare NOT-NULL-Spalte der eingebetteten Firma ohne Alias hat kein Feld
		YRowObject bare = new YRowObject(session, new PersonDef()) {
			@Override
			protected void construct() throws YProgramException {
				getFkEmbeddedRowDefinition("firma_id").getColumnDefinition("firmenname").setNotNull().setVisible();
			}
		};
		bare.setAsString("name", "Carl");
		bare.setAsString("firma_id", "1");
		bare.post();
		assertEquals("1", value(session, "SELECT firma_id FROM r_person WHERE name = 'Carl'"));

		// ein Array nach einer NULL-Spalte
		sql(session, "ALTER TABLE r_person ADD notiz text, ADD spitznamen text[]",
			"UPDATE r_person SET spitznamen = '{Bernie,B}' WHERE id = 1");
		YRowObject arrays = new YRowObject(session, new YStandardRowDefinition("r_person", "id") {
			{
				addColumnDefinition("notiz", YColumnDefinition.FieldType.STRING);
				// getNColumns() gives the next free column index; the array is expected to read
				// back as its literal text even though the preceding column is NULL.
				addColumnDefinition(new YColumnDefinition(getNColumns(), "spitznamen", YColumnDefinition.FieldType.STRING, true, false, false));
			}
		}) {
			// Nothing to configure: no aliases or display fields are needed for this read.
			@Override
			protected void construct() {
			}
		};
		arrays.fetch(1);
		assertEquals("{Bernie,B}", arrays.getAsString("spitznamen"));
	}

	@Test
	void extensionForAnExistingPerson() throws Throwable {
		Kunde k = new Kunde(session);
		k.setAsString("id", "1");
		k.setAsString("name", "Bernd");
		k.setAsString("rabatt", "5");
		// Person 1 already exists, so the post is expected to insert only the r_kunde row and keep
		// a single person.
		k.post();
		assertEquals("1", value(session, "SELECT count(*) FROM r_person"));
		assertEquals("5", value(session, "SELECT rabatt FROM r_kunde WHERE id = 1"));
		Kunde fetched = new Kunde(session);
		// The name is read through the extension alias from the joined person row.
		fetched.fetch(1);
		assertEquals("Bernd", fetched.getAsString("name"));
	}

	@Test
	void linkRowInsertedAndDeleted() throws Throwable {
		PersonTag link = new PersonTag(session);
		link.setAsString("tag_id", "2");
		link.setAsString("bezeichnung", "silber");
		link.setAsString("person_id", "1");
		link.setAsString("notiz", "neu");
		// The tag already exists, so only the link row is inserted and the tag count stays 2.
		link.post();
		assertEquals("2:1:neu", value(session, "SELECT tag_id || ':' || person_id || ':' || notiz FROM r_person_tag"));
		assertEquals("2", value(session, "SELECT count(*) FROM r_tag"));

		PersonTag fetched = new PersonTag(session);
		// The composite key is passed in the order tag_id, person_id.
		fetched.fetch(2, 1);
		assertEquals("silber", fetched.getAsString("bezeichnung"));
		// clear then post deletes the link row by its composite key.
		fetched.clear();
		fetched.post();
		assertEquals("0", value(session, "SELECT count(*) FROM r_person_tag"));
	}

	@Test
	void linkRowPostedThroughAList() throws Throwable {
		YRowObjectList links = new YRowObjectList(session, new PersonTagDef()) {
			@Override
			protected void construct() throws YProgramException {
				// Same alias as in PersonTag, built here from the embedded definition looked up by
				// its foreign-key column.
				addAliasDefinition("bezeichnung", getFkEmbeddedRowDefinition("tag_id"), "bezeichnung");
			}
		};
		// The link table is empty after fetch; writing to index 0, which equals the row count, is
		// expected to add the row.
		links.fetch();
		links.setAsString(0, "tag_id", "1");
		links.setAsString(0, "person_id", "1");
		links.setAsString(0, "bezeichnung", "gold");
		links.post();
		assertEquals("1:1", value(session, "SELECT tag_id || ':' || person_id FROM r_person_tag"));
		assertEquals("2", value(session, "SELECT count(*) FROM r_tag"));
	}

	@Test
	void uniqueAndForeignKeyViolations() throws Throwable {
		Person p = new Person(session);
		p.setAsString("name", "Anna");
		p.setAsString("email", "anna@example.org");
		p.post();
		Person twin = new Person(session);
		twin.setAsString("name", "Anna 2");
		twin.setAsString("email", "anna@example.org");
		// The duplicate email hits the UNIQUE constraint, which must surface as YUniqueException
		// and leave no open transaction behind.
		assertThrows(YUniqueException.class, twin::post);
		assertFalse(session.getDatabase().isInTransaction());

		PersonTag link = new PersonTag(session);
		link.setAsString("tag_id", "1");
		link.setAsString("bezeichnung", "gold");
		link.setAsString("person_id", "99");
		// No person 99 exists, so the REFERENCES check fails and must surface as YFKException.
		assertThrows(YFKException.class, link::post);
	}
}
