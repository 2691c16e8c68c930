package norveBex.database;

import norveBex.base.YException;
import norveBex.base.YNotFoundException;
import norveBex.base.YProgramException;
import norveBex.base.YUserException;
import norveBex.database.YDBOChangeEvent.ChangeEventType;
import norveBex.database.YDBOChangeEvent.ChangeEventReason;

import java.util.Iterator;
import java.util.Vector;

//base class for a row object with extensions and attribute lists
public abstract class YRowObject extends YDatabaseData {
	// rowDefinition typed as YPostableRowDefinition
	private YPostableRowDefinition postableRowDefinition;

	// further data---------------------------------------------------------------
	YRowValues rowValues;
	YRowForwarder rowForwarder;

	// list of attribute lists rooted to in object-Id
	private Vector<YDatabaseList> attributeLists;

	/**
	 * identifier for embedding to a master object; fit in in embedding
	 * link table into the master key column
	 */
	private int masterId;

	// constructor--------------------------------------------------------------
	YRowObject(int finalizeLevel, YSession session, YPostableRowDefinition rowDefinition, int masterId)
			throws YProgramException {
		// The super class gets finalizeLevel + 1, so it never finalizes itself. Only the
		// constructor call with level 0 runs construct() and finalizeDefinition(), after all
		// fields are set.
		super(finalizeLevel + 1, session, false);
		this.rowDefinition = rowDefinition;
		postableRowDefinition = rowDefinition;
		this.masterId = masterId;

		// rowValues and rowForwarder stay null until checkFinalized creates them. Any access to
		// row values before then fails.
		rowValues = null;
		rowForwarder = null;

		attributeLists = new Vector<YDatabaseList>(8, 4);
		if (finalizeLevel == 0) {
			construct();
			finalizeDefinition();
		}
	}

	protected YRowObject(YSession session, YPostableRowDefinition rowDefinition, int masterId) throws YProgramException {
		this(0, session, rowDefinition, masterId);
	}

	protected YRowObject(YSession session, YPostableRowDefinition rowDefinition) throws YProgramException {
		this(session, rowDefinition, 0);
	}

	// new defining methods for column for the object-table and rowvalues
	// -----
	/**
	 * Method to add an alias for builing up a mapping from an in-table column of
	 * the root table to an in-table column of some linked table of this
	 * RowObject. This method has to be called before finalizeDefinition().
	 * 
	 * @param aliasName     name of the alias
	 * @param rootRowDefinition
	 *                      linked table root to build up the mapping
	 * @param rootColumnName
	 *                      a root-dependent column name to be mapped
	 * @return new alias definition object
	 * @exception YProgramException
	 */
	protected YAliasColumnDefinition addAliasDefinition(String aliasName, YPostableRowDefinition rootRowDefinition,
			String rootColumnName) throws YProgramException {
		if (isFinalized())
			throw new YProgramException(this, "Hinzufügen von Alias '" + aliasName + "' "
					+ "nach finalizeDefinition() ist nicht möglich.");
		return postableRowDefinition.addAliasDefinition(aliasName, rootRowDefinition, rootColumnName);
	}

	protected YAliasColumnDefinition addFkEmbeddedAliasDefinition(String aliasName, String fkName, String rootColumnName)
			throws YProgramException {
		return addAliasDefinition(aliasName, getFkEmbeddedRowDefinition(fkName), rootColumnName);
	}

	protected YAliasColumnDefinition addExtensionAliasDefinition(String aliasName, String extensionName,
			String rootColumnName) throws YProgramException {
		return addAliasDefinition(aliasName, getExtensionRowDefinition(extensionName), rootColumnName);
	}

	protected YAliasColumnDefinition addExtendedAliasDefinition(String aliasName, String rootTableName,
			String rootColumnName) throws YProgramException {
		return addAliasDefinition(aliasName, getExtendedRowDefinition(rootTableName), rootColumnName);
	}

	protected YAliasColumnDefinition addExtendedAliasDefinition(String aliasName, String rootColumnName)
			throws YProgramException {
		return addAliasDefinition(aliasName, getExtendedRowDefinition(), rootColumnName);
	}

	protected void addAttributList(YDatabaseList attributList) throws YProgramException {
		// Sub-row lists are rejected here; their constructor links them instead. Every accepted
		// list must have a master column, since post passes it the row id.
		if (attributList instanceof YSubRowObjectList)
			throw new YProgramException(this,
					"Sublisten werden in ihrem Konstruktor mit der zugehörigen Attributliste verknüpft.");
		if (attributList.masterColdef == null)
			throw new YProgramException(this,
					"Attributliste ohne Master-Spalte kann nicht zu Zeilenobjekt hinzugefügt werden.");
		attributeLists.add(attributList);
	}

	public YDatabaseList getAttributList(String name) throws YProgramException {
		// search for database list
		YDatabaseList databaseList;
		// Linear search in insertion order. With duplicate names the first list added wins, and a
		// missing name throws instead of returning null.
		for (int i = 0; i < attributeLists.size(); ++i) {
			databaseList = (attributeLists.get(i));
			if (databaseList.getName().equals(name))
				return databaseList;
		}
		throw new YProgramException(this, "Das Zeilenobjekt \"" + this.name + "\" enthält keine Attributliste namens \""
				+ name + "\".");
	}

	public YPostableDBList getPostableAttributList(String name) throws YProgramException {
		YDatabaseList databaseList = getAttributList(name);
		if (!(databaseList instanceof YPostableDBList))
			throw new YProgramException(this, name + " ist keine speicherbare Attributliste.");
		return (YPostableDBList) databaseList;
	}

	public void setDispFields(String[] fieldNames) throws YProgramException {
		int nCols = getColumnCount();
		int iCol;
		// reset attributes all
		for (iCol = 0; iCol < nCols; ++iCol) {
			// All columns are hidden first, so an empty array leaves none visible and only the
			// named columns end up visible.
			rowDefinition.columnDefinitions.get(iCol).setVisible(false);
		} // reset
		// set attributes named
		for (iCol = 0; iCol < fieldNames.length; ++iCol) {
			getColumnDefinition(fieldNames[iCol]).setVisible();
		} // named
	}

	/**
	 * Sets a master Id to the row values this row object is representing.
	 * 
	 * @param masterId a foreign key for mapping to its master
	 * @exception YProgramException
	 */
	public void setMasterId(int masterId) throws YProgramException {
		this.masterId = masterId;
	}

	@Override
	protected void checkFinalized() throws YProgramException {
		// After the inherited checks this builds the row values and the forwarder from the
		// definition. A null name falls back to the table name.
		super.checkFinalized();
		try {
			// root rowvalues builds up the nested structure
			// from root table to rowvalues of linking tables
			// over its linking columns
			rowValues = postableRowDefinition.createRowValues(0);
			rowForwarder = new YRowForwarder(this);
			if (name == null)
				name = postableRowDefinition.getTableName();
		} catch (YException mexception) {
			// Only the message of the original exception is kept.
			throw new YProgramException(this, mexception.getMessage());
		}
	}

	// create SQL for fetching-----------------------------------------------

	@Override
	protected String generateSqlSelect() throws YProgramException {
		return postableRowDefinition.createParamSelect(YPostableRowDefinition.WHERE_PK);
	}

	private void fetchThis(int objId, int masterId) throws YException {
		try {
			paramSelect.setParamValue("id", String.valueOf(objId));
			// A link-table row needs both keys. A masterId of 0 counts as missing and is rejected
			// before any SQL runs.
			if (postableRowDefinition instanceof YLinkRowDefinition) {
				if (masterId == 0)
					throw new YProgramException(this, "Wert des linken Fremdschlüssels fehlt in " + getName());
				paramSelect.setParamValue("mid", String.valueOf(masterId));
			}
			String strSelect = paramSelect.createSQL(this);
			sqlQuery.execute(strSelect);
			// Only the first result row is read. An empty result throws YNotFoundException; the
			// message names the table when the object has no name.
			if (sqlQuery.next()) {
				for (int iCol = 0; iCol < postableRowDefinition.getNColumns(); ++iCol)
					getQueryResult(rowValues.getFieldValue(iCol));
			}
			else
				// fetching expected row failed
				if (name == null)
					throw new YNotFoundException("Das Objekt id=" + Integer.toString(objId)
							+ (masterId == 0 ? "" : ", mid=" + Integer.toString(masterId))
							+ " existiert nicht in der Tabelle " + postableRowDefinition.getTableName() + ".");
				else
					throw new YNotFoundException(
							"Das Objekt '" + name + (masterId == 0 ? "" : ", mid=" + Integer.toString(masterId))
									+ "', id=" + Integer.toString(objId) + " existiert nicht.");
		} finally {
			// The query is closed on every path, including the not-found exception.
			sqlQuery.close();
		}
	} // fetch

	// event dispatching------------------------------------------------------

	protected void fireUpdate() throws YException {
		fireChanged(new YDBOChangeEvent(ChangeEventType.FIELDSCHANGED, 0, rowValues));
	}

	protected void fireChanged(int changeEventReason) throws YException {
		super.fireChanged(new YDBOChangeEvent(rowValues, changeEventReason));
	}

	protected void fireChanged() throws YException {
		fireChanged(ChangeEventReason.ANY);
	}

	protected void fireFetched() throws YException {
		fireChanged(ChangeEventReason.DATAEXCANCHED);
	}

	protected void fireDefaultsSet() throws YException {
		fireChanged(ChangeEventReason.DEFAULTSSET);
	}

	void fetchAttributeListes(int objId) throws YException {
		for (int i = 0; i < attributeLists.size(); ++i)
			attributeLists.get(i).fetch(objId);
	}

	protected YFieldValue getIdFieldValue() throws YException {
		return getFieldValue(postableRowDefinition.getIdColumnDefinition().getName());
	}

	/**
	 * Fetches the row for the given id number.
	 * 
	 * @param objId object id
	 * @exception YException
	 */
	public void fetch(int objId) throws YException {
		// fetch(int) uses the stored masterId; the finalized check only runs with assertions
		// enabled.
		assert finalized;
		fetchThis(objId, masterId);
		fetchAttributeListes(objId);
		fireFetched();
	}

	/**
	 * Fetches the row for the given object id and a master id for embedding.
	 * 
	 * @param objId     object id
	 * @param masterId  an id number of the master for embedding
	 * @exception YException
	 */
	public void fetch(int objId, int masterId) throws YException {
		assert finalized;
		fetchThis(objId, masterId);
		fetchAttributeListes(objId);
		// The new masterId is stored only after the row and all attribute lists were fetched
		// without an exception.
		this.masterId = masterId;
		fireFetched();
	} // fetch

	/**
	 *
	 * requery an actual row and does an implicit rollback of changed values
	 *
	 **/
	public void requery() throws YException {
		assert finalized;
		// Nothing is re-read for a row without an id. The id text is parsed with Integer, so a
		// non-numeric value raises NumberFormatException.
		YFieldValue pkFieldValue = getFieldValue(postableRowDefinition.getIdColumnDefinition().getName());
		if (!pkFieldValue.wasNull()) {
			// fetch() already fetches the attribute lists; each list then gets its own requery as
			// well.
			fetch(new Integer(pkFieldValue.getValue0()).intValue());
			for (int i = 0; i < attributeLists.size(); ++i)
				attributeLists.get(i).requery();
		}
	}

	public YFieldValue getFieldValue(String fieldName) throws YProgramException {
		return rowValues.getFieldValue(fieldName);
	}

	public String getAsString(String fieldName) throws YException {
		return rowValues.getAsString(fieldName);
	}

	public int getAsInt(String fieldName) throws YException {
		return rowValues.getAsInt(fieldName);
	}

	public int getAsInt(String fieldName, int ifNull) throws YException {
		return rowValues.getAsInt(fieldName, ifNull);
	}

	public boolean getAsBool(String fieldName) throws YException {
		return rowValues.getAsBool(fieldName);
	}

	public boolean getAsBool(String fieldName, boolean ifNull) throws YException {
		return rowValues.getAsBool(fieldName, ifNull);
	}

	/**
	 * Gibt einen Gleitkommawert zurück.
	 * 
	 * @throws YProgramException falls der Feldwert nicht parsebar ist
	 */
	public float getAsFloat(String fieldName) throws YException {
		YFieldValue fv = getFieldValue(fieldName);
		try {
			return parseFloat(fv);
		} catch (NumberFormatException e) {
			throw new YProgramException(this, "'" + fv.getValue() + "' ist kein gültiger Gleitkommawert.");
		}
	}

	/**
	 * Gibt einen Gleitkommawert zurück.
	 * 
	 * @return Gibt bei NULL ifNull zurück
	 * @throws YProgramException falls der Feldwert nicht parsebar ist
	 */
	public float getAsFloat(String fieldName, float ifNull) throws YException {
		YFieldValue fv = getFieldValue(fieldName);
		// Only this variant maps NULL to ifNull. A value that does not parse becomes a
		// YProgramException in both variants.
		if (fv.isNull())
			return ifNull;
		try {
			return parseFloat(fv);
		} catch (NumberFormatException e) {
			throw new YProgramException(this, "'" + fv.getValue() + "' ist kein gültiger Gleitkommawert.");
		}
	}

	public void setAsString(String fieldName, String value) throws YException {
		rowValues.setAsString(fieldName, value);
	}

	public void setAsInt(String fieldName, int value) throws YException {
		rowValues.setAsInt(fieldName, value);
	}

	public void setAsBool(String fieldName, boolean value) throws YException {
		rowValues.setAsBool(fieldName, value);
	}

	/**
	 * Speichert einen Gleitkommawert.
	 */
	public void setAsFloat(String fieldName, float value) throws YException {
		modifyFieldValue(rowValues.getFieldValue(fieldName), value);
	}

	protected YPostableRowDefinition getFkEmbeddedRowDefinition(String fkFieldName)
			throws YProgramException {
		return postableRowDefinition.getFkEmbeddedDefinition(fkFieldName).getEmbeddedRowDefinition();
	}

	protected YExtensionRowDefinition getExtensionRowDefinition(String extensionName) throws YProgramException {
		return getStandardRowDefinition().getExtension(extensionName).getRowDefinition();
	}

	protected YStandardRowDefinition getExtendedRowDefinition() throws YProgramException {
		// An extension yields its extended table. A link whose reverse foreign key is embedded
		// yields the embedded table. Anything else is rejected.
		if (postableRowDefinition instanceof YExtensionRowDefinition)
			return ((YExtensionRowDefinition) postableRowDefinition).getExtendedRowDefinition();
		else if (postableRowDefinition instanceof YLinkRowDefinition) {
			YFkColumnDefinition rfkDefinition = ((YLinkRowDefinition) postableRowDefinition)
					.getRFkDefinition();
			if (rfkDefinition instanceof YFkEmbeddedColumnDefinition)
				return ((YFkEmbeddedColumnDefinition) rfkDefinition).getEmbeddedRowDefinition();
		}
		throw new YProgramException(this, postableRowDefinition.getTableName() + " ist keine Erweiterung");
	}

	protected YStandardRowDefinition getExtendedRowDefinition(String tableName) throws YProgramException {
		YStandardRowDefinition extendedRowDefinition = getStandardRowDefinition();
		// loop over extended tables
		do {
			// The standard definition must itself be a YExtensionRowDefinition, otherwise this
			// first cast throws ClassCastException. The walk starts at the first extended table,
			// so the starting table never matches.
			extendedRowDefinition = ((YExtensionRowDefinition) extendedRowDefinition).getExtendedRowDefinition();
			if (extendedRowDefinition.getTableName().equals(tableName))
				return extendedRowDefinition;
		} while (extendedRowDefinition instanceof YExtensionRowDefinition);
		throw new YProgramException(this,
				tableName + " gehört nicht zu den erweiterten Tabellen dieser Erweiterung.");
	}

	protected YColumnDefinition getObjDepColumnDefinition() throws YProgramException {
		YColumnDefinition objDepColdef = postableRowDefinition.getObjDepColumnDefinition();
		if (objDepColdef == null)
			throw new YProgramException(this,
					postableRowDefinition.getTableName() + " besitzt keine Abhängigkeistdefinition.");
		return objDepColdef;
	}

	@Override
	public YPostableRowDefinition getPostableRowDefinition() throws YProgramException {
		return postableRowDefinition;
	}

	public YStandardRowDefinition getStandardRowDefinition() throws YProgramException {
		try {
			// A failing cast is reported as a YProgramException instead of a ClassCastException.
			return (YStandardRowDefinition) postableRowDefinition;
		} catch (ClassCastException e) {
			throw new YProgramException(this, "Das Zeilenobjekt basiert auf keiner Standardtabelle.");
		}
	}

	/**
	 * Before finalization rowValues is null, and this is reported as an error instead of returning
	 * null.
	 */
	public YRowValues getRowValues() throws YProgramException {
		if (rowValues == null)
			throw new YProgramException(this, "Aufruf von getRowValues() vor finalizeDefinition()");
		return rowValues;
	}

	/**
	 * Method to overwrite. Mit dieser Funktion können im abgeleiteten Zeilenobjekt
	 * vor dem Speichern Plausibilitätsbedingungen oder Abhängigkeiten überprüft werden.
	 * HINWEIS: Diese Methode wird für die Master-Transaktion nur aufgerufen, wenn
	 * beim Start noch keine Transaktion eröffnet wurde.
	 * 
	 * @param rowValues Werte der in diesem Zeilenobjekt als Zeile verwendeten
	 *                  Tabelle
	 * @exception YException
	 */
	protected void beforePost(YRowValues rowValues) throws YException {
	}

	protected void beforeBegin(YRowValues rowValues) throws YException {
	}

	protected void afterBegin(YRowValues rowValues) throws YException {
	}

	protected void beforeCommit(YRowValues rowValues) throws YException {
	}

	protected void afterCommit(YRowValues rowValues) throws YException {
	}

	protected void afterRollback(YException error) throws YException {
	}

	protected final void execBeforePost() throws YException {
		try {
			// The row's own hook runs first, then each postable attribute list in the order added;
			// other lists are skipped. YException passes through unchanged, any other exception
			// becomes a YProgramException with its toString text. The other exec methods follow
			// the same pattern.
			beforePost(rowValues);
			// attributeLists
			YDatabaseList databaseList;
			for (Iterator<YDatabaseList> e = attributeLists.iterator(); e.hasNext();) {
				databaseList = e.next();
				if (databaseList instanceof YPostableDBList)
					((YPostableDBList) databaseList).execBeforePost();
			}
		} catch (YException e) {
			throw e;
		} catch (Exception e) {
			throw new YProgramException(this, e.toString());
		}
	}

	protected final void execBeforeBegin() throws YException {
		try {
			beforeBegin(rowValues);
			// attributeLists
			YDatabaseList databaseList;
			for (Iterator<YDatabaseList> e = attributeLists.iterator(); e.hasNext();) {
				databaseList = e.next();
				if (databaseList instanceof YPostableDBList)
					((YPostableDBList) databaseList).execBeforeBegin();
			}
		} catch (YException e) {
			throw e;
		} catch (Exception e) {
			throw new YProgramException(this, e.toString());
		}
	}

	protected final void execAfterBegin() throws YException {
		try {
			// changeModeAuto is true only while the afterBegin hooks run and is reset in finally,
			// even when a hook throws.
			rowValues.changeModeAuto = true;
			afterBegin(rowValues);
			// attributeLists
			YDatabaseList databaseList;
			for (Iterator<YDatabaseList> e = attributeLists.iterator(); e.hasNext();) {
				databaseList = e.next();
				if (databaseList instanceof YPostableDBList)
					((YPostableDBList) databaseList).execAfterBegin();
			}
		} catch (YException e) {
			throw e;
		} catch (Exception e) {
			throw new YProgramException(this, e.toString());
		} finally {
			rowValues.changeModeAuto = false;
		}
	}

	protected final void execBeforeCommit() throws YException {
		try {
			// Same rule as in execAfterBegin: changeModeAuto is set only for the beforeCommit
			// hooks.
			rowValues.changeModeAuto = true;
			beforeCommit(rowValues);
			// attributeLists
			YDatabaseList databaseList;
			for (Iterator<YDatabaseList> e = attributeLists.iterator(); e.hasNext();) {
				databaseList = e.next();
				if (databaseList instanceof YPostableDBList)
					((YPostableDBList) databaseList).execBeforeCommit();
			}
		} catch (YException e) {
			throw e;
		} catch (Exception e) {
			throw new YProgramException(this, e.toString());
		} finally {
			rowValues.changeModeAuto = false;
		}
	}

	protected final void execAfterCommit() throws YException {
		try {
			afterCommit(rowValues);
			// attributeLists
			YDatabaseList databaseList;
			for (Iterator<YDatabaseList> e = attributeLists.iterator(); e.hasNext();) {
				databaseList = e.next();
				if (databaseList instanceof YPostableDBList)
					((YPostableDBList) databaseList).execAfterCommit();
			}
		} catch (YException e) {
			throw e;
		} catch (Exception e) {
			throw new YProgramException(this, e.toString());
		}
	}

	protected final void execAfterRollback(YException error) throws YException {
		try {
			afterRollback(error);
			// attributeLists
			YDatabaseList databaseList;
			for (Iterator<YDatabaseList> e = attributeLists.iterator(); e.hasNext();) {
				databaseList = e.next();
				if (databaseList instanceof YPostableDBList)
					((YPostableDBList) databaseList).execAfterRollback(error);
			}
		} catch (YException e) {
			throw e;
		} catch (Exception e) {
			throw new YProgramException(this, e.toString());
		}
	}

	public void requestRowValues() throws YException {
		requestRowValues(rowValues);
		for (int i = 0; i < attributeLists.size(); ++i) {
			YDatabaseList databaseList = attributeLists.get(i);
			if (databaseList instanceof YPostableDBList) {
				YPostableDBList postableDBList = (YPostableDBList) databaseList;
				postableDBList.requestRowValues();
			}
		}
	}

	protected void preparePost() throws YException {
		rowForwarder.prepareRow(getLabel(), rowValues, null);
		for (int i = 0; i < attributeLists.size(); ++i) {
			YDatabaseList databaseList = attributeLists.get(i);
			if (databaseList instanceof YPostableDBList) {
				YPostableDBList postableDBList = (YPostableDBList) databaseList;
				postableDBList.preparePost();
			}
		}
	}

	protected int postThis() throws YException {
		YColumnDefinition masterColdef = postableRowDefinition.masterColdef;
		// If the master column is null in the row, the stored masterId fills it, and 0 counts as
		// missing. A master value already set in the row is posted as it is.
		if (masterColdef != null) {
			YFieldValue fvMasterId = getFieldValue(masterColdef.getName());
			if (fvMasterId.isNull()) {
				if (masterId == 0)
					throw new YProgramException(this,
							"Wert für " + masterColdef.getName() + " fehlt in " + getName());
				return rowForwarder.postRow(rowValues, masterId);
			}
		}
		return rowForwarder.postRow(rowValues);
	}

	protected void localCommit() throws YException {
		// localCommit returns true when the table has DEFAULT columns, and listeners are then told
		// that defaults were set.
		if (rowValues.localCommit()) // there are DEFAULT columns in table
			fireDefaultsSet();
		for (int i = 0; i < attributeLists.size(); ++i) {
			YDatabaseList databaseList = attributeLists.get(i);
			if (databaseList instanceof YPostableDBList) {
				YPostableDBList postableDBList = (YPostableDBList) databaseList;
				postableDBList.localCommit();
			}
		}
	}

	protected void localRollback() throws YException {
		rowValues.localRollback();
		for (int i = 0; i < attributeLists.size(); ++i) {
			YDatabaseList databaseList = attributeLists.get(i);
			if (databaseList instanceof YPostableDBList) {
				YPostableDBList postableDBList = (YPostableDBList) databaseList;
				postableDBList.localRollback();
			}
		}
	}

	/**
	 * Saves the row and its postable attribute lists. If no transaction was open on entry, this
	 * call runs the before-hooks, opens the transaction, and later commits or rolls it back. If
	 * one was already open, only the insert or update runs, and the caller keeps control of commit
	 * and rollback.
	 */
	public void post() throws YException {
		try {
			// An assert only fires when assertions are enabled. The catch turns the AssertionError
			// into a YProgramException; with assertions disabled there is no check here.
			assert isFinalized() : "Aufruf von post() bei nicht vollständig konstruiertem Objekt.";
		} catch (AssertionError e) {
			throw new YProgramException(this, e.toString());
		}
		YDatabase database = session.getDatabase();
		boolean wasInTransaction = database.isInTransaction();
		// These steps run only for an outermost post. A post nested in a running transaction skips
		// beforePost, requestRowValues, preparePost and beforeBegin.
		if (!wasInTransaction) {
			execBeforePost();
			requestRowValues(); // just one typical request for row objects
			preparePost();
			execBeforeBegin();
		}
		try {
			// This is checked again, not taken from wasInTransaction. execAfterBegin only runs
			// when this call itself starts the transaction.
			if (!database.isInTransaction()) {
				database.startTransaction();
				execAfterBegin();
			}

			// A null id means the row is new and must be inserted. Any other id means it was
			// fetched or set explicitly, so it is updated.
			if (rowValues.getIdFieldValue().wasNull()) {
				// insert the main row
				int id = postThis();
				// An id of 0 or less means no row was inserted. Then no attribute list may hold
				// values waiting to be posted, or the user is told to enter data first.
				if (id > 0) {
					// update attribute lists
					for (int i = 0; i < attributeLists.size(); ++i) {
						YDatabaseList databaseList = attributeLists.get(i);
						if (databaseList instanceof YPostableDBList) {
							YPostableDBList postableDBList = (YPostableDBList) databaseList;
							postableDBList.post(id);
						} // post a master id for new rows
					} // update attributes
				} // this is an insert
				else { // id <= 0 no insert
					// check that there are no unsaved data fields in
					// attribute lists
					for (int i = 0; i < attributeLists.size(); ++i) {
						YDatabaseList databaseList = attributeLists.get(i);
						if (databaseList instanceof YPostableDBList) {
							YPostableDBList postableDBList = (YPostableDBList) databaseList;
							if (postableDBList.hasNotNullValuesForPost())
								throw new YUserException(
										"Für '" + getLabel() + "' müssen erst Daten erfaßt werden.");
						}
					} // check attribute lists
				}
			} // row has no id number (is new)

			else { // id not null (fetched or explicitly set)
					// execute attribute lists get a new master id for
					// dependencies
				int id = rowValues.getIdFieldValue().getValue0AsInt();
				// On update, the attribute lists are posted before the main row, the reverse of
				// the insert order.
				for (int i = 0; i < attributeLists.size(); ++i) {
					YDatabaseList databaseList = attributeLists.get(i);
					if (databaseList instanceof YPostableDBList) {
						YPostableDBList postableDBList = (YPostableDBList) databaseList;
						postableDBList.post(id);
					} // post new master for attribute lists
				} // update attributes
				postThis();
			} // row has its id number (is fetched)

			// Commit only when this call opened the transaction and it is still open. The local
			// commit and afterCommit hooks follow the database commit, never precede it.
			if (!wasInTransaction && database.isInTransaction()) {
				execBeforeCommit();
				database.commit();
				localCommit();
				execAfterCommit();
			} // !wasInTransaction && database.isInTransaction()
		}
		catch (YException mexception) {
			// Rollback applies only to a transaction this call started. The exception is rethrown
			// in every case, so nested callers see it too.
			if (!wasInTransaction && database.isInTransaction()) {
				database.rollback();
				localRollback();
				execAfterRollback(mexception);
			} // on rollback
			throw mexception;
		}
	}

	/**
	 * Setzt das fk_embedded-Objekt, das als Field-Aspekt von diesem Zeilenobjekt
	 * verwendet wird. Das Aktualisieren der Spalte geschieht beim nächsten Speichern
	 * der Daten.
	 */
	public void setFkEmbedded(String fkColumnName, int fkValue) throws YException {
		super.setFkEmbedded(rowValues, fkColumnName, fkValue);
		fireUpdate();
	}

	/**
	 * Setzt den is_extension-Spaltenwert in den RowValues-Werten dieses
	 * Zeilenobjekts.
	 * 
	 * @param isExtensionColumnName Spaltenname der is_extension-DEFAULT Spalte
	 * @param isExtension           neuer Spaltenwert für is_extension
	 */
	public void setIsExtension(String isExtensionColumnName, boolean isExtension) throws YException {
		// Pending values are requested first, as in hasChanged, before the column is set.
		requestRowValues(rowValues);
		setIsExtension(rowValues, isExtensionColumnName, isExtension);
		fireUpdate();
	}

	public void reset() throws YException {
		rowValues.reset();
		for (int i = 0; i < attributeLists.size(); ++i) {
			YDatabaseList databaseList = attributeLists.get(i);
			// Every attribute list is reset, not only postable ones, unlike revert and clear.
			databaseList.reset();
		} // reset all
		fireChanged(new YDBOChangeEvent(ChangeEventType.FIELDSCHANGED, 0, rowValues));
	}

	public boolean hasChanged() throws YException {
		// Pending values are requested before comparing. The search stops at the first change,
		// checking the row before the lists.
		requestRowValues(rowValues);
		if (rowValues.hasAnyChanged())
			return true;
		else
			for (int i = 0; i < attributeLists.size(); ++i) {
				YDatabaseList databaseList = attributeLists.get(i);
				if (databaseList instanceof YPostableDBList) {
					if (((YPostableDBList) databaseList).hasChanged())
						return true;
				}
			}
		return false;
	} // has changed

	/**
	 * returns the label of the first attribute list which has a restricted explicit
	 * dependency and yet not null values for post else null.
	 * 
	 * @exception YException
	 */
	public String checkRestrictedDependency() throws YException {
		// search for r_embedded restrictions
		for (Iterator<YDatabaseList> e = attributeLists.iterator(); e.hasNext();) {
			YDatabaseList attibuteList = e.next();
			// Only RESTRICTED lists that are postable are checked. The label of the first one
			// still holding values to post is returned, or null if none.
			if ((attibuteList.getExplicitDependency() == YExplicitDependency.RESTRICTED)
					&& (attibuteList instanceof YPostableDBList)) {
				YPostableDBList postableDBList = (YPostableDBList) attibuteList;
				if (postableDBList.hasNotNullValuesForPost())
					return postableDBList.getLabel();
			}
		}
		return null;
	} // check restricted dependency

	public void revert() throws YException {
		rowValues.revert();
		for (int i = 0; i < attributeLists.size(); ++i) {
			YDatabaseList databaseList = attributeLists.get(i);
			if (databaseList instanceof YPostableDBList) {
				YPostableDBList postableDBList = (YPostableDBList) databaseList;
				postableDBList.revert();
			}
		}
		fireUpdate();
	}

	public void clear() throws YException {
		rowValues.clear();
		for (int i = 0; i < attributeLists.size(); ++i) {
			YDatabaseList databaseList = attributeLists.get(i);
			if (databaseList instanceof YPostableDBList) {
				YPostableDBList postableDBList = (YPostableDBList) databaseList;
				postableDBList.clear();
			}
		}
		fireUpdate();
	}

	public void clearDispValues() throws YException {
		rowValues.clearDispValues();
		for (int i = 0; i < attributeLists.size(); ++i) {
			YDatabaseList databaseList = attributeLists.get(i);
			if (databaseList instanceof YPostableDBList) {
				YPostableDBList postableDBList = (YPostableDBList) databaseList;
				postableDBList.clearDispValues();
			}
		}
		fireUpdate();
	}

	@Override
	public String toString() {
		return rowValues.toString();
	}

} // YRowObject
