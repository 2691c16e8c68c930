/*
 * Binds row lists and row objects to Swing components and drives dialogs from background threads,
 * so it needs a display. YJTableManager maps display columns to table columns with combo box
 * editors for domain and lookup columns. YJPanelManager finds the components of a panel by their
 * names and fills them from the active row. The connect and error dialogs are modal and run on
 * other threads. Helper methods poll for them by title and click their buttons on the event
 * thread.
 */
package norveBex.swing;

import norveBex.TestDatabase;
import norveBex.TestSession;
import norveBex.base.YLookUpDomain;
import norveBex.base.YProgramException;
import norveBex.database.YColumnDefinition;
import norveBex.database.YPGDatabase;
import norveBex.database.YRowObject;
import norveBex.database.YRowObjectList;
import norveBex.database.YStandardRowDefinition;
import norveBex.database.YSubRowObjectList;
import norveBex.utils.YConfigFile;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static norveBex.TestDatabase.sql;
import static norveBex.TestDatabase.value;
import static org.junit.jupiter.api.Assertions.*;

/** Tabellen-, Panel- und Dialogbindung unter einer Anzeige (Xvfb). */
class SwingTest {

	static TestSession session;
	/**
	 * Stored as the first person's passwort; the panel test expects it to stay unchanged when that
	 * row's password field is never edited.
	 */
	static final String HASH_ANNA = "md5aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa";

	/**
	 * Department list whose rows display their name, so lookups into it show names instead of ids.
	 */
	static class Abteilungen extends YRowObjectList {
		Abteilungen() throws YProgramException {
			super(SwingTest.session, new YStandardRowDefinition("s_abteilung", "id") {
				{
					addColumnDefinition("name", YColumnDefinition.FieldType.STRING);
				}
			});
		}

		@Override
		protected void construct() throws YProgramException {
			setToStringField("name");
			setOrder("id");
		}
	}

	@BeforeAll
	static void connect() throws Throwable {
		session = TestDatabase.connect();
	}

	@BeforeEach
	void createTables() throws Throwable {
		sql(session, "DROP TABLE IF EXISTS s_notiz, s_person, s_abteilung",
			"CREATE TABLE s_abteilung (id serial PRIMARY KEY, name text)",
			"CREATE TABLE s_person (id serial PRIMARY KEY, name text, status text, abteilung_id int, passwort text)",
			"INSERT INTO s_abteilung (name) VALUES ('Aa'), ('Bee'), ('Cee')",
			"INSERT INTO s_person (name, status, abteilung_id, passwort) VALUES ('Anna', 'a', 3, '" + HASH_ANNA + "'), ('Bernd', NULL, 1, NULL)");
	}

	/** Wählt den Eintrag mit diesem Text, wie ein Benutzer in der Liste. */
	static void select(JComboBox<?> comboBox, String text) {
		for (int i = 0; i < comboBox.getItemCount(); i++) {
			if (comboBox.getItemAt(i) != null && text.equals(comboBox.getItemAt(i).toString())) {
				comboBox.setSelectedIndex(i);
			}
		}
	}

	/**
	 * status is shown through a fixed domain (a and b with their labels) and abteilung_id through
	 * the department list by id; passwort is not a display field, so the table has three columns.
	 */
	static YRowObjectList personen() throws Throwable {
		Abteilungen abteilungen = new Abteilungen();
		abteilungen.fetch();
		YRowObjectList personen = new YRowObjectList(session, new YStandardRowDefinition("s_person", "id") {
			{
				addColumnDefinition("name", YColumnDefinition.FieldType.STRING);
				addColumnDefinition("status", YColumnDefinition.FieldType.STRING);
				addColumnDefinition("abteilung_id", YColumnDefinition.FieldType.INT);
				addColumnDefinition("passwort", YColumnDefinition.FieldType.STRING);
			}
		}) {
			@Override
			protected void construct() throws YProgramException {
				setLookUp("status", new YLookUpDomain(new String[] { "a", "b" }, new String[] { "aktiv", "beendet" }));
				setLookUp("abteilung_id", abteilungen, "id");
				setDispFields("name", "status", "abteilung_id");
				setOrder("id");
			}
		};
		personen.fetch();
		return personen;
	}

	@Test
	void tableShowsAndEditsDomainAndLookUpColumns() throws Throwable {
		YRowObjectList personen = personen();
		JTable table = new JTable();
		YJTableManager.createTableManager(table, personen);
		// Row 0 has status a and department 3, and row 1 has a NULL status that must stay a null
		// cell.
		assertEquals("aktiv", table.getValueAt(0, 1).toString());
		assertEquals("Cee", table.getValueAt(0, 2).toString());
		assertNull(table.getValueAt(1, 1));

		assertTrue(table.editCellAt(0, 1));
		JComboBox<?> domain = (JComboBox<?>) table.getEditorComponent();
		assertEquals("aktiv", domain.getSelectedItem().toString());
		select(domain, "beendet");

		assertTrue(table.editCellAt(0, 2));
		JComboBox<?> lookUp = (JComboBox<?>) table.getEditorComponent();
		assertEquals("Cee", lookUp.getSelectedItem().toString());
		select(lookUp, "Bee");

		// After the selection change the list's active row follows the table; the post then stores
		// both combo box edits of row 0 (b and 2).
		table.setRowSelectionInterval(1, 1);
		assertEquals(1, personen.getActiveRowIndex());
		personen.post();
		assertEquals("b:2", value(session, "SELECT status || ':' || abteilung_id FROM s_person WHERE id = 1"));
		// The lookup list keeps the id order of the departments, so index 1 is the second
		// department.
		assertEquals("Bee", new YListModel(personen.getColumnDefinition("abteilung_id").getLookUpList()).getElementAt(1).toString());
	}

	@Test
	void panelFillsFieldsAndStoresOnlyEdits() throws Throwable {
		YRowObjectList personen = personen();
		JPanel panel = new JPanel();
		JTextField name = new JTextField();
		name.setName("name");
		JRadioButton aktiv = new JRadioButton();
		// The part after the colon is the column value that the radio button stands for.
		aktiv.setName("status:a");
		JRadioButton beendet = new JRadioButton();
		beendet.setName("status:b");
		ButtonGroup group = new ButtonGroup();
		group.add(aktiv);
		group.add(beendet);
		JPasswordField passwort = new JPasswordField();
		passwort.setName("passwort");
		panel.add(name);
		panel.add(aktiv);
		panel.add(beendet);
		panel.add(passwort);
		YJPanelManager.createPanelManager(panel, personen);

		personen.setActiveRowIndex(0);
		assertEquals("Anna", name.getText());
		assertTrue(aktiv.isSelected());
		// The text edit must survive the switch to another row and be stored by the later post.
		name.setText("Anna Alt");
		personen.setActiveRowIndex(1);
		assertEquals("Bernd", name.getText());
		// A NULL status selects no radio button.
		assertFalse(aktiv.isSelected() || beendet.isSelected());
		passwort.setText("neu");
		personen.setActiveRowIndex(0);
		personen.post();

		assertEquals("Anna Alt:a:" + HASH_ANNA, value(session, "SELECT name || ':' || status || ':' || passwort FROM s_person WHERE id = 1"));
		assertNull(value(session, "SELECT status FROM s_person WHERE id = 2"));
		// A new password is expected in the column as YPGDatabase.cryptMd5 of the typed text with
		// TestDatabase.USER, while the untouched row keeps its stored value.
		assertEquals(YPGDatabase.cryptMd5("neu".toCharArray(), TestDatabase.USER),
			value(session, "SELECT passwort FROM s_person WHERE id = 2"));
	}

	@Test
	void panelLabelsTheTableOfASubList() throws Throwable {
		sql(session, "CREATE TABLE s_notiz (id serial PRIMARY KEY, person_id int REFERENCES s_person, text text)");
		YRowObject abteilung = new YRowObject(session, new YStandardRowDefinition("s_abteilung", "id") {
			{
				addColumnDefinition("name", YColumnDefinition.FieldType.STRING);
			}
		}) {
			@Override
			protected void construct() throws YProgramException {
				YRowObjectList personen = new YRowObjectList(session, new YStandardRowDefinition("s_person", "id") {
					{
						addFkDefinition("abteilung_id");
						addColumnDefinition("name", YColumnDefinition.FieldType.STRING);
					}
				}) {
					@Override
					protected void construct() throws YProgramException {
						setName("personen");
						setMasterColumn("abteilung_id");
					}
				};
				new YSubRowObjectList(session, new YStandardRowDefinition("s_notiz", "id") {
					{
						addFkDefinition("person_id");
						addColumnDefinition("text", YColumnDefinition.FieldType.STRING);
					}
				}, "person_id", personen) {
					@Override
					protected void construct() throws YProgramException {
						setName("notizen");
					}
				}.setLabel("Notizen");
				addAttributList(personen);
			}
		};
		JPanel panel = new JPanel();
		JTable notizen = new JTable();
		// The dotted name gives the attribute list name, then the sublist name; the label attached
		// to the table must receive the sublist's label text.
		notizen.setName("personen.notizen");
		JLabel label = new JLabel();
		label.setLabelFor(notizen);
		panel.add(label);
		panel.add(notizen);
		YJPanelManager.createPanelManager(panel, abteilung);
		assertEquals("Notizen", label.getText());
	}

	/**
	 * Searches depth-first and returns the first button with this text, or null.
	 */
	static AbstractButton button(Container container, String text) {
		for (Component comp : container.getComponents()) {
			if (comp instanceof AbstractButton && text.equals(((AbstractButton) comp).getText())) {
				return (AbstractButton) comp;
			}
			if (comp instanceof Container) {
				AbstractButton found = button((Container) comp, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Wartet auf ein sichtbares Dialogfenster mit diesem Titel. */
	static JDialog dialog(String title) throws Throwable {
		// Polls up to 100 times at 50 ms, so it waits about five seconds before failing.
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
					return (JDialog) window;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("Kein Dialog: " + title);
	}

	static void click(AbstractButton button) throws Throwable {
		// invokeLater runs the click on the event thread without blocking the test thread while a
		// modal dialog is open.
		SwingUtilities.invokeLater(button::doClick);
	}

	@Test
	void connectDialog(@TempDir Path dir) throws Throwable {
		Path file = dir.resolve("db.conf");
		DlgConnect dlg = new DlgConnect(null, "Anmeldung", new YConfigFile(file.toString()));
		dlg.setUser("ich");
		// execute blocks while the modal dialog is shown, so it runs on a pool thread and its
		// result is read later.
		CompletableFuture<Boolean> result = CompletableFuture.supplyAsync(dlg::execute);
		dialog("Anmeldung");
		click(button(dlg.getContentPane(), "Login"));
		// The first Login is expected to show a notice, leave the dialog open and keep execute
		// from returning.
		dialog("Hinweis").dispose();
		Thread.sleep(200);
		assertFalse(result.isDone());
		assertTrue(dlg.isShowing());

		// invokeAndWait makes sure the URL is set before the save click runs.
		SwingUtilities.invokeAndWait(() -> dlg.setURL("jdbc:postgresql://localhost:5432/norvebex"));
		SwingUtilities.invokeAndWait(button(dlg.getContentPane(), "Speichern")::doClick);
		// Save writes the driver and the URL into the config file given to the dialog.
		assertEquals("JDBCDriver=org.postgresql.Driver\nDBURL=jdbc:postgresql://localhost:5432/norvebex\n", Files.readString(file));
		click(button(dlg.getContentPane(), "Abbruch"));
		assertFalse(result.get(5, TimeUnit.SECONDS));

		result = CompletableFuture.supplyAsync(dlg::execute);
		dialog("Anmeldung");
		click(button(dlg.getContentPane(), "Login"));
		// A second Login is expected to succeed and keep the user name that was set.
		assertTrue(result.get(5, TimeUnit.SECONDS));
		assertEquals("ich", dlg.getUser());

		result = CompletableFuture.supplyAsync(dlg::execute);
		dialog("Anmeldung");
		// Closing the window must end execute with false, like Abbruch.
		SwingUtilities.invokeLater(() -> dlg.dispatchEvent(new WindowEvent(dlg, WindowEvent.WINDOW_CLOSING)));
		assertFalse(result.get(5, TimeUnit.SECONDS));
	}

	@Test
	void errorDisplayWithoutParentAndCenteredWindow() throws Throwable {
		// showYException blocks until the dialog is dismissed, so it runs on a pool thread.
		CompletableFuture<Void> shown = CompletableFuture.runAsync(
			() -> Utils.showYException("keine Komponente", new YProgramException("Quelle", "kaputt")));
		JDialog error = dialog("Programmfehler");
		SwingUtilities.invokeAndWait(error::dispose);
		shown.get(5, TimeUnit.SECONDS);

		JFrame frame = new JFrame();
		frame.setSize(200, 100);
		Utils.centerWindow(frame);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Centering uses integer division: a 1024x768 screen gives x = (1024-200)/2 = 412 and y =
		// (768-100)/2 = 334.
		assertEquals((screen.width - 200) / 2, frame.getX());
		assertEquals((screen.height - 100) / 2, frame.getY());
		frame.dispose();
	}
}
