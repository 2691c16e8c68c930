package norveBex.database;

import norveBex.base.YException;
import norveBex.base.YProgramException;
import norveBex.base.YUIEvent;
import norveBex.base.YUIEventListener;
import norveBex.base.YViewPortException;
import norveBex.database.YDBOChangeEvent.ChangeEventType;
import norveBex.database.YDBOChangeEvent.ChangeEventReason;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Basisklasse für Klassen, deren Objekte in Datenbankzeilen repräsentiert werden (Datenbankobjekt).
 * YDatabaseList verwaltet dabei ganze Listen von Datenzeilen.
 *
 */

public abstract class YDatabaseList extends YDatabaseData implements YUIEventListener {
	protected String[] order;					// Feldnamen, nach denen sortiert werden soll, null = keine Sortierung
	protected int[] dispIndicees;		// Zuordnung der angezeigten Spalten zu den Feldnamen
	protected int dispColCount;			// Anzahl der angezeigten Spalten
	protected int[] xdispIndicees;		// Nicht angezeigten, zusätzliche Felder, die aber benötigt werden
	protected int xdispColCount;
	protected int nRows0;
	protected YViewPort viewPort;		// Darstellung der Daten
	protected int maxRows;
	protected boolean moreRows;
	private int nextRowId;									// Zeilen-ID für das nächste YRowValues-Objekt

	YColumnDefinition masterColdef;					// Spaltendefinition des Masterdatenfeldes, über das das Einlesen der Daten beschränkt wird
	int masterId;														// ID des Masterobjekts, auf die das Einlesen der Daten beschränkt wird
	YColumnDefinition posColdef;						// Positionsspalte, falls Zeilen in einer definierbaren Reihenfolge in der Datenbank stehen sollen

/**
 * Constructor für YDatabaseList : Nur intern (über construct()), wenn das Objekt in der Derived Class vollständig beschrieben ist!
 * @param finalizeLevel 0 = definitiv endgültig beschreiben, sonst noch nicht auf Endgültigkeit prüfen
 * @param session Systemsitzung
 * @param rowDefinition Struktur der Tabelle
 * @param readOnly Readonly-Flag
 * @param masterColumnName Name der Spalte, für deren Wert im WHERE-Clause die Attributliste beschränkt werden soll
 * @param viewPort Datenspeicherung in einem View Port
 * @throws YProgramException
 */
YDatabaseList(int finalizeLevel,YSession session,
										YRowDefinition rowDefinition,
										boolean readOnly,
										String masterColumnName,
										YViewPort viewPort) throws YProgramException {
	// The base class always gets a level of at least 1, so it never finalizes. Finalization is
	// left to this constructor, which runs it only at level 0, after the list's own fields are
	// set.
	super(finalizeLevel + 1,session,readOnly);
	this.rowDefinition = rowDefinition;
	this.viewPort = viewPort;
	this.nRows0 = 0;
	this.maxRows = 0;
	this.moreRows = false;
	this.dispColCount = 0;
	this.nextRowId = 1;
	// The master column must be set here, before finalization; setMasterColumn throws once the
	// definition is finalized.
	if (masterColumnName != null) setMasterColumn(masterColumnName);
  try {
	// Only a constructor called with level 0 runs construct() and finalizeDefinition(). An
	// AssertionError from either is rethrown as YProgramException.
	if (finalizeLevel == 0) {
		construct();
		finalizeDefinition();
  }
	} catch (AssertionError e) { throw new YProgramException(this,e.toString()); }
}
/**
 * Constructor für YDatabaseList --> Objektlogik in der Derived Class !
 * @param session Systemsitzung
 * @param rowDefinition Struktur der Tabelle
 * @param masterColumnName Name der Spalte, für deren Wert im WHERE-Clause die Attributliste beschränkt werden soll
 * @throws YProgramException
 */
protected YDatabaseList(YSession session,YRowDefinition rowDefinition,
										String masterColumnName) throws YProgramException {
	// A list built this way is read-only, and its viewport wraps a Vector with initial capacity 50
	// that grows by 30.
	this(0,session,rowDefinition,true,masterColumnName,new YViewPort(new Vector<YRowValues>(50,30)));
}
/**
 * Constructor für YDatabaseList --> Objektlogik in der Derived Class !
 * Das Objekt ist ohne Masterspalte definiert.
 * @param session Systemsitzung
 * @param rowDefinition Struktur der Tabelle
 * @throws YProgramException
 */
protected YDatabaseList(YSession session,YRowDefinition rowDefinition) throws YProgramException {
	this(0,session,rowDefinition,true,null,new YViewPort(new Vector<YRowValues>(50,30)));
}
/**
 * Prüft, ob die Definition vollständig ist.
 * Ohne gesetzte Anzeigefelder werden alle Spalten außer dem Primary Key angezeigt.
 * @throws YProgramException
 */
@Override
protected void checkFinalized() throws YProgramException {
	super.checkFinalized();
	// With no display fields set, all non-primary-key columns are shown in definition order. The
	// array is sized for all columns, so dispColCount gives the number in use, e.g. 5 columns with
	// one key give length 5 and dispColCount 4.
	if (dispIndicees == null) {
		int nCols = rowDefinition.getNColumns();
		if (nCols == 0) throw new YProgramException(this,"Für die Datenbankliste wurden keine Spalten definiert.");
		dispIndicees = new int[nCols];
		int iDispValue = 0;
		try {
			for (int iCol = 0;iCol < nCols;iCol++)
				if (!rowDefinition.getColumnDefinition(iCol).isPrimaryKey())
				dispIndicees[iDispValue++] = rowDefinition.getFieldValueIndex(rowDefinition.getColumnDefinition(iCol).getName());
			dispColCount = iDispValue;
		} catch (YException e) { throw new YProgramException(this,e.getMessage()); }
	}
}
/**
 * Setzt die Sortierung über die Spaltennamen.
 * @param order Folge von Spaltennamen, über die sortiert werden soll
 * @throws YProgramException
 */
public final void setOrder(String... order) throws YProgramException {
	// Sort order and position column exclude each other. setPosCol fills order itself, so setOrder
	// always fails once a position column is set.
	if (posColdef != null) throw new YProgramException(this,"Beim Setzen einer Positionspalte darf es keine Sortierung geben.");
	this.order = order;
}
/**
 * Liefert das Sortierorder.
 * @return das Sortierorder
 */
public String[] getOrder(){
	return order;
}
/**
 * Legt die Positionsspalte fest, nach der auch sortiert wird.
 * @param posColumnName Name der Positionsspalte (Integer-Typ)
 * @throws YProgramException
 */
protected void setPosCol(String posColumnName) throws YProgramException {
	// All checks run before any field changes, so a rejected call leaves order and posColdef
	// untouched. Afterwards the list is ordered by the position column alone.
	YColumnDefinition columnDefinition = rowDefinition.getColumnDefinition(posColumnName);
	if (!columnDefinition.isAnInt()) throw new YProgramException(this,columnDefinition.getName() + " müßte als Positionspalten einen Integer-Typ haben.");
	if (posColdef != null) throw new YProgramException(this,columnDefinition.getName() + " kann nicht als Positionsspalte verwendet werden, weil " + posColdef.getName() + " bereits diese Funktion erfüllt.");
	if (order != null) throw new YProgramException(this,"Beim Setzen einer Positionspalte darf es keine Sortierung geben.");
	order = new String[] {columnDefinition.getName()};
	posColdef = columnDefinition;
	}
/**
 * Legt die in diesem Objekt sichtbaren Datenfelder über die Spaltennamen fest
 * @param visibleFields Feldnamen der sichtbaren Spalten
 * @param invisibleFields Zusätzliche Feldnamen außerhalb der Tabelle, die bei der Bearbeitung der Zeilen nötig sind
 * @throws YProgramException
 */
public void setDispFields(String[] visibleFields,String[] invisibleFields) throws YProgramException {
	// The field dispColCount itself is the loop counter, so afterwards it equals
	// visibleFields.length. If a column lookup throws midway, it holds the number of entries
	// filled so far.
	dispIndicees = new int[visibleFields.length];
	for (dispColCount = 0;dispColCount < visibleFields.length;dispColCount++) {
		YColumnDefinition columnDefinition = rowDefinition.getColumnDefinition(visibleFields[dispColCount]);
		dispIndicees[dispColCount] = columnDefinition.getFieldValueIndex();
		// Both visible and extra fields are marked visible on their column definitions.
		columnDefinition.setVisible();
		}
	// With null invisibleFields, xdispIndicees and xdispColCount keep their previous values.
	if (invisibleFields != null) {
		xdispIndicees = new int[invisibleFields.length];
		for (xdispColCount = 0;xdispColCount < invisibleFields.length;xdispColCount++) {
			YColumnDefinition columnDefinition = rowDefinition.getColumnDefinition(invisibleFields[xdispColCount]);
			xdispIndicees[xdispColCount] = columnDefinition.getFieldValueIndex();
			columnDefinition.setVisible();
			}
		}
	}
/**
 * Legt die in diesem Objekt sichtbaren Datenfelder über die Spaltennamen fest
 * @param columnNames Feldnamen der sichtbaren Spalten
 * @throws YProgramException
 */
public void setDispFields(String... columnNames) throws YProgramException {
	setDispFields(columnNames,null);
	}
/**
 * Liefert die Anzahl der angezeigten Spalten
 * @return Spaltenanzahl
 * @throws YProgramException
 */
public int getDispColCount() throws YProgramException {
	return dispColCount;
	}
/**
 * Liefert einen Wert über den Zeilen- und den Spaltenindex
 * @param iRow Zeilenzeiger beginnend bei 0
 * @param iCol Spaltenindex der Anzeige beginnend bei 0
 * @return der Wert
 * @throws YException
 */
public YFieldValue getDispValue(int iRow,int iCol) throws YException {
	// A NullPointerException is reported as display fields not being set. An out-of-range row or
	// display index is rethrown as YProgramException.
	try {
	return getRowValues(iRow).getFieldValue(dispIndicees[iCol]);
	} catch (NullPointerException e) { throw new YProgramException(this,"Die Felder für die Anzeige wurden nicht gesetzt.");
	} catch (ArrayIndexOutOfBoundsException e) { throw new YProgramException(this,"Ungültiger Index: " + e.getMessage()); }
	}
/**
 * Liefert einen angezeigten Wert als String über den Zeilen- und den Spaltenindex
 * @param iRow Zeilenzeiger beginnend bei 0
 * @param iCol Spaltenindex der Anzeige beginnend bei 0
 * @return der Wert als String
 * @throws YException
 */
public String getDispString(int iRow,int iCol) throws YException {
	try {
	return getRowValues(iRow).getFieldValue(dispIndicees[iCol]).toString();
	} catch (NullPointerException e) { throw new YProgramException(this,"Die Felder für die Anzeige wurden nicht gesetzt.");
	} catch (ArrayIndexOutOfBoundsException e) { throw new YProgramException(this,"Ungültiger Index: " + e.getMessage()); }
	}
/**
 * Liefert die Spaltendefinition zu einem Spaltenindex der Anzeige
 * @param iCol Spaltenindex der Anzeige beginnend bei 0
 * @return die Spaltendefinition
 * @throws YProgramException
 */
public YColumnDefinition getDispColumnDefinition(int iCol) throws YProgramException {
	try {
		  // Maps a display index back to its column definition by comparing field value indices. A
		  // display index that matches no column throws.
		  for (int i=0;i<rowDefinition.getNColumns();i++) {
		    	  if (dispIndicees[iCol]==rowDefinition.columnDefinitions.get(i).getFieldValueIndex()) {
		    		  return rowDefinition.columnDefinitions.get(i);
		    	  }
		  }
		  throw new YProgramException(this,"Ungültiger Index: " + iCol);
	} catch (NullPointerException e) { throw new YProgramException(this,"Die Felder für die Anzeige wurden nicht gesetzt.");
	} catch (ArrayIndexOutOfBoundsException e) { throw new YProgramException(this,"Ungültiger Index: " + iCol); }
	}
/**
 * Liefert den Index in der Anzeigereihung zu einem Spaltennamen
 * @param columnName Name der Spalte
 * @return der Index der Anzeignereihung
 * @throws YProgramException Spalte liegt nicht in der Anzeigestruktur vor
 */
public int getDispColumnIndex(String columnName) throws YProgramException {
	// Returns the first display position holding the column's field index and throws if the column
	// is not displayed.
	int idxFld = rowDefinition.getColumnDefinition(columnName).getFieldValueIndex();
	for (int idxDispCol = 0;idxDispCol < dispColCount;idxDispCol++)
		if (dispIndicees[idxDispCol] == idxFld) return idxDispCol;
	throw new YProgramException(this,columnName + " geört nicht zu den DispValues.");
	}
/**
 * Ermittelt für die Masterspalte den Grad der expliziten Abhängigkeit.
 * Ist die Masterspalte eine Alias-Spalte, wird die zugrundeliegende Foreign Key Spalte verwendet.
 * @return Grad der expliziten Abhängigkeit
 */
public YExplicitDependency getExplicitDependency() {
	// Without a master column there is no dependency. An alias master column is resolved to the
	// column it stands for, which is then read as a foreign-key column.
	if (masterColdef == null) return YExplicitDependency.NO;
	YColumnDefinition masterColumnDefinition;
	if (masterColdef instanceof YAliasColumnDefinition)
		masterColumnDefinition = ((YAliasColumnDefinition)masterColdef).getAliasFor();
	else
		masterColumnDefinition = masterColdef;
	return ((YFkColumnDefinition)masterColumnDefinition).getExplicitDependency();
	}
/**
 * Setzt einen ViewPort als Ausschnitt aus einem Vektor, in dem die Daten gespeichert sind.
 * Wird für die Definition von Sub-DBO's verwendet.
 * @param viewPort ViewPort
 * @throws YViewPortException
 */
protected final void setViewPort(YViewPort viewPort) throws YViewPortException, YException {
	// The row count is taken before the viewport is swapped, so the event carries the difference,
	// e.g. 10 rows before and 4 after give -6.
	int rowCount0 = getRowCount();
	this.viewPort = viewPort;
	fireChanged(new YDBOChangeEvent(ChangeEventType.ROWVALUESCHANGED,ChangeEventReason.ANY,getRowCount(),getRowCount()-rowCount0,-1,null));
	}
/**
 * Liefert den ViewPort als Ausschnitt aus einem Vektor, in dem die Daten gespeichert sind.
 * Wird für die Definition von Sub-DBO's verwendet.
 * @return ViewPort
 */
protected final YViewPort getViewPort() {
	return viewPort;
	}
/**
 * Setzt die aktive Zeile
 * @param iRow Zeilenindex
 * @throws YViewPortException wenn die über iRow angegebene Zeile in der View nicht existiert
 */
public int setActiveRowIndex(int iRow) throws YException {
	int activeRowIndex = viewPort.getActiveRowIndex();
	// During a nested change the active row is not moved, and the current index is returned rather
	// than iRow.
	if (isNestedChange()) return activeRowIndex;
	if (activeRowIndex != iRow) {
		// The row being left is passed to requestRowValues before the switch.
		if (activeRowIndex >= 0) requestRowValues(getRowValues(activeRowIndex));
		viewPort.setActiveRowIndex(iRow);
		// A negative iRow leaves no row active, and the event then carries no row values.
		if (iRow < 0)
			fireChanged(new YDBOChangeEvent(ChangeEventType.ROWSELECTED,ChangeEventReason.ANY,getRowCount(),0,-1,null));
		else
			fireChanged(new YDBOChangeEvent(ChangeEventType.ROWSELECTED,ChangeEventReason.ANY,getRowCount(),0,iRow,getRowValues(iRow)));
		}
	return iRow;
	}
/**
 * Inkrementiert den Zeilenzeiger und aktiviert damit auch die nächste Zeile.
 * @return Das YRowValues-Objekt der nächsten Zeile oder null, wenn es die nächste Zeile nicht gibt
 */
public YRowValues incActiveRowValues() throws YException {
	// Without an active row, null is returned and nothing is activated. At the last row, null is
	// also returned and the active row stays where it is.
	int activeRowIndex = getActiveRowIndex();
	if (activeRowIndex < 0) return null;
	activeRowIndex++;
	if (activeRowIndex < getRowCount()) {
		setActiveRowIndex(activeRowIndex);
		return getActiveRowValues();
		}
	else return null;
	}
/**
 * Liefert den Index der aktiven Zeile
 * @return Index der aktiven Zeile
 */
public int getActiveRowIndex() throws YViewPortException {
	return viewPort.getActiveRowIndex();
	}
/**
 * Prüft, ob aktuell eine aktive Zeile definiert ist
 * @return true, wenn eine aktive Zeile definiert ist
 */
public boolean hasActiveRow() throws YViewPortException {
	return getActiveRowIndex() >= 0;
	}
/**
 * Prüft, ob die Werte in der aktuell über iRow definierten Zeilenposition veränderbar sind.
 * Default: Nicht veränderbar
 * @param iRow Zeilenindex
 * @param dispIndex Spaltenindex der Anzeige
 * @return Veränderbarkeit
 */
public boolean isRowEditable(int iRow,int dispIndex) throws YException {
	// By default no cell is editable; subclasses override this to allow edits.
	return false;
	}
/**
 * Deaktiviert die Zeile
 */
public int unsetActiveRow() throws YException {
	// An event fires only if a row was actually active.
	if (viewPort.getActiveRowIndex() != -1) {
		viewPort.setActiveRowIndex(-1);
		fireChanged(new YDBOChangeEvent(ChangeEventType.ROWSELECTED,ChangeEventReason.ANY,getRowCount(),0,-1,null));
		}
	return -1;
	}
/**
 * Entfernt alle Zeilen aus dem Vektor, in dem die Daten gespeichert sind.
 * @throws YException
 */
protected final void removeAbsAllRowValues() throws YProgramException,YViewPortException,YException {
	// Empties the whole backing vector; the event reports the negative of the previous view row
	// count.
	int rowCount0 = getRowCount();
	viewPort.removeAbsAllRowValues();
	fireChanged(new YDBOChangeEvent(ChangeEventType.ROWVALUESCHANGED,ChangeEventReason.ROWSREMOVED,0,-rowCount0));
	}
protected void reset() throws YException {
	// Unlike removeAbsAllRowValues, this goes through the viewport's removeAllRowValues.
	int rowCount0 = getRowCount();
	viewPort.removeAllRowValues();
	fireChanged(new YDBOChangeEvent(ChangeEventType.ROWVALUESCHANGED,ChangeEventReason.ROWSREMOVED,0,-rowCount0));
	}
/**
 * Erzeugt ein neues YRowValues-Objekt. Das YRowValues-Objekt ist noch nicht mit der Liste verbunden.
 * @return Neues YRowValues-Objekt
 * @throws YProgramException
 */
protected YRowValues createRowValues() throws YProgramException {
	// Row IDs start at 1 and grow by one for every row created for this list, including rows that
	// are never appended. findRow(int) and find(int) look rows up by this ID.
	YRowValues rowValues = rowDefinition.createRowValues(nextRowId);
	nextRowId++;
	return rowValues;
	}
/**
 * Hängt ein YRowValues-Objekt an die View an
 * @param rowValues anzuhängende Zeile
 * @return die angehängte Zeile
 * @throws YException
 */
protected YRowValues appendRowValues(YRowValues rowValues) throws YException {
	// Unlike the appends during a fetch, this fires a change event for the new row.
	viewPort.appendRowValues(rowValues);
	fireChanged(new YDBOChangeEvent(ChangeEventType.ROWVALUESCHANGED,ChangeEventReason.ROWINSERTED,getRowCount(),1,-1,rowValues));
	return rowValues;
	}
/**
 * Liefert das YRowValues-Objekt mit den Werten in der Zeile mit dem Index iRow.
 * @param iRow Zeilenindex der View
 * @return YRowValues-Objekt, das die Werte der Zeile enthält
 * @throws YProgramException
 * @throws YViewPortException
 */
public YRowValues getRowValues(int iRow) throws YProgramException,YViewPortException {
	return viewPort.getRowValues(iRow);
	}
public int getMasterIdValue() throws YProgramException {
	if (masterColdef == null)
		throw new YProgramException(this,"Für die Liste wurde keine Masterspalte festgelegt.");
	return masterId;
	}
/**
 * Liefert das YRowValues-Objekt mit den Werten der aktiven Zeile
 * @return YRowValues-Objekt, das die Werte der Zeile enthält
 * @throws YProgramException
 */
public YRowValues getActiveRowValues() throws YProgramException,YViewPortException {
	int activeRowIndex = viewPort.getActiveRowIndex();
	if (activeRowIndex < 0) return null;
	return getRowValues(activeRowIndex);
	}
/**
 * Liefert aus dem Vektor, in dem die Daten gespeichert sind, das YRowValues-Objekt mit den Werten in der Zeile mit dem Index iRow
 * @param iRow Zeilenindex des Vektors
 * @return YRowValues-Objekt, das die Werte der Zeile enthält
 * @throws YProgramException
 */
public final YRowValues getAbsRowValues(int iRow) throws YProgramException {
	return viewPort.getAbsRowValues(iRow);
	}
/**
 * Entfernt aus dem Vektor, in dem die Daten gespeichert sind, die Zeile mit dem Index iRow
 * @param iRow Zeilenindex des Vektors
 * @return YRowValues-Objekt, das die Werte der Zeile enthielt
 * @throws YProgramException
 */
final YRowValues removeAbsRowValues(int iRow) throws YProgramException,YViewPortException,YException {
	return viewPort.removeAbsRowValues(iRow);
	}
/**
 * Entfernt die Zeile mit dem Index iRow aus der View
 * @param iRow Zeilenindex der View
 * @throws YProgramException
 */
protected YRowValues removeRowValues(int iRow) throws YException {
	YRowValues rowValues = viewPort.removeRowValues(iRow);
	fireChanged(new YDBOChangeEvent(ChangeEventType.ROWVALUESCHANGED,ChangeEventReason.ROWSREMOVED,getRowCount(),-1));
	return rowValues;
	}
/**
 * Liefert einen Wert aus der Tabelle über den Zeilenindex und den Spaltennamen
 * @param iRow Zeilenzeiger beginnend bei 0
 * @param fieldName Spaltenname
 * @return der Datenwert
 */
public YFieldValue getFieldValue(int iRow,String fieldName) throws YException {
	try {
	return getRowValues(iRow).getFieldValue(fieldName);
	} catch (ArrayIndexOutOfBoundsException e) { throw new YProgramException(this,"Ungültiger Index: " + e.getMessage()); }
	}
/**
 * Liefert einen Wert als String aus der Tabelle über den Zeilenindex und den Spaltennamen
 * @param iRow Zeilenzeiger beginnend bei 0
 * @param fieldName Spaltenname
 * @return der Wert als String
 * @throws YException
 */
public String getAsString(int iRow,String fieldName) throws YException {
	YFieldValue fv = getFieldValue(iRow,fieldName);
	return fv.getValue();
	}
/**
 * Liefert einen Wert als int aus der Tabelle über den Zeilenindex und den Spaltennamen.
 * @param iRow Zeilenzeiger beginnend bei 0
 * @param fieldName Spaltenname
 * @return der Wert als int
 * @throws YException
 */
public int getAsInt(int iRow,String fieldName) throws YException {
	YFieldValue fv = getFieldValue(iRow,fieldName);
	return fv.getValueAsInt();
	}
/**
 * Liefert den Wert als int aus der Tabelle über den Zeilenindex und den Spaltennamen
 * @param iRow Zeilenzeiger beginnend bei 0
 * @param fieldName Spaltenname
 * @param ifNull Rückgabewert, wenn fieldValue null ist
 * @return der Wert
 * @throws YException
 */
public int getAsInt(int iRow,String fieldName,int ifNull) throws YException {
	YFieldValue fv = getFieldValue(iRow,fieldName);
	return fv.getValueAsInt(ifNull);
	}
/**
 * Liefert einen Wert float aus der Tabelle über den Zeilenindex und den Spaltennamen
 * @param iRow Zeilenzeiger beginnend bei 0
 * @param fieldName Spaltenname
 * @return der Wert float
 * @throws YException
 */
public float getAsFloat(int iRow,String fieldName) throws YException {
	YFieldValue fv = getFieldValue(iRow,fieldName);
	try { return parseFloat(fv); }
	catch (NumberFormatException e) { throw new YProgramException(this,"'" + fv.getValue() + "' ist kein gültiger Gleitkommawert."); }
	}
/**
 * Liefert den Wert float aus der Tabelle über den Zeilenindex und den Spaltennamen
 * @param iRow Zeilenzeiger beginnend bei 0
 * @param fieldName Spaltenname
 * @param ifNull Rückgabewert, wenn fieldvalue null ist
 * @return der Wert
 * @throws YException
 */
public float getAsFloat(int iRow,String fieldName,float ifNull) throws YException {
	YFieldValue fv = getFieldValue(iRow,fieldName);
	if (fv.isNull()) return ifNull;
	try { return parseFloat(fv); }
	catch (NumberFormatException e) { throw new YProgramException(this,"'" + fv.getValue() + "' ist kein gültiger Gleitkommawert."); }
	}
/**
 * Liefert einen Wert boolean aus der Tabelle über den Zeilenindex und den Spaltennamen
 * @param iRow Zeilenzeiger beginnend bei 0
 * @param fieldName Spaltenname
 * @return der Wert boolean
 * @throws YException
 */
public boolean getAsBool(int iRow,String fieldName) throws YException {
	YFieldValue fv = getFieldValue(iRow,fieldName);
	return fv.getValueAsBool();
	}
/**
 * Liefert einen Wert boolean aus der Tabelle über den Zeilenindex und den Spaltennamen
 * @param iRow Zeilenzeiger beginnend bei 0
 * @param fieldName Spaltenname
 * @param ifNull Rückgabewert, wenn fieldvalue null ist
 * @return der Wert
 * @throws YException
 */
public boolean getAsBool(int iRow,String fieldName,boolean ifNull) throws YException {
	YFieldValue fv = getFieldValue(iRow,fieldName);
	return fv.getValueAsBool(ifNull);
	}
/**
 * Liefert ein YRowValues-Objekt zum Setzen einer Indexzeile
 * @return YRowValues-Objekt
 * @throws YException
 */
protected YRowValues getRowValues4Set(int iRow) throws YException {
	// An iRow equal to the row count appends a new row and returns it. Any other index must
	// already exist in the view.
	if (iRow == getRowCount()) // Neue Zeile anhängen
		return appendRowValues(createRowValues());
	else return getRowValues(iRow);
	}
/**
 * Fügt eine Zeile leer an den ViewPort an
 * @return Index der neuen (leeren) Zeile
 * @throws YException 
 */
protected int appendRow() throws YException {
	appendRowValues(createRowValues());
	// The appended row is always the last one in the view.
	return getRowCount()-1;
	}
/**
 * Fügt eine neue Zeile am Ende des ViewPort an
 * @return YRowValues der angefügten Zeile
 * @throws YException 
 */
public YRowValues appendRowValues() throws YException {
	return appendRowValues(createRowValues());
	}
/**
 * Fügt eine Zeile an der angegebenen Position der View ein
 * @param iRow Zeilendindex der View, in die die Zeile eingefügt werden soll
 * @param rowValues einzufügende Zeile
 * @throws YProgramException
 */
protected YRowValues insertRowValues(int iRow,YRowValues rowValues) throws YProgramException,YException {
	return viewPort.insertRowValues(iRow,rowValues);
	}
/**
 * Fügt eine neue Zeile in der View an der angegebenen Zeilenposition ein
 * @param iRow Zeilenindex der View, in die die Zeile eingefügt werden soll
 * @return die eingefügte Zeile
 * @throws YProgramException
 */
protected YRowValues insertRowValues(int iRow) throws YProgramException,YException {
	try {
		YRowValues rowValues = createRowValues();
		insertRowValues(iRow,rowValues);
		return rowValues;
	} catch (ArrayIndexOutOfBoundsException e) {
		// The position in the message is 1-based.
		throw new YProgramException(this,"An Position " + (iRow + 1) + " kann keine neue Zeile eingefügt werden..");
	}
}
protected int insertRow(int iRow) throws YException {
	insertRowValues(iRow);
	return iRow;
}
/**
 * Sucht die erste Zeile, deren Wert im Feld fieldName den regulären Ausdruck enthält.
 * @param regExpr regulärer Ausdruck
 * @param fieldName Feldname
 * @return die gefundene Zeile oder null
 */
public YRowValues findRegExprRow(String regExpr,String fieldName) throws YViewPortException,YProgramException,YException {
	int iRow;
	YRowValues rowValues;
	// find() accepts a match anywhere in the value, e.g. "ab" matches "xaby". The first matching
	// row in view order is returned.
	Pattern regExprPattern = Pattern.compile(regExpr);
	Matcher matcher;
	for (iRow = 0;iRow < getRowCount();iRow++) {
		rowValues = getRowValues(iRow);
		matcher = regExprPattern.matcher(rowValues.getAsString(fieldName));
		if (matcher.find()) return rowValues;
		}
	return null;
	}
/**
 * Sucht in der View die Zeile mit der Zeilen-ID rowId.
 * @param rowId Zeilen-ID
 * @return die gefundene Zeile oder null
 */
YRowValues findRow(int rowId) throws YException {
	int iRow;
	YRowValues rowValues;
	for (iRow = 0;iRow < getRowCount();iRow++) {
		rowValues = getRowValues(iRow);
		if (rowValues.getRowId() == rowId) return rowValues;
		}
	return null;
	}
/**
 * Sucht in der View den Zeilenindex der Zeile mit der Zeilen-ID rowId.
 * @param rowId Zeilen-ID
 * @return Zeilenindex oder -1
 */
int find(int rowId) throws YException {
	int iRow;
	for (iRow = 0;iRow < getRowCount();iRow++)
		if (getRowValues(iRow).getRowId() == rowId)
			return iRow;
	return -1;
	}
/**
 * Sucht in der View eine Zeile, deren Wert im Feld mit dem Namen fieldName gleich value ist.
 * @param value Wert, nach dem gesucht werden soll;
 * @param fieldName Feldname
 * @throws YProgramException 
 */
public YRowValues findRow(String value,String fieldName) throws YException {
	int iRow,fieldIndex = rowDefinition.getFieldValueIndex(fieldName);
	YRowValues rowValues;
	for (iRow = 0;iRow < getRowCount();iRow++) {
		rowValues = getRowValues(iRow);
		// This is an exact, case-sensitive string comparison; the first match in view order wins.
		if (rowValues.getFieldValue(fieldIndex).getValue().equals(value)) return rowValues;
		}
	return null;
	}
/**
 * Sucht in der View eine Zeile, deren String-Darstellung gleich value ist.
 * @param value Wert, nach dem gesucht werden soll;
 * @throws YProgramException 
 */
public YRowValues findRow(String value) throws YException {
	int iRow;
	YRowValues rowValues;
	for (iRow = 0;iRow < getRowCount();iRow++) {
		rowValues = getRowValues(iRow);
		// Compares against the row's toString() form, not against a single field.
		if (rowValues.toString().equals(value)) return rowValues;
		}
	return null;
	}
/**
 * Sucht in der View den Zeilenindex, wo der Wert im Feld mit dem Namen fieldName gleich value ist.
 * @param value Wert, nach dem gesucht werden soll;
 * @param fieldName Feldname
 * @throws YProgramException 
 */
public int find(String value,String fieldName) throws YException {
	int iRow,fieldIndex = rowDefinition.getFieldValueIndex(fieldName);
	YRowValues rowValues;
	for (iRow = 0;iRow < getRowCount();iRow++) {
		rowValues = getRowValues(iRow);
		if (rowValues.getFieldValue(fieldIndex).getValue().equals(value)) return iRow;
		}
	return -1;
	}
public boolean hasChanged() throws YException {
	int activeRowIndex = getActiveRowIndex();
	// The active row is passed to requestRowValues before the check, as when leaving it in
	// setActiveRowIndex.
	if (activeRowIndex >= 0) requestRowValues(getRowValues(activeRowIndex));

	// The whole backing vector is checked, not only the view, so changed rows outside the view
	// also count.
	for (int iRow = 0;iRow < getAbsRowCount();iRow++)
		if (getAbsRowValues(iRow).hasAnyChanged())
			return true;
	return false;
	}
/**
 * Setzt alle Änderungen der Daten in der View zurück.
 * Zeilen ohne Werte zum Speichern werden entfernt.
 * @throws YException
 */
public void revert() throws YException {
	int lastActiveRowIndex = getActiveRowIndex();
	int newActiveRowIndex = lastActiveRowIndex;
	YRowValues rowValues;
	int nRows,iRow,nRowsRemoved;
	try {
	// Per-row work runs inside a nested change; one summary event follows, carrying the total
	// number of removed rows.
	beginNestedChange();
	for (nRows = getRowCount(),nRowsRemoved = iRow = 0;iRow < nRows;iRow++) {
		rowValues = getRowValues(iRow);
		rowValues.revert();
		if (!rowValues.hasNotNullValuesForPost()) {
			// Nach dem Entfernen rückt die Folgezeile auf denselben Index nach
				removeRowValues(iRow);
				// Keeps the active index on the same row while rows are removed. A removed row
				// before it shifts it down by one, e.g. active 5 with row 2 removed gives 4. If
				// the active row itself is removed, no row is reactivated.
				if (newActiveRowIndex >= 0) {
					if (newActiveRowIndex > iRow) newActiveRowIndex--;
					else if (newActiveRowIndex == iRow) newActiveRowIndex = -1;
				}
			nRowsRemoved++;
			iRow--;
			nRows--;
			}
		}
	} finally { endNestedChange(); }
	if (nRowsRemoved > 0) fireChanged(new YDBOChangeEvent(ChangeEventType.ROWVALUESCHANGED,ChangeEventReason.ROWSREMOVED,getRowCount(),-nRowsRemoved));
	else fireChanged(new YDBOChangeEvent(ChangeEventType.ROWVALUESCHANGED));
	// Reactivation must come after endNestedChange, because setActiveRowIndex does nothing while a
	// nested change is open.
	if (newActiveRowIndex >= 0) setActiveRowIndex(newActiveRowIndex);
	}
/**
 * Liefert die Anzahl der Zeilen in der View.
 * @return Anzahl der Zeilen
 * @throws YViewPortException 
 */
public int getRowCount() throws YViewPortException {
	// Returns 0 when no viewport is set.
	if (viewPort == null) return 0;
	return viewPort.getRowCount();
	}
/**
 * Liefert die absolute Zeilenanzahl im Vektor, in dem die Daten gespeichert sind.
 * @return Anzahl der Zeilen
 */
public int getAbsRowCount() throws YProgramException,YViewPortException {
	return viewPort.getAbsRowCount();
	}
/**
 * Löscht eine Zeile aus der View.
 * @param iRow Zeilenindex
 * @throws YProgramException
 */
protected void removeRow(int iRow) throws YException {
	removeRowValues(iRow);
	}
public int getMaxRows() {
	return maxRows;
	}
public void setMaxRows(int maxRows) {
	this.maxRows = maxRows;
	}
public boolean hasMoreRows() {
	return moreRows;
	}
protected final YColumnDefinition setMasterColumn(String masterColumnName) throws YProgramException {
	if (isFinalized()) 
		throw new YProgramException(this,"Die Spalte " + masterColumnName + " muß bereits bei construct() als Master festgelegt werden.");
	masterColdef = rowDefinition.setMasterColumn(masterColumnName);
	return masterColdef;
	}

@Override protected void beginNestedChange() throws YException {
	// nRows0 records the row count at the start of a nested change.
	nRows0 = getRowCount();
	super.beginNestedChange();
	}
/**
 * Führt die Query aus und liest die Daten in die View ein
 * @throws YException
 */	
private void execFetch() throws YException {
	YRowValues rowValues;
	int nFetched = 0;
	int rowCount0 = getRowCount();
	try {
		// When assertions are enabled, fetching before the definition is finalized is reported as
		// a YProgramException.
		try { assert finalized : "Aufruf von fetch() vor Abschluß der Objektdefinition.";}
		catch (AssertionError e) { throw new YProgramException(this,e.toString()); }
		beginNestedChange();
		StringBuffer sql = new StringBuffer(paramSelect.createSQL(this));
		// The active row is cleared before new data is read.
		unsetActiveRow();
		// Builds the ORDER BY clause from the names as given, e.g. {"a","b"} gives " ORDER BY a,
		// b".
		if (order != null) {
			sql.append(" ORDER BY ");
			for (int i = 0;i < order.length;i++) {
				if (i > 0) sql.append(", ");
				sql.append(order[i]);
				}
			}
		sqlQuery.execute(sql.toString());
		// Old rows are dropped only after execute succeeded, so a failing query leaves the
		// previous rows in place.
		removeAbsAllRowValues();
		moreRows = false;
		while (sqlQuery.next()) {
			nFetched++;
			// A maxRows of 0 or less means no limit. One row beyond the limit is read only to set
			// moreRows and is not stored. E.g. maxRows 100 with 150 results stores 100 rows and
			// sets moreRows. With exactly 100 results, moreRows stays false.
			if (maxRows > 0) {
				if (nFetched > maxRows) {
					moreRows = true;
					break;
					}
				}
			rowValues = createRowValues();
			for (int i = 0;i < rowDefinition.getNColumns();i++)
				getQueryResult(rowValues.getFieldValue(i));
			// Rows are added straight to the backing vector without an event per row; the single
			// event comes from the finally block.
			viewPort.appendAbsRowValues(rowValues); // Ohne Fire
			}
	} finally {
		// This runs even when the fetch fails: the query is closed, the nested change ends, and
		// one event reports the row count difference.
		sqlQuery.close();
		endNestedChange();
		fireChanged(new YDBOChangeEvent(ChangeEventType.ROWVALUESCHANGED,ChangeEventReason.DATAEXCANCHED,getRowCount(),getRowCount() - rowCount0));
		}
	}
/**
 * Führt die Query aus und liest die Daten in die View ein
 * @throws YException
 */	
public YDatabaseList fetch() throws YException {
	// A list with a master column, other than a YSubRowObjectList, needs a nonzero masterId, which
	// is bound to the "mid" parameter before the query runs.
	if ((masterColdef != null) && (!(this instanceof YSubRowObjectList)))
		if (masterId == 0) throw new YProgramException(this,"Aufruf von fetch() für Attributliste ohne masterId.");
		else paramSelect.setParamValue("mid",String.valueOf(masterId));
	execFetch();
	return this;
	}
/**
 * Führt die Query für die Master-ID objId aus und liest die Daten in die View ein
 * @throws YException
 */	
public YDatabaseList fetch(int objId) throws YException {
	// masterId is stored only after execFetch returns, so a failed fetch keeps the previous
	// masterId.
	paramSelect.setParamValue("mid",String.valueOf(objId));
	execFetch();
	masterId = objId;
	return this;
	}
/**
 * Führt die Query erneut aus
 * @throws YException
 */	
public void requery() throws YException {
	assert finalized == true;
	// Without a master column, requery is the same as fetch().
	if (masterColdef == null) fetch();
	else {
		// Only a positive masterId is bound again; otherwise the parameter is left as it is.
		if (masterId > 0) paramSelect.setParamValue("mid",String.valueOf(masterId));
		execFetch();
		}
	}
@Override public void handleUIEvent(YUIEvent evt) throws YException {
	switch (evt.getType().getId()) {
		// Only SELECTEDROWCHANGED is handled; all other UI events are ignored.
		case YUIEvent.UIEventType.SELECTEDROWCHANGED:
			setActiveRowIndex(evt.getActiveRowIndex());
			break;
		}
	}
public void clear() throws YProgramException,YException {
	clearRowValues();
	}
public void clear(int iRow,String fieldName) throws YException {
	// Goes through getRowValues4Set, so an iRow equal to the row count first appends a new row and
	// then clears the field in it.
	getRowValues4Set(iRow).getFieldValue(fieldName).clear();
	}
public void clearActiveDispValues() throws YException {
	int activeRowIndex = getActiveRowIndex();
	if (activeRowIndex >= 0) clearDispValues(activeRowIndex);
	}
/**
 * Clears the display and extra fields of every view row inside a nested change, then fires one
 * event.
 */
public void clearDispValues() throws YException,YProgramException {
	int iRow,nRows;
	try { beginNestedChange();
	for (nRows = getRowCount(),iRow = 0;iRow < nRows;iRow++)
		clearDispValues(iRow);
	} finally { endNestedChange(); }
	fireChanged(new YDBOChangeEvent(ChangeEventType.ROWVALUESCHANGED));
	}
public void clearDispValues(int iRow) throws YException,YProgramException {
	try {
		YFieldValue fieldValue;
 		YRowValues rowValues = getRowValues(iRow);
		for (int iCol = 0;iCol < dispColCount;iCol++) {
			fieldValue = rowValues.getFieldValue(dispIndicees[iCol]);
			fieldValue.clear();
			}
		if (xdispColCount > 0) // Zusätzliche Felder
			for (int iCol = 0;iCol < xdispColCount;iCol++) {
				fieldValue = rowValues.getFieldValue(xdispIndicees[iCol]);
				fieldValue.clear();
				}
		fireChanged(new YDBOChangeEvent(ChangeEventType.ROWVALUESCHANGED,ChangeEventReason.ANY,getRowCount(),0,iRow,rowValues));
	} catch (NullPointerException e) { throw new YProgramException(this,"Die Felder für die Anzeige wurden nicht gesetzt."); }
		catch (ArrayIndexOutOfBoundsException e) { throw new YProgramException(this,"Ungültiger Index: " + e.getMessage()); }
	}
/**
 * Walks the whole backing vector, not only the view.
 */
public void clearRowValues() throws YException,YProgramException  {
	int iRowValues,nRowValues;
	try { beginNestedChange();
	for (nRowValues = getAbsRowCount(),iRowValues = 0;iRowValues < nRowValues;iRowValues++)
		getAbsRowValues(iRowValues).clear();
	} finally { endNestedChange(); }
	fireChanged(new YDBOChangeEvent(ChangeEventType.ROWVALUESCHANGED));
	}
public void clearRowValues(int iRow) throws YException,YProgramException {
	try {
 		YRowValues rowValues = getRowValues(iRow);
		rowValues.clear();
		fireChanged(new YDBOChangeEvent(ChangeEventType.ROWVALUESCHANGED,ChangeEventReason.ANY,getRowCount(),0,iRow,rowValues));
	} catch (NullPointerException e) { throw new YProgramException(this,"Die Felder für die Anzeige wurden nicht gesetzt."); }
		catch (ArrayIndexOutOfBoundsException e) { throw new YProgramException(this,"Ungültiger Index: " + e.getMessage()); }
	}
}
