package norveBex.database;

import norveBex.base.YException;
import norveBex.base.YProgramException;
import norveBex.base.YUserException;
import norveBex.base.YViewPortException;
import norveBex.database.YDBOChangeEvent.ChangeEventType;
import norveBex.database.YDBOChangeEvent.ChangeEventReason;

import java.util.Vector;

/**
 * Base for database lists that can be posted. It owns a set of YSubRowObjectLists that are
 * fetched, reset, reverted, cleared and posted together with it, always after this list's own
 * rows.
 */
public abstract class YPostableDBList extends YDatabaseList {


	YPostableRowDefinition postableRowDefinition = null;


	protected YPostableDBList(int finalizeLevel, YSession session, YPostableRowDefinition rowDefinition, String masterColumnName, YViewPort viewPort) throws YProgramException {


		// The level passed up is raised by one, so the superclass never sees 0. construct() and
		// finalizeDefinition() then run exactly once, in the constructor that was given 0.
		super(finalizeLevel + 1, session, rowDefinition, false, masterColumnName, viewPort);
		postableRowDefinition = rowDefinition;
		// This must exist before construct() runs, because addSubRowObjectList appends to it.
		subRowObjectLists = new Vector<YSubRowObjectList>(5, 5);


		try {
			if (finalizeLevel == 0) {
				construct();
				finalizeDefinition();
			}
		}
		catch (AssertionError e) {
			// Assertion failures raised while constructing or finalizing reach callers as
			// YProgramException.
			throw new YProgramException(this, e.toString());
		}

		// If construct() set no name, the table name is used.
		if (name == null) name = rowDefinition.getTableName();
	}


	protected YAliasColumnDefinition addAliasDefinition(String aliasName, YPostableRowDefinition rootRowDefinition, String rootColumnName) throws YProgramException {
		// Aliases can only be added before finalizeDefinition().
		if (isFinalized()) {
			throw new YProgramException(this, "Hinzufügen von Alias '" + aliasName + "' nach finalizeDefinition() ist nicht möglich.");
		}
		else {
			return postableRowDefinition.addAliasDefinition(aliasName, rootRowDefinition, rootColumnName);
		}
	}


	void addSubRowObjectList(YSubRowObjectList subRowObjectList) throws YProgramException {
		subRowObjectLists.add(subRowObjectList);
	}


	protected Vector<YSubRowObjectList> subRowObjectLists;


	public YSubRowObjectList findSubRowObjectList(String name) {
		for (YSubRowObjectList subRowObjectList : subRowObjectLists) {
			if (subRowObjectList.getName().equals(name)) {
				return subRowObjectList;
			}
		}

		return null;
	}


	public YSubRowObjectList getSubRowObjectList(String name) throws YProgramException {
		YSubRowObjectList subRowObjectList = findSubRowObjectList(name);

		if (subRowObjectList == null) {
			throw new YProgramException(this, "Die Liste \"" + this.name + "\" enthält keine YSubRowObjectList namens \"" + name + "\".");
		}
		else {
			return subRowObjectList;
		}
	}


	@Override public YPostableRowDefinition getPostableRowDefinition() throws YProgramException {
		return postableRowDefinition;
	}


	/**
	 * Liefert eingebettete Definition mit angegebenem Foreign-Key
	 * @param fkFieldName Fremdschlüsselspalte
	 * @return Die eingebettete Zeilendefinition mit dem angegebenem Foreign-Key
	 */
	protected YPostableRowDefinition getFkEmbeddedRowDefinition(String fkFieldName) throws YProgramException {
		return postableRowDefinition.getFkEmbeddedDefinition(fkFieldName).getEmbeddedRowDefinition();
	}


	@Override public YDatabaseList fetch() throws YException {
		super.fetch();

		for (YSubRowObjectList subList : subRowObjectLists) {
			subList.fetch();
		}

		return this;
	}


	@Override public YDatabaseList fetch(int objId) throws YException {
		super.fetch(objId);

		for (YSubRowObjectList subList : subRowObjectLists) {
			subList.fetch(objId);
		}

		return this;
	}


	@Override public int appendRow() throws YException {
		// Edits in the view components are stored into the current active row before that row is
		// unset.
		requestActiveRowValues();
		int iRow;

		try {
			beginNestedChange();
			unsetActiveRow();

			iRow = super.appendRow();
		}
		finally {
			// The nested change is ended even if the append fails. The event and the new active
			// row follow only after it has ended.
			endNestedChange();
		}

		fireChanged(new YDBOChangeEvent(ChangeEventType.ROWVALUESCHANGED, ChangeEventReason.ROWINSERTED, getRowCount(), 1, iRow, getRowValues(iRow)));
		setActiveRowIndex(iRow);
		return iRow;
	}


	@Override public int insertRow(int iRow) throws YException {
		requestActiveRowValues();
		try {
			beginNestedChange();
			unsetActiveRow();
			super.insertRow(iRow);
		}
		finally {
			endNestedChange();
		}
		fireChanged(new YDBOChangeEvent(ChangeEventType.ROWVALUESCHANGED, ChangeEventReason.ROWINSERTED, getRowCount(), 1, iRow, getRowValues(iRow)));
		setActiveRowIndex(iRow);
		return iRow;
	}


	/**
	 * Fügt eine Zeile vor oder hinter der aktiven ein.
	 *
	 * @param after true, wenn die neue Zeile hinter der aktiven eingefügt werden soll.
	 * @return den Index der eingefügten Zeile
	 * @throws YException wenn Zeilen vorhanden sind, aber keine aktiv ist
	 */
	public int insertRow(boolean after) throws YException {
		int iRow;

		// With no rows the direction and the active row are ignored, and the row is appended.
		if (getRowCount() == 0) {
			iRow = appendRow();
		}
		else {
			// es existiert mindestens eine Zeile
			int activeRowIndex = getActiveRowIndex();

			if (activeRowIndex < 0) {
				throw new YUserException("Bitte erst eine Zeile auswählen, " + (after ? "nach" : "vor") + " der eine neue eingefügt werden soll.");
			}
			else if (after) {
				// With active row 2, "after" inserts at 3. "Before" inserts at 2 and pushes the
				// old active row to 3.
				iRow = insertRow(activeRowIndex + 1);
			}
			else {
				iRow = insertRow(activeRowIndex);
			}
		}

		return iRow;
	}


	@Override public boolean isRowEditable(int iRow, int iCol) throws YException {
		return true;
	}


	public abstract YColumnDefinition getIdColumnDefinition() throws YProgramException;


	/**
	 * Repeated passes move a row one place up whenever its position value is strictly smaller than
	 * the previous one. Equal positions keep their order. Example 3,1,2: the first pass gives
	 * 1,3,2 and then 1,2,3, and the second pass finds no move and stops. pos1 is not updated after
	 * a swap because the row now at iRow is the one that held pos1.
	 */
	protected void sortByPosCol(YViewPort viewPort) throws YProgramException, YException {
		int fieldValueIndex;

		try {
			fieldValueIndex = posColdef.getFieldValueIndex();
		}
		catch (NullPointerException e) {
			// A list without a position column reaches this point with posColdef null.
			throw new YProgramException(this, "Aufruf von sortPosCol() für Liste ohne Positionsspalte.");
		}

		try {
			int nRows = viewPort.getRowCount();
			// Row 0 is read unconditionally below, so an empty viewport must return here.
			if (nRows == 0) return;
			boolean sorted;
			YRowValues row;

			do {
				sorted = true;
				row = viewPort.getRowValues(0);
				int iRow;
				int pos1 = row.getFieldValue(posColdef).getValueAsInt();
				int pos2;

				for (iRow = 1; iRow < nRows; iRow++) {
					row = viewPort.getRowValues(iRow);
					pos2 = row.getFieldValue(fieldValueIndex).getValueAsInt();

					if (pos2 < pos1) {
						row = viewPort.removeRowValues(iRow);
						viewPort.insertRowValues(iRow - 1, row);
						sorted = false;
					}
					else {
						pos1 = pos2;
					}
				}
			} while (!sorted);
		}
		catch (YViewPortException e) {
		}
	}


	@Override public void reset() throws YException {
		super.reset();

		for (YSubRowObjectList subRowObjectList : subRowObjectLists) {
			subRowObjectList.reset();
		}
	}


	/**
	 * Revert the list.
	 * Changes in rows are reverted. They remain to be checked on next commit.
	 * New rows are removed. If the active row was removed, no row is active afterwards.
	 *
	 * Several events are send:
	 * A ROWS_REMOVED event if rows were removed, otherwise a general list event.
	 * An ACTIVE_ROW_CHANGED event for the new active row.
	 */
	@Override public void revert() throws YException {
		int lastActiveRowIndex = getActiveRowIndex();
		int newActiveRowIndex = lastActiveRowIndex;
		int nRowsRemoved;
		int nRows, iRow;
		YRowValues rowValues;

		try {
			beginNestedChange();
			requestRowValues();
			nRows = getRowCount();
			nRowsRemoved = 0;

			for (iRow = 0; iRow < nRows; iRow++) {
				rowValues = getRowValues(iRow);

				// A row whose id column is null has never been stored, so reverting removes it.
				if (rowValues.getFieldValue(getIdColumnDefinition()).wasNull()) {
					// neue Zeile
					removeRowValues(iRow);

					// The active index follows the removals. Example: active row 3, rows 1 and 3
					// new. Removing row 1 makes it 2, and removing the old row 3, now at 2, makes
					// it -1.
					if (newActiveRowIndex >= 0) {
						if (newActiveRowIndex > iRow) {
							newActiveRowIndex--;
						}
						else if (newActiveRowIndex == iRow) {
							newActiveRowIndex = -1;
						}
					}

					nRowsRemoved++;
					// The next row has shifted into iRow, so iRow is checked again against the
					// reduced count.
					iRow--;
					nRows--;
				}
				else {
					rowValues.revert();
				}
			}


			for (YSubRowObjectList subRowObjectList : subRowObjectLists) {
				subRowObjectList.revert();
			}

			// Reverted position values may no longer match the current order.
			if ((posColdef != null) && (getRowCount() > 1)) {
				sortByPosCol(getViewPort());
			}
		}
		finally {
			endNestedChange();
		}

		// Events are fired only after the nested change has ended.
		if (nRowsRemoved > 0) {
			fireChanged(new YDBOChangeEvent(ChangeEventType.ROWVALUESCHANGED, ChangeEventReason.ROWSREMOVED, getRowCount(), -nRowsRemoved));
		}
		else {
			fireChanged(new YDBOChangeEvent(ChangeEventType.ROWVALUESCHANGED));
		}

		getViewPort().setActiveRowIndex(newActiveRowIndex);

		if (newActiveRowIndex >= 0) {
			fireChanged(new YDBOChangeEvent(ChangeEventType.ROWVALUESCHANGED, ChangeEventReason.REVERTED, getRowCount(), -nRowsRemoved, newActiveRowIndex, getRowValues(newActiveRowIndex)));
		}
		else {
			fireChanged(new YDBOChangeEvent(ChangeEventType.ROWVALUESCHANGED, ChangeEventReason.REVERTED, getRowCount(), -nRowsRemoved, -1, null));
		}
	}


	@Override public boolean hasChanged() throws YException {
		if (super.hasChanged()) {
			return true;
		}
		else {
			for (YSubRowObjectList subRowObjectList : subRowObjectLists) {
				if (subRowObjectList.hasChanged()) {
					return true;
				}
			}
		}

		return false;
	}




// --------------------------- Post-Verarbeitung -----------------------------


	/**
	 * Wird aufgerufen, wenn sich Werte der aktiven Zeile geändert haben.
	 *
	 * Diese Methode kann überschrieben werden, um ggf. weitere views zu benachrichtigen.
	 */
	protected void fireUpdate(int iRow) throws YException {
		// iRow is not used. The event always reports the active row.
		fireChanged(new YDBOChangeEvent(ChangeEventType.ROWVALUESCHANGED, ChangeEventReason.ANY, getRowCount(), 0, getActiveRowIndex(), getActiveRowValues()));
	}


	protected abstract void postThis(boolean commited) throws YException;
	protected abstract boolean prepareThis() throws YException;


	protected void preparePost() throws YException {
		prepareThis();

		for (YSubRowObjectList subRowObjectList : subRowObjectLists) {
			subRowObjectList.preparePost();
		}
	}


	// -------------------- Setzen von Feldinhalten

	public void setAsString(int iRow, String fieldName, String value) throws YException {
		getRowValues4Set(iRow).setAsString(fieldName, value);
	}


	public void setAsInt(int iRow, String fieldName, int value) throws YException {
		getRowValues4Set(iRow).setAsInt(fieldName, value);
	}


	public void setAsBool(int iRow, String fieldName, boolean value) throws YException {
		getRowValues4Set(iRow).setAsBool(fieldName, value);
	}


	public void setAsFloat(int iRow, String fieldName, float value) throws YException {
		modifyFieldValue(getRowValues4Set(iRow).getFieldValue(fieldName), value);
	}


	/**
	 * A null rowValues clears the field. Anything else must be a YRowValues, and its field is
	 * copied as a string.
	 */
	public void setFromRow(int iRow, String fieldName, Object rowValues, String rowFieldName) throws YException {
		try {
			if (rowValues == null) {
				clear(iRow, fieldName);
			}
			else {
				setAsString(iRow, fieldName, ((YRowValues) rowValues).getAsString(rowFieldName));
			}
		}
		catch (ClassCastException e) {
			throw new YProgramException(this, rowValues.getClass().getName() + " kann nicht in YRowValues konvertiert werden.");
		}
	}


	// -------------------- Allgemeine Datenverarbeitung

	@Override public void clear() throws YProgramException, YException {
		clearRowValues();

		for (YSubRowObjectList subRowObjectList : subRowObjectLists) {
			subRowObjectList.clear();
		}
	}

	@Override public void clearDispValues() throws YException, YProgramException {
		super.clearDispValues();

		for (YSubRowObjectList subRowObjectList : subRowObjectLists) {
			subRowObjectList.clearDispValues();
		}
	}


	// --------------------------------------------------------------------
	// Änderungen der Listenstruktur
	// --------------------------------------------------------------------

	/**
	 * verschiebt die Zeile iRow um eine Zeile nach oben.
	 */
	public int moveUp(int iRow) throws YException {
		try {
			// When the row cannot move (for example row 0), the same index comes back and no event
			// is fired.
			if (viewPort.moveUp(iRow) == iRow) {
				return iRow;
			}
			else {
				fireChanged(new YDBOChangeEvent(ChangeEventType.ROWVALUESCHANGED, ChangeEventReason.ANY, getRowCount(), 0, getActiveRowIndex(), getActiveRowValues()));

				return iRow - 1;
			}
		}
		catch (ArrayIndexOutOfBoundsException e) {
			throw new YProgramException(this, "Ungültiger Index bei moveUp().");
		}
	}


	public void moveUpActiveRow() throws YException {
		int activeRowIndex = getActiveRowIndex();

		// Row 0 cannot move up, and -1 means there is no active row.
		if (activeRowIndex > 0) {
			setActiveRowIndex(moveUp(activeRowIndex));
		}
	}


	/**
	 * verschiebt die Zeile iRow um eine Zeile nach unten.
	 */
	public int moveDown(int iRow) throws YException {
		try {
			if (viewPort.moveDown(iRow) == iRow) {
				return iRow;
			}
			else {
				fireChanged(new YDBOChangeEvent(ChangeEventType.ROWVALUESCHANGED, ChangeEventReason.ANY, getRowCount(), 0, getActiveRowIndex(), getActiveRowValues()));

				return iRow + 1;
			}
		}
		catch (ArrayIndexOutOfBoundsException e) {
			throw new YProgramException(this, "Ungültiger Index bei moveDown().");
		}
	}


	public void moveDownActiveRow() throws YException {
		int activeRowIndex = getActiveRowIndex();

		// The last row cannot move down.
		if ((activeRowIndex >= 0) && (activeRowIndex + 1 < getRowCount())) {
			setActiveRowIndex(moveDown(activeRowIndex));
		}
	}


	// --------------------------------------------------------
	// Default-Methoden für Zusatzverarbeitung am post
	// --------------------------------------------------------


	/**
	 * Wird am Anfang eines post aufgerufen, wenn noch keine Transaktion läuft.
	 *
	 * @exception YException
	 */
	protected void beforePost() throws YException {
	}


	/**
	 * Wird aufgerufen, bevor ein post eine Transaktion beginnt.
	 *
	 * @exception YException
	 */
	protected void beforeBegin() throws YException {
	}


	/**
	 * Wird aufgerufen, nachdem ein post eine Transaktion gestartet hat.
	 *
	 * @exception YException
	 */
	protected void afterBegin() throws YException {
	}


	/**
	 * Wird vor dem Commit einer Transaktion aufgerufen.
	 *
	 * @exception YException
	 */
	protected void beforeCommit() throws YException {
	}


	/**
	 * Wird nach dem Commit einer Transaktion aufgerufen.
	 *
	 * @exception YException
	 */
	protected void afterCommit() throws YException {
	}


	/**
	 * Wenn ein post eine von ihm gestartete Transaktion nicht zum Commit führt,
	 * wird sie mit rollback() abgebrochen. Danach wird diese Methode aufgerufen.
	 *
	 * @exception YException
	 */
	protected void afterRollback(YException e) throws YException {
	}


	/**
	 * Hooks run for this list first, then for each sub list in order. A YException passes
	 * unchanged, and any other exception becomes a YProgramException with its text. The other exec
	 * methods follow the same rule.
	 */
	protected final void execBeforePost() throws YException {
		try {
			beforePost();

			for (YSubRowObjectList subRowObjectList : subRowObjectLists) {
				subRowObjectList.beforePost();
			}
		}
		catch (YException e) {
			throw e;
		}
		catch (Exception e) {
			throw new YProgramException(this, e.toString());
		}
	}


	protected final void execBeforeBegin() throws YException {
		try {
			beforeBegin();

			for (YSubRowObjectList subRowObjectList : subRowObjectLists) {
				subRowObjectList.beforeBegin();
			}
		}
		catch (YException e) {
			throw e;
		}
		catch (Exception e) {
			throw new YProgramException(this, e.toString());
		}
	}


	protected final void execAfterBegin() throws YException {
		try {
			afterBegin();

			for (YSubRowObjectList subRowObjectList : subRowObjectLists) {
				subRowObjectList.afterBegin();
			}
		}
		catch (YException e) {
			throw e;
		}
		catch (Exception e) {
			throw new YProgramException(this, e.toString());
		}
	}


	protected final void execBeforeCommit() throws YException {
		try {
			beforeCommit();

			for (YSubRowObjectList subRowObjectList : subRowObjectLists) {
				subRowObjectList.beforeCommit();
			}
		}
		catch (YException e) {
			throw e;
		}
		catch (Exception e) {
			throw new YProgramException(this, e.toString());
		}
	}


	protected final void execAfterCommit() throws YException {
		try {
			afterCommit();

			for (YSubRowObjectList subRowObjectList : subRowObjectLists) {
				subRowObjectList.afterCommit();
			}
		}
		catch (YException e) {
			throw e;
		}
		catch (Exception e) {
			throw new YProgramException(this, e.toString());
		}
	}


	protected final void execAfterRollback(YException e) throws YException {
		try {
			afterRollback(e);

			for (YSubRowObjectList subRowObjectList : subRowObjectLists) {
				subRowObjectList.afterRollback(e);
			}
		}
		catch (YException ex) {
			throw ex;
		}
		catch (Exception ex) {
			throw new YProgramException(this, ex.toString());
		}
	}


	/**
	 * Aktualisiere die Werte der aktiven Zeile mit den
	 * Editiereinträgen der View-Komponenten.
	 * @throws YException
	 */
	public void requestActiveRowValues() throws YException {

		int activeRowIndex = getActiveRowIndex();

		// Without an active row nothing is requested. An update event is fired only if the row
		// changed.
		if (activeRowIndex >= 0) {
			requestRowValues(getRowValues(activeRowIndex));

			if (getRowValues(activeRowIndex).hasChanged()) {
				fireUpdate(activeRowIndex);
			}
		}
	}


	/**
	 * Aktualisiere die Werte der aktiven Zeile und aller von ihr abhängigen SubRowObjectLists mit den
	 * Editiereinträgen der View-Komponenten.
	 * @throws YException
	 */
	public void requestRowValues() throws YException {

		requestActiveRowValues();

		for (YSubRowObjectList subRowObjectList : subRowObjectLists) {
			subRowObjectList.requestRowValues();
		}
	}


	/**
	 * Lokale Daten nach dem Commit anpassen.
	 * Diese Methode wird von commitPost() aufgerufen, nachdem die Transaktion beendet wurde.
	 *
	 * Alle Datensätze, die zuvor als gelöscht markiert waren, werden gelöscht.
	 * Die anderen werden in der Methode localCommit() der entsprechenden YRowValues-Objekte
	 * (<tt>YRowValues.localCommit()</tt>) angepaßt.
	 */
	protected void localCommit() throws YException {

		int nRows0, nRows;
		int iRow;
		YRowValues rowValues;
		boolean rowsChanged = false;

		// Deleted rows are removed and their count is reported as a negative delta. Example: 5
		// rows with 2 marked gives delta -2.
		nRows = getAbsRowCount();
		nRows0 = nRows;

		for (iRow = 0; iRow < nRows; iRow++) {
			rowValues = getAbsRowValues(iRow);

			if (rowValues.hasDeleteMark()) {
				removeAbsRowValues(iRow);
				// Position zurücksetzen, damit die nachfolgende Zeile ebenfalls geprüft wird
				iRow--;

				nRows--;
				rowsChanged = true;

				// The active row is unset on any removal, not only when the removed row was
				// active.
				unsetActiveRow();
			}
			else {
				rowsChanged |= rowValues.localCommit();
			}
		}

		if (rowsChanged) {
			nRows = getAbsRowCount();
			fireChanged(new YDBOChangeEvent(ChangeEventType.ROWVALUESCHANGED, ChangeEventReason.ANY, nRows, nRows - nRows0, getActiveRowIndex(), getActiveRowValues()));
		}

		// Sub lists are committed locally after this list's change event.
		for (YSubRowObjectList subRowObjectList : subRowObjectLists) {
			subRowObjectList.localCommit();
		}

	}


	/**
	 * Setzt die geänderten Datensätze in den Ausgangszustand zurück,
	 * der vor dem letzten commit bestand.
	 *
	 * Wird von rollbackPost() aufgerufen.
	 *
	 * @exception YException
	 */
	protected void localRollback() throws YException {
		// The count is read again on every pass.
		for (int iRow = 0; iRow < getAbsRowCount(); iRow++) {
			YRowValues rowValues = getAbsRowValues(iRow);
			rowValues.localRollback();
		}

		for (int iSubList = 0; iSubList < subRowObjectLists.size(); iSubList++) {
			subRowObjectLists.get(iSubList).localRollback();
		}
	}

	/**
	 * Führt am Ende einer laufenden Transaktion einen Commit aus und
	 * führt alle Tasks in den Listen aus, die zum erfolgreichen Commit
	 * dazugehören.
	 */
	public void commitPost() throws YException {
		YDatabase database = session.getDatabase();

		if (!database.isInTransaction()) {
			throw new YProgramException(this, "Die Liste befindet sich in keiner Transaktion.");
		}

		// Local data is adjusted only after database.commit() returns. If the commit throws, local
		// rows keep their pre-commit state.
		execBeforeCommit();
		database.commit();
		localCommit();
		execAfterCommit();
	}


	/**
	 * Führt bei einer laufenden Transaktion einen Rollback aus und
	 * führt alle Tasks in den Listen aus, die nach einem Rollback kommen.
	 *
	 * Dieser Methode wird von post aufgerufen, wenn ein Fehler bei der
	 * Ausführung aufgetreten ist.
	 */
	public void rollbackPost(YException e) throws YException {
		YDatabase database = session.getDatabase();

		if (!database.isInTransaction()) {
			throw new YProgramException(this, "Die Liste befindet sich in keiner Transaktion.");
		}

		// The database is rolled back first, then local rows, and the hook then receives the
		// exception that caused the rollback.
		database.rollback();
		localRollback();
		execAfterRollback(e);
	}


	/**
	 * Schreibt die Änderungen der Liste und ihrer SubRowObjectLists in die Datenbank.
	 *
	 * Läuft noch keine Transaktion, werden vorher die Werte der Editierelemente
	 * übernommen, der post vorbereitet und eine Transaktion gestartet.
	 * Bei einem Fehler wird eine selbst gestartete Transaktion zurückgerollt.
	 */
	private void post(boolean commited) throws YException {
		try {
			// With assertions disabled this check does nothing.
			assert isFinalized() : "Aufruf von post() bei nicht vollständig konstruierter Liste.";
		}
		catch (AssertionError e) {
			throw new YProgramException(this, e.toString());
		}

		YDatabase database = session.getDatabase();
		// When a transaction is already running, the caller owns it. Preparation, commit and
		// rollback are then skipped here.
		boolean wasInTransaction = database.isInTransaction();

		if (!wasInTransaction) {
			execBeforePost();
			requestRowValues();
			preparePost();
			execBeforeBegin();
		}

		try {
			//wenn Transaction noch nicht gestartet ist, jetzt starten
			if (!database.isInTransaction()) {
				database.startTransaction();
				execAfterBegin();
			}

			// postThis is called twice, with true before the sub lists are posted and false after.
			postThis(true);

			//subrowobjectlists aktualisieren
			for (YSubRowObjectList subRowObjectList : subRowObjectLists) {
				subRowObjectList.post();
			}

			postThis(false);

			// Only a transaction started by this call is committed. postUncommited leaves it open
			// for commitPost() or rollbackPost().
			if (!wasInTransaction && database.isInTransaction() && commited) {
				commitPost();
			}
		}
		catch (YException e) {
			// Only a transaction started here is rolled back. If rollbackPost throws, its
			// exception replaces e.
			if (!wasInTransaction && database.isInTransaction()) {
				rollbackPost(e);
			}

			throw e;
		}
	}


	public void post() throws YException {
		post(true);
	}


	public void postUncommited() throws YException {
		post(false);
	}


	public void post(int masterId) throws YProgramException, YException {
		if (masterColdef == null) {
			throw new YProgramException(this, "Aufruf von post(int masterId) ohne definierte Masterspalte");
		}

		// masterId is stored before posting, and a master column is required.
		this.masterId = masterId;
		post();
	}


	/**
	 * Returns false for a list without rows.
	 */
	boolean hasVisibleNotNullValues() throws YException {
		for (int iRow = 0; iRow < getAbsRowCount(); iRow++) {
			if (getAbsRowValues(iRow).hasVisibleNotNullValues()) {
				return true;
			}
		}

		return false;
	}


	boolean hasNotNullValuesForPost() throws YException {
		for (int iRow = 0; iRow < getAbsRowCount(); iRow++) {
			if (getAbsRowValues(iRow).hasNotNullValuesForPost()) {
				return true;
			}
		}

		return false;
	}

    @Override
public void clearActiveDispValues() throws YException, YProgramException {
        int activeRowIndex = getActiveRowIndex();
        // Without an active row, neither it nor the sub lists are cleared.
        if (activeRowIndex >= 0) {
            clearDispValues(activeRowIndex);
            for (YSubRowObjectList srl : subRowObjectLists) {
                srl.clearDispValues();
            }
        }
    }

}
