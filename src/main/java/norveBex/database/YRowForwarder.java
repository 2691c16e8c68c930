package norveBex.database;

import norveBex.base.YException;
import norveBex.base.YProgramException;
import norveBex.base.YUnimplementedException;
import norveBex.base.YUserException;

import java.util.Vector;

/**
 * YRowForwarder wertet die Struktur der Tabellendefinitionen aus und erzeugt
 * eine Struktur von einfach handhabbaren Tabellenzeilen.
 * Eingabe ist ein Feld mit den Feldwerten, die geändert wurden.
 *<PRE>
 * Auftrag von YRowForwarder ist:
 * a. Fehlende Werte zu ermitteln und setzen
 * b. Prüfen, ob Schreibvorgang notwendig ist
 *  b.1 Prüfen, ob alle Werte null sind
 *      wenn nicht
 *  b.2  Bestimmen, ob Zeile angelegt oder aktualisiert wird
 *  b.3  Tabelleneinträge vornehmen
 *</PRE>
 */

public class YRowForwarder
{
/**
 * All tracing in this class goes to System.out and runs only while this is true.
 */
private static	boolean			DEBUG	= true;
//:::::::::::::::::::::::::::::::: ATTRIBUTE ::::::::::::::::::::::::::::::::::
private YSession				session;					//aktuelle Datenbankverbindung
private YDatabaseData			databaseData;				//Eltern-Objekt
private YPostableRowDefinition	postableRowDefinition;		//Tabellendefinition
private TableRowDefinition		tableRowDefinition;			//Tabellendefinition
//:::::::::::::::::::::::::::::: PRIVATE KLASSEN :::::::::::::::::::::::::::::::
/**
 * TableColumnDefinition beschreibt eine Datenbankspalte nach den Feldern der
 * Tabellendefinition.
 */
private class TableColumnDefinition
{
YColumnDefinition		columnDefinition;		//Spaltendefinition
/**
 * -1 means no value slot. This marks a placeholder that add() may fill later. Every loop over
 * values skips indexes below 0.
 */
int						fieldValueIndex;		//Index im Feld mit den zu speichernden Werten
YAliasColumnDefinition	aliasColumnDefinition;	//Alias-Info wenn TableColumnDefinition statt
										//einem YColumnDefinition ein YAliasColumnDefinition
										//zugrundeliegt
TableRowDefinition		embeddedTableRowDefinition;	//Info wenn eigene Tabelle zu speichern ist
//============================= TableColumnDefinition =========================
private TableColumnDefinition(YColumnDefinition columnDefinition)
  throws YProgramException
{
	fieldValueIndex = columnDefinition.getFieldValueIndex();
	this.columnDefinition = columnDefinition;
	aliasColumnDefinition = null;

	if(DEBUG && columnDefinition.isPrimaryKey())
	{
		System.out.println("Pk "+columnDefinition.getName()+" als neue TableColumnDefinition");
	}

	if(columnDefinition instanceof YEmbeddedColumnDefinition)
	{
	YEmbeddedColumnDefinition  embeddedColumnDefinition
		= (YEmbeddedColumnDefinition)columnDefinition;

		if(embeddedColumnDefinition.isEmbeddingUsed())
		{
		YStandardRowDefinition rowDefinition = embeddedColumnDefinition.getEmbeddedRowDefinition();
			embeddedTableRowDefinition = new TableRowDefinition(rowDefinition, true);
		}
		else if(embeddedColumnDefinition.isPrimaryKey())
			embeddedTableRowDefinition = null;
		else
			embeddedTableRowDefinition = null;
	}
	else if(columnDefinition instanceof YAliasColumnDefinition)
	{
		aliasColumnDefinition = (YAliasColumnDefinition)columnDefinition;
		// columnDefinition is swapped to the root column only after fieldValueIndex was read from
		// the alias. The name then matches the column in the root table, while visibility still
		// comes from the alias.
		this.columnDefinition = aliasColumnDefinition.getRootDefinition();
		embeddedTableRowDefinition = null;
	}
	else
		embeddedTableRowDefinition = null;


	if(DEBUG)
	{
		System.out.print("TableColumnDefinition: "+columnDefinition.getName()
			+"("+fieldValueIndex+")");
		System.out.println();
	}
}
//=============================== isVisible ===================================
private boolean isVisible()
{
	// Visibility comes from the alias when there is one, because columnDefinition now holds the
	// root column.
	if(aliasColumnDefinition == null)
		return columnDefinition.isVisible();
	else
		return aliasColumnDefinition.isVisible();
}
//============================== hasEmbedding =================================
private boolean hasEmbedding()
{
	return embeddedTableRowDefinition != null;
}
//=============================== getColumnName ===============================
private String getColumnName()
{
	return columnDefinition.getName();
}
}	//TableColumnDefinition
//________________________________ TableRowDefinition ___________________________
/**
 * TableRowDefinition hält die Spaltendefinitionen als Vector vor.
 * D.h.: Dies ist der Zugriffspfad auf die TableColumnDefinitions.
 * Spaltendefinitionen in Erweiterungen, eingebetteten und abhängigen Objekten
 * sind auch enthalten.
 */
//————————————————————————————————————————————————————————————————————————————————
protected class TableRowDefinition
{
YPostableRowDefinition			rowDefinition;

Vector							extensionTableRowDefinitions
								= new Vector(5, 5);

Vector							tableColumnDefinitions
								= new Vector(30, 20);

YIsExtensionColumnDefinition	isExtensionColumnDefinition;
boolean							isEmbedded;

//============================ Konstruktor ====================================
private
TableRowDefinition()
{
}
//............................ Konstruktor ....................................
private
TableRowDefinition(YPostableRowDefinition rowDefinition, boolean isEmbedded)
  throws YProgramException
{
this();
// Only blind foreign keys and NOT NULL columns are pre-entered, each as a -1 placeholder. All
// other columns of this table get in only through add() from aliases.
int nCols = rowDefinition.getNColumns();
	this.rowDefinition = rowDefinition;
	this.isEmbedded = isEmbedded;

	if(DEBUG)
		System.out.println("Embedded("+rowDefinition.getTableName()+"):");

	//Tabellenspalten zuordnen
	for(int iCol=0; iCol<nCols; iCol++)
	{
	YColumnDefinition columnDefinition = rowDefinition.getColumnDefinition(iCol);
		if((columnDefinition instanceof YFkEmbeddedColumnDefinition)
		&&	((YFkEmbeddedColumnDefinition)columnDefinition).isEmbeddingUsed())
		{
			//blinder FK gefunden
		TableColumnDefinition tableColumnDefinition
			= new TableColumnDefinition(columnDefinition);
			tableColumnDefinition.fieldValueIndex = -1;
			tableColumnDefinitions.add(tableColumnDefinition);
		}
		else if(columnDefinition.isNotNull())
		{
			//Pseudo-Löschspalte und alle nicht-null Spalten zuordnen
		TableColumnDefinition tableColumnDefinition
			= new TableColumnDefinition(columnDefinition);
			tableColumnDefinition.fieldValueIndex = -1;
			tableColumnDefinitions.add(tableColumnDefinition);
		}
	}		//foreach columnDefinition
	if(DEBUG)
		System.out.println("Ende: "+rowDefinition.getTableName());
}		//KONSTRUKTOR
//============================= getNColumns ===================================
private int
getNColumns()
{
	return tableColumnDefinitions.size();
}
//============================= getTableColumnDefinition ======================
private TableColumnDefinition
getTableColumnDefinition(int iIdx)
  throws YProgramException
{
	try
	{
		return (TableColumnDefinition)tableColumnDefinitions.get(iIdx);
	}
	catch(ArrayIndexOutOfBoundsException e)
	{
		throw new YProgramException(this, e.getMessage());
	}
}	//getTableColumnDefinition()
//============================= getTableColumnDefinition ======================
/**
 * Liefert null, wenn keine Spalte mit diesem Namen existiert.
 */
private TableColumnDefinition
getTableColumnDefinition(String name)
{
int nCols = tableColumnDefinitions.size();
	for(int iCol=0; iCol<nCols; iCol++)
	{
	TableColumnDefinition tableColumnDefinition
		= (TableColumnDefinition)tableColumnDefinitions.get(iCol);
		if(tableColumnDefinition.columnDefinition.getName().equals(name))
			return tableColumnDefinition;
	}
	return null;
}	//getTableColumnDefinition()
//============================== getExtensionRowDefinition ====================
private TableRowDefinition
getExtensionRowDefinition(int iExt)
  throws YProgramException
{
	try
	{
		return (TableRowDefinition)extensionTableRowDefinitions.get(iExt);
	}
	catch(ArrayIndexOutOfBoundsException e)
	{
		throw new YProgramException(this, e.getMessage());
	}
}	//getExtensionRowDefinition()
//============================= add ===========================================
/**
 * add() ergänzt eine Tabellenspalte um ein Feld ihrer Zeilendefinition für die
 * aufzunehmenden Daten.
 * Wenn Spalte nicht in dieser Zeilendefinition vorkommt, wird sie hinzugefügt.
 * Ist die Spalte bereits mit einem Feld belegt, wird eine Ausnahme ausgelöst.
 */
private void add(TableColumnDefinition newTableColumnDefinition)
  throws YProgramException
{																	//add()
String	newColumnName = newTableColumnDefinition.getColumnName();

TableColumnDefinition existingTableColumnDefinition
	= getTableColumnDefinition(newColumnName);
	// Three cases: an unknown column is appended, a -1 placeholder takes over the new index, and a
	// second column with an index throws.
	if(existingTableColumnDefinition == null)
	{
		//Spalte wird ergänzt
		tableColumnDefinitions.add(newTableColumnDefinition);
	}
	else if(existingTableColumnDefinition.fieldValueIndex == -1)
	{
		//Spaltendefinition ergänzt Pseudo-Löschspalte
		existingTableColumnDefinition.fieldValueIndex
			= newTableColumnDefinition.fieldValueIndex;
	}
	else
	{
		throw new YProgramException(this, rowDefinition.getTableName()+"."+newColumnName+" ist doppelt.");
	}
}		//add()
//============================= addAlias ======================================
private boolean
addAlias(YAliasColumnDefinition aliasColumnDefinition)
  throws YProgramException
{
// The search order is: embedded rows (recursively), existing extension rows (recursively), direct
// used extensions (creating a new extension row), then extensions of extensions. The first match
// wins.
YStandardRowDefinition rootRowDefinition
		= (YStandardRowDefinition)aliasColumnDefinition.getRootRowDefinition();

int	iIdx;
	//Suche nach eingebetteten Zeilen
	//?in eingebettete Zeile einordnen
	for(iIdx=0; iIdx<tableColumnDefinitions.size(); iIdx++)
	{
	TableColumnDefinition tableColumnDefinition
			= (TableColumnDefinition)tableColumnDefinitions.get(iIdx);
		if(tableColumnDefinition.hasEmbedding())
		{
			// Row definitions are compared by identity, not equals().
			if(tableColumnDefinition.embeddedTableRowDefinition.rowDefinition
			==	rootRowDefinition)
			{
				//Spaltendefinition gehört zur eingebetteten Zeile
				tableColumnDefinition.embeddedTableRowDefinition.add(new TableColumnDefinition(aliasColumnDefinition));
				return true;
			}
			else
			{
				if(tableColumnDefinition.embeddedTableRowDefinition.addAlias(aliasColumnDefinition))
					return true;
			}
		}
	}

	// Suche nach bisheriger Erweiterungszeile
int iExt;
	for(iExt=0; iExt<extensionTableRowDefinitions.size(); iExt++)
	{
	TableRowDefinition extensionTableRowDefinition
		= getExtensionRowDefinition(iExt);
		if(extensionTableRowDefinition.rowDefinition == rootRowDefinition)
		{
			if(DEBUG)
				System.out.println(aliasColumnDefinition.getName()+" gehört ebenfalls nach "
					+extensionTableRowDefinition.getTableName());

			extensionTableRowDefinition.add(new TableColumnDefinition(aliasColumnDefinition));
			return true;
		}
		else
		{
			if(extensionTableRowDefinition.addAlias(aliasColumnDefinition))
				return true;
		}
	}

	//?neue Erweiterungszeile
	if(rowDefinition instanceof YStandardRowDefinition)
	{
	YStandardRowDefinition standardRowDefinition = (YStandardRowDefinition)rowDefinition;
	//Versuche Erweiterungsabhängigkeit
		for(iExt=0;iExt<standardRowDefinition.extensions.size();iExt++)
		{
		YStandardRowDefinition.Extension extension = (YStandardRowDefinition.Extension)standardRowDefinition.extensions.get(iExt);
			if(extension.isUsed())
			{
				if(extension.getRowDefinition() == rootRowDefinition)
				{
					if(DEBUG)
						System.out.println(aliasColumnDefinition.getName()+" gehört nach "+extension.getName()
							+" => Erweiterung wird hinzugefügt.");

				TableRowDefinition extensionTableRowDefinition
						= new TableRowDefinition(rootRowDefinition, false);
					extensionTableRowDefinition.isExtensionColumnDefinition
						= extension.getIsExtensionColumnDefinition();
					extensionTableRowDefinitions.add(extensionTableRowDefinition);
					extensionTableRowDefinition.add(new TableColumnDefinition(aliasColumnDefinition));
					return true;
				}
			}
		}

		//Erweiterungen von Erweiterungen suchen
		for(iExt=0; iExt < standardRowDefinition.extensions.size(); iExt++)
		{	// foreach Extension
		YStandardRowDefinition.Extension extension = (YStandardRowDefinition.Extension)standardRowDefinition.extensions.get(iExt);
			if(extension.isUsed())
			{	//find extensions in extensions
			// The trial extension row is kept only when the alias finds a place inside it;
			// otherwise it is dropped.
			TableRowDefinition extensionTableRowDefinition = new TableRowDefinition(extension.getRowDefinition(), false);
				extensionTableRowDefinition.isExtensionColumnDefinition
					= extension.getIsExtensionColumnDefinition();
				if(extensionTableRowDefinition.addAlias(aliasColumnDefinition))
				{
					//Alias gehört zur erweiterten Klasse
					extensionTableRowDefinitions.add(extensionTableRowDefinition);
					return true;
				}
			}	//find extensions in extensions
		}	// foreach Extension
	} // StandardRowDefinition

	//... und keine passende Erweiterung gefunden
	if(DEBUG)
		System.out.println("Aliasspalte "+aliasColumnDefinition.getName()
			+" konnte nicht hinzugefügt werden");
	return false;
}		//addAlias()	
//============================ checkComplete ==================================
/**
 * checkComplete() durchläuft die Spalten und prüft eingebettete Zeilen rekursiv.
 */
private void checkComplete()
  throws YProgramException
{
  int nCols = tableColumnDefinitions.size();
  boolean allReadOnly = true;
  for(int iCol=0; iCol<nCols; iCol++)
  {
    TableColumnDefinition tableColumnDefinition = (TableColumnDefinition)tableColumnDefinitions.get(iCol);
    if(tableColumnDefinition.fieldValueIndex >= 0)
      allReadOnly &= tableColumnDefinition.columnDefinition.readOnly;
    if(tableColumnDefinition.hasEmbedding())
      tableColumnDefinition.embeddedTableRowDefinition.checkComplete();
  }
}
//______________________ getTableName _________________________________________
private String
getTableName()
{
	return rowDefinition.getTableName();
}
//=============================== getIdColumnName =============================
private String
getIdColumnName()
{
	return rowDefinition.getIdColumnDefinition().getName();
}
}		//TableRowDefinition
//===================================== show ==================================
private void
show(String	prefix, TableRowDefinition tableRowDefinition)
	throws YProgramException
{
	if(DEBUG)
	{
		int nCols = tableRowDefinition.getNColumns();
		String tableName = tableRowDefinition.getTableName();
		for(int iCol=0; iCol<nCols; iCol++)
		{																			//foreach(columnDefinition)
		TableColumnDefinition tableColumnDefinition
									= tableRowDefinition.getTableColumnDefinition(iCol);
		String columnName = tableName
													+ "." + tableColumnDefinition.getColumnName()
													+ "(" + tableColumnDefinition.fieldValueIndex + ")";
			if(tableColumnDefinition.hasEmbedding())
			{
				System.out.println(prefix + columnName + " -> "
														+ tableColumnDefinition.embeddedTableRowDefinition.rowDefinition.getTableName()
														+ " ");
				show(prefix + " ", tableColumnDefinition.embeddedTableRowDefinition);
			} else System.out.println(prefix + columnName);
		} //foreach
	} // if Debug
} // show
//================================== createTableRowDefinition =====================
/**
 * Geordnetes Anlegen der internen Struktur
 * 1. Anlegen der Spaltenreferenzen ohne Alias-Spalten
 * 2. Alias- und Erweiterungszeilen-Zuordnung:
 *	  wird für jede Alias-Spalte die zuständige Zeilendefinition in der
 *	  Zeilendefinitionshierarchie gesucht. Diese Suche in der Erweiterungshier-
 *	  archie erfolgt auch in Erweiterungszeilen.
 * Das Alias-Verfahren wird unterstützt durch die Funktion,
 * die Root-Zeilendefinition eines Alias zu bestimmen: YAliasColumnDefinition.getRootRowDefinition()
 *
 * Es wird einfach nach der ersten Alias-Zuordnung gesucht und dort der
 * Eintrag in der internen Tabellenstruktur vorgenommen.
 */
//================================== createTableRowDefinition =====================
private void
createTableRowDefinition(YPostableRowDefinition rowDefinition)
  throws YProgramException
{
	//alle Tabellenspalten der Root-Zeilendefinition zuordnen
	tableRowDefinition = new TableRowDefinition();
	// The root row uses the empty constructor, so it gets no NOT NULL placeholders, and isEmbedded
	// stays false.
	tableRowDefinition.rowDefinition = rowDefinition;

	int nCols = rowDefinition.getNColumns();
	//1. Echte Spalten in Tabellenstruktur kopieren
	for(int iCol=0; iCol<nCols; iCol++)
	{
	// Real columns must be in place before step 2, because addAlias looks through them to find
	// embedded rows.
	YColumnDefinition columnDefinition
			= rowDefinition.getColumnDefinition(iCol);
		if(columnDefinition.isAlias() == false)
			tableRowDefinition.tableColumnDefinitions.add(new TableColumnDefinition(columnDefinition));
	}
	//2. Alias-Spalten zuordnen
	for(int iCol=0; iCol < nCols; iCol++)
	{
	YColumnDefinition columnDefinition
			= rowDefinition.getColumnDefinition(iCol);
		if(columnDefinition.isAlias())
		{
			// Columns flagged as alias that are not YAliasColumnDefinition are passed over.
			if(columnDefinition instanceof YAliasColumnDefinition)
			{
			YAliasColumnDefinition aliasColumnDefinition
				= (YAliasColumnDefinition)columnDefinition;
				// An alias that fits nowhere in the hierarchy makes construction fail.
				if(tableRowDefinition.addAlias(aliasColumnDefinition) == false)
					throw new YProgramException(this, "Alias "+columnDefinition.getName()
						+" konnte nicht zugeordnet werden.");
			}
		}
	}
	if(DEBUG)
	{
		System.out.println("YRowForwarder für "
			+rowDefinition.getTableName());
		show("",tableRowDefinition);
	}
	tableRowDefinition.checkComplete();

}		//createTableRowDefinition()
//===================================== YRowForwarder ==========================
/**
 * erzeugt eine Struktur verwertbar für den Auftrag des YRowForwarders.
 * Die Zeilendefinition von databaseData wird als Root interpretiert.
 */
public
YRowForwarder(YDatabaseData	databaseData)
	throws YProgramException
{
	session					= databaseData.getSession();
	this.databaseData		= databaseData;
	postableRowDefinition	= databaseData.getPostableRowDefinition();
	createTableRowDefinition(postableRowDefinition);
}	//YRowForwarder()
//======================== hasVisibleNotNullValues ============================
/**
 * hasVisibleNotNullValues() prüft, ob im übergebenen Feld alle verwertbaren
 * Werte NULL sind.
 * @return 0 wenn alle sichtbaren Werte NULL, 1 wenn mindestens ein Wert NOTNULL,
 *         2 wenn keine sichtbare Spalte vorhanden ist
 */
private int
hasVisibleNotNullValues(TableRowDefinition tableRowDefinition, YRowValues	rowValues)
	throws YProgramException
{
	// Returns 0 when all visible values are null, 1 when any visible value is set, and 2 when no
	// visible column exists. An embedded row that returns 2 leaves allInvisible unchanged.
	int nCols = tableRowDefinition.getNColumns();
	boolean allInvisible = true;
	for(int iCol=0; iCol<nCols; iCol++)
	{
	TableColumnDefinition tableColumnDefinition
			= tableRowDefinition.getTableColumnDefinition(iCol);
		// For an embedded column, only its row's values count; the column's own visibility is not
		// checked.
		if(tableColumnDefinition.hasEmbedding())
		{
			//eingebettete Zeile
			switch(hasVisibleNotNullValues(tableColumnDefinition.embeddedTableRowDefinition,
					rowValues))
			{
				case 0:
					allInvisible = false;
					break;
				case 1:
					return 1;
			}
		}
		else if(tableColumnDefinition.isVisible() && (tableColumnDefinition.fieldValueIndex >= 0))
		{
		YFieldValue fieldValue = rowValues.getFieldValue(tableColumnDefinition.fieldValueIndex);
			allInvisible = false;
			if(!fieldValue.isNull())
				return 1;			//fieldValue ist not null
		}		//isVisible
	}	//foreach iCol
	return allInvisible ? 2 : 0;
}	//hasVisibleNotNullValues
//=================================== deleteRow ==================================
private void
deleteRow(TableRowDefinition tableRowDefinition, YFieldValue idFieldValue, YRowValues	rowValuesToStore)
	throws YException
{
int nCols = tableRowDefinition.getNColumns();

	// When the id's earlier value was null, the method returns before any DELETE or any value
	// marking.
	if(idFieldValue.wasNull())
		return;			//nothing todo

	// 1.DELETE
String sql = "DELETE FROM "+tableRowDefinition.getTableName()
							+ " WHERE "+tableRowDefinition.getIdColumnName()
							+ "="+idFieldValue.getValue0();
// Link and check rows are keyed by id plus the LFk column, which gives for example "DELETE FROM t
// WHERE id=7 AND lfk=3". Both come from the stored values, since the current ones may be cleared.
boolean isLinkTable = tableRowDefinition.rowDefinition instanceof YLinkRowDefinition;
boolean isCheckTable =	tableRowDefinition.rowDefinition instanceof YCheckRowDefinition;

	if(isLinkTable || isCheckTable)
	{	//LinkRow or CheckRow
	YColumnDefinition lfkDefinition;
		if(isLinkTable)
		{
			lfkDefinition = ((YLinkRowDefinition)tableRowDefinition.rowDefinition).getLFkDefinition();
		} else lfkDefinition = ((YCheckRowDefinition)tableRowDefinition.rowDefinition).getLFkDefinition();
		sql += " AND "+lfkDefinition.getName()+"="+rowValuesToStore.getFieldValue(lfkDefinition.getName()).getValue0AsInt();
	}

int rowsDeleted = databaseData.executeDml(sql);
	if(DEBUG) System.out.println(rowsDeleted+" Zeilen gelöscht.");
	// Zero deleted rows is accepted. More than one throws, but only after the DELETE has already
	// run.
	if(rowsDeleted>1) throw new YProgramException(this, "'"+sql+"' betrifft "
							+rowsDeleted+" Datensätze.\nDas ist ein Entwurfsfehler.");

	// 2. Löschen (setIsDeleted) aller DB-Spalten bis auf CheckColumnDefinition
	if(tableRowDefinition.rowDefinition instanceof YCheckRowDefinition)
	{
		for(int iCol=0; iCol<nCols; iCol++)
		{
		TableColumnDefinition tableColumnDefinition
				= tableRowDefinition.getTableColumnDefinition(iCol);
			// In check rows, the check column and a primary-key embedded column keep their values.
			if(	(tableColumnDefinition.columnDefinition instanceof YCheckColumnDefinition == false)
				&&	(tableColumnDefinition.columnDefinition instanceof YPkEmbeddedColumnDefinition == false)	//PK embedded col laesst sich nicht loeschen
				&&	(tableColumnDefinition.fieldValueIndex >= 0)
			) rowValuesToStore.getFieldValue(tableColumnDefinition.fieldValueIndex).setIsDeleted();
		}
	} else
	{
		for(int iCol=0; iCol<nCols; iCol++)
		{
		TableColumnDefinition tableColumnDefinition
				= tableRowDefinition.getTableColumnDefinition(iCol);
			if(	(tableColumnDefinition.fieldValueIndex >= 0)
			) rowValuesToStore.getFieldValue(tableColumnDefinition.fieldValueIndex).setIsDeleted();
		}
	} // else if
	// 3.Eingebettete Zeilen prüfen
	for(int iCol=0; iCol<nCols; iCol++)
	{
	TableColumnDefinition tableColumnDefinition
		= tableRowDefinition.getTableColumnDefinition(iCol);
		if(tableColumnDefinition.hasEmbedding())
		{
			// Cascade applies only to implicitly dependent embedded rows. The embedded column's
			// value serves as their id.
			if(tableColumnDefinition.embeddedTableRowDefinition.rowDefinition.isImplicitDependent())
			{
				//CASCADE
				deleteRow(tableColumnDefinition.embeddedTableRowDefinition,
					rowValuesToStore.getFieldValue(tableColumnDefinition.fieldValueIndex), rowValuesToStore);
			}
		}
	}	//embedded()
}
//=================================== postRow ==================================
/**
 * postRow() wertet einen YRowValues-Schreibauftrag aus und führt den SQL-Auftrag durch.
 * Am Ende werden die geschriebenen Feldwerte als gespeichert markiert.
 * @param	postAllNull	Wenn postAllNull true ist wird eine Zeile auch dann gespeichert,
 *						wenn sie nur aus Nullwerten besteht.
 */
private int postRow(final TableRowDefinition tableRowDefinition, YRowValues rowValuesToStore, final YFieldValue idFieldValue, final boolean postAllNull)
																							throws YException
{int									iIdx;
int										iCol;
YColumnDefinition						columnDefinition;
YFieldValue								fieldValue;
YFieldValue								fvExtensionIdFieldValue;
TableColumnDefinition					tableColumnDefinition;
int										nChanges;

int	nCols = tableRowDefinition.getNColumns();
boolean allNull = true;
// At most one change is recorded per column, so nCols is enough room for both arrays.
String columnNames[] = new String[tableRowDefinition.getNColumns()];
String columnValues[] = new String[tableRowDefinition.getNColumns()];
	nChanges = 0;
boolean isCheckTable = tableRowDefinition.rowDefinition instanceof YCheckRowDefinition;
// Check rows are handled through the link-row branch as well.
boolean isLinkTable = (tableRowDefinition.rowDefinition instanceof YLinkRowDefinition)
						|| isCheckTable;
// Visibility is computed once for the whole row. The value 2 (no visible column at all) makes
// every non-embedded column count in the allNull test below.
int visibility = hasVisibleNotNullValues(tableRowDefinition, rowValuesToStore);

	// Tabelle der Spalten mit von null verschiedenem Werten
	// redundanzfreie SQL-Anweisung

	// 1. für alle Spalten, Änderungen durchführen
	//foreach columnDefinition
	for(iCol = 0; iCol < nCols;  iCol++)
	{
		tableColumnDefinition = tableRowDefinition.getTableColumnDefinition(iCol);
		if(tableColumnDefinition.fieldValueIndex >= 0)
		{
			columnDefinition = tableColumnDefinition.columnDefinition;
			fieldValue = rowValuesToStore.getFieldValue(tableColumnDefinition.fieldValueIndex);

			// 1.1 auf NotNull testen
			if(tableColumnDefinition.hasEmbedding()) // Eingebettete Zeilen
			{
				// An embedded primary-key row is always posted first, even when empty, so its id
				// exists before this row refers to it. The returned id is stored in the column
				// before the change check in 1.2 reads that column.
				if(tableColumnDefinition.columnDefinition.isPrimaryKey())
				{
					int id = postRow(tableColumnDefinition.embeddedTableRowDefinition,
						rowValuesToStore, fieldValue, true);
					fieldValue.modifyValue(id);
					allNull = false;
				} else
				{
					switch(hasVisibleNotNullValues(tableColumnDefinition.embeddedTableRowDefinition,
							rowValuesToStore))
					{
						case 1: // Eingebettete Zeile post
						{
						int id = postRow(tableColumnDefinition.embeddedTableRowDefinition,
							rowValuesToStore, fieldValue, false);
						fieldValue.modifyValue(id);

							if(!(fieldValue.getColumnDefinition() instanceof YPkEmbeddedColumnDefinition))		//PK embedded column nie ganz loeschen
								allNull = false;
						} // end post
						break;
						// An embedded row whose visible values are all null is deleted only when
						// it is implicitly dependent. In every case the foreign key is cleared,
						// and allNull is left unchanged.
						case 0: // Eingebettete Zeile ganz loeschen und FK updaten
							if(tableColumnDefinition.embeddedTableRowDefinition.rowDefinition.isImplicitDependent())
							{
								deleteRow(tableColumnDefinition.embeddedTableRowDefinition, fieldValue,
									rowValuesToStore);
							}
							fieldValue.clear(); // FK updaten
							break;
						// When the embedded row has no visible columns, only the foreign key value
						// itself counts towards allNull.
						case 2: // Nur Dummy-Spalten, wird mit Zeile ggf. geloescht
							allNull &= fieldValue.isNull();
							break;
					}
				}
			} else	// ! embedded
			{
				if(tableColumnDefinition.isVisible()
					|| visibility == 2		//always visible columns
				)
				{
					// For check columns, true counts as a value and false counts the same as null,
					// so an unchecked row can still count as empty.
					if(fieldValue.getColumnDefinition() instanceof YCheckColumnDefinition) // true darf nicht geloescht werden, false wird gleich behandelt wie null
						allNull &= !fieldValue.getValueAsBool();
					else allNull &= fieldValue.isNull();
				}
			}

			// 1.2 prüfen auf Änderungen
			if(fieldValue != idFieldValue && fieldValue.hasChanged() && !columnDefinition.isReadOnly())
			{
				columnNames[nChanges] = columnDefinition.getName();
				columnValues[nChanges] = databaseData.sqlValue(fieldValue);
				nChanges++;
			}
		}	//isDbColumn
	}	//foreach columnDefinition

	//Entscheidung, ob Änderungsbefehl
	if(allNull && !postAllNull)
	{
		// Prüfe auf abhängige Klasse, Extension oder Check:
		//   => leere Zeile löschen
		if(tableRowDefinition.rowDefinition.isImplicitDependent())
	   		deleteRow(tableRowDefinition, idFieldValue, rowValuesToStore); // delete dependent
		else if(tableRowDefinition.rowDefinition instanceof YExtensionRowDefinition) // Extension
			deleteRow(tableRowDefinition, idFieldValue, rowValuesToStore);
		else if(tableRowDefinition.rowDefinition instanceof YCheckRowDefinition) // CheckRow
			deleteRow(tableRowDefinition, idFieldValue, rowValuesToStore);
	   	return 0;
	} else
	{
	   // 1.3 Aufbau und ausführen des SQL-Befehls
	   StringBuffer sql = new StringBuffer(200);

		if(isLinkTable) //LinkRow
		{
			// Link and check rows never draw a generated id. An id that was null before is
			// inserted as given. An id that was set and is now null deletes the entry.
			if(idFieldValue.wasNull())   //INSERT
			{
				sql.append("INSERT INTO "+tableRowDefinition.getTableName()+" (");
				sql.append(tableRowDefinition.rowDefinition.getIdColumnDefinition().getName());
				for(iCol = 0; iCol < nChanges;  iCol++) sql.append(", "+columnNames[iCol]);
				sql.append(") VALUES (");
				sql.append(databaseData.sqlValue(idFieldValue));
				for(iCol = 0; iCol < nChanges;  iCol++)
				{
				String columnValue=columnValues[iCol];
				  sql.append(", "+columnValue);
				}
				sql.append(")");
			} else if(idFieldValue.isNull())		//DELETE entry
			{		// delete over rowValuesToStore = delete entry
				deleteRow(tableRowDefinition, idFieldValue, rowValuesToStore);
				return 0;	// empty LinkRow has no valid index
			} //UPDATE where
			else if(nChanges > 0)
			{
			String lfkName = isCheckTable ? ((YCheckRowDefinition)tableRowDefinition.rowDefinition).getLFkDefinition().getName()
								: ((YLinkRowDefinition)tableRowDefinition.rowDefinition).getLFkDefinition().getName();

				sql.append("UPDATE "+tableRowDefinition.getTableName()+" SET ");
				for(iCol = 0; iCol < nChanges;  iCol++)
				{
					if(iCol > 0) sql.append(", ");
					sql.append(columnNames[iCol]+"="+columnValues[iCol]);
				}
			// ---- where part
			String idColumnName = tableRowDefinition.rowDefinition.getIdColumnDefinition().getName();
				sql.append(" WHERE "+idColumnName+"="+idFieldValue.getValueAsInt());
				sql.append(" AND "+lfkName+"="+rowValuesToStore.getFieldValue(lfkName).getValue0AsInt());
			} // if ( .. isNull())
		}  //LinkRow detected
		else
		{		//General Post
		boolean insert = false;
			// A row is inserted when its id is null now or was null before. A new id is drawn from
			// nextId only when it is null now. For example, an id that was null but was set to 12
			// by the caller is inserted as 12. For an embedded row only an id that is null now means
			// insert: an id set there chooses an existing row.
			if(idFieldValue.isNull() || (idFieldValue.wasNull() && !tableRowDefinition.isEmbedded)) insert = true;
			if(insert)
			{
				if(idFieldValue.isNull())
				{
					int id = session.getDatabase().nextId(tableRowDefinition.getTableName());
					if(DEBUG) System.out.println("nextId("+tableRowDefinition.getTableName()+") = "+id);
					idFieldValue.setAutoId(id);
				}
				sql.append("INSERT INTO "+tableRowDefinition.getTableName()+" (");
				sql.append(tableRowDefinition.rowDefinition.getIdColumnDefinition().getName());
				for(iCol = 0; iCol < nChanges;  iCol++) sql.append(", "+columnNames[iCol]);
				sql.append(") VALUES (");
				sql.append(databaseData.sqlValue(idFieldValue));
				for(iCol = 0; iCol < nChanges;  iCol++)
				{
				String columnValue=columnValues[iCol];
				  sql.append(", "+columnValue);
				}
				sql.append(")");
			}		//insert
			else if(nChanges > 0)
			{		//Update
				sql.append("UPDATE "+tableRowDefinition.getTableName()+" SET ");
				for(iCol = 0; iCol < nChanges;  iCol++)
				{
					if(iCol > 0) sql.append(", ");
					sql.append(columnNames[iCol] + "=" + columnValues[iCol]);
				}
			// ---- where part
			String idColumnName = tableRowDefinition.rowDefinition.getIdColumnDefinition().getName();
				if(idFieldValue.isNull())
				{
					throw new YProgramException(this, idColumnName + " wurde NULL gesetzt, obwohl andere Felder Werte haben.");
				}
				sql.append(" WHERE "+ idColumnName + "=" + idFieldValue.getValueAsInt());
			}			//update
		}	//update-special
	// Update
		if(sql.length()>0)
		{		//regular update
		int rowsAffected = databaseData.executeDml(sql.toString());
			if(DEBUG) System.out.println(rowsAffected+" Zeilen eingefügt bzw. aktualisiert.");
			// Values are marked as posted only after exactly one row was affected. No matches
			// means the row vanished in the meantime, and more than one is a design error.
			if(rowsAffected==1)
			{
				for(iCol = 0; iCol < nCols;  iCol++)
				{
					tableColumnDefinition = tableRowDefinition.getTableColumnDefinition(iCol);
					if(tableColumnDefinition.fieldValueIndex >= 0)
						rowValuesToStore.getFieldValue(tableColumnDefinition.fieldValueIndex).setIsPosted();
				}
			}
			else if(rowsAffected > 1)
				throw new YProgramException(this, "'"+sql+"' betrifft "
					+ rowsAffected+" Datensätze.\nDas ist ein Entwurfsfehler.");
			else //=0
				throw new YUserException(
"Ein Datensatz ließ sich nicht aktualisieren,\nweil er vermutlich auf anderem Wege gelöscht wurde.\n"
+"Sie müssen Ihre Änderungen deshalb verwerfen,\n"
+"dann aktualisieren und erneut bearbeiten.");
		}	//if regular update
	}	//write needed

	//Erweiterungen
	for(iIdx = 0; iIdx < tableRowDefinition.extensionTableRowDefinitions.size(); iIdx++)
	{						//foreach(extensionTableRowDefinition)
	TableRowDefinition extensionRowDefinition = tableRowDefinition.getExtensionRowDefinition(iIdx);
		if(DEBUG) System.out.println(
							extensionRowDefinition.getTableName()+" muß noch gepostet werden.");

		YFieldValue fvIsExtension = rowValuesToStore.getFieldValue(extensionRowDefinition.isExtensionColumnDefinition.getName());
		// The current isExtension flag decides whether the extension row is written even when all
		// its values are null. The flag defaults to false when it is null.
		boolean extensionPostAllNull = fvIsExtension.getValueAsBool(false);
		// The extension gets a fresh copy of the id value. Whether the isExtension flag was set
		// before decides between modifyValue and gotValue. The copy's wasNull/isNull state then
		// drives the INSERT-or-UPDATE choice inside the extension's own postRow.
		fvExtensionIdFieldValue = new YFieldValue(idFieldValue.getColumnDefinition());
		if(!fvIsExtension.getValue0AsBool(false))
			fvExtensionIdFieldValue.modifyValue(idFieldValue.getValue());
		else fvExtensionIdFieldValue.gotValue(idFieldValue.getValue());
		postRow(extensionRowDefinition, rowValuesToStore, fvExtensionIdFieldValue, extensionPostAllNull);
	}
	//return id		(autoId) when insert; else actual value from rowValuesToStore
	return idFieldValue.getValueAsInt();
}	//postRow
//================================ setDefaults =================================
/**
 * bei den Werten in der übergebenen Zeile wird geprüft, ob einer NULL ist;
 * dann wird der in der Definition vorgegebene Default eingesetzt.
 * @return true: ein Default wurde eingesetzt, false: keine Änderung
 */

private boolean
setDefaults(YRowValues	rowValuesToStore)
	throws YException
{
int	nCols = postableRowDefinition.getNColumns();
boolean defaultsSet = false;

	//foreach columnDefinition
	for(int iCol = 0; iCol < nCols; iCol++)
	{
	// The column index is used as the value index. With |= every column is still visited after the
	// first default is set.
	YFieldValue fieldValue = rowValuesToStore.getFieldValue(iCol);
		defaultsSet |= fieldValue.setDefaultIfNull();
	}

	return defaultsSet;
}	//setDefaults
//========================== checkNotNull ======================================
/**
 * checkNotNull() prüft, ob NOTNULL-Spalten Werte haben, und löst sonst
 * eine YNullValueException aus.
 * @return true wenn alle geprüften Werte null sind
 */
private boolean
checkNotNull(String objLabel, TableRowDefinition tableRowDefinition, YRowValues	rowValuesToStore, YColumnDefinition exceptColdef)
	throws YNullValueException, YProgramException, YException
{
int nCols = tableRowDefinition.getNColumns();
boolean allNull = true;
String nullColumnLabel = null;
	for(int iCol=0; iCol<nCols; iCol++)
	{
	TableColumnDefinition tableColumnDefinition
			= tableRowDefinition.getTableColumnDefinition(iCol);
		if(tableColumnDefinition.fieldValueIndex >= 0)
		{
		YColumnDefinition columnDefinition = tableColumnDefinition.columnDefinition;
		YFieldValue fieldValue = rowValuesToStore.getFieldValue(tableColumnDefinition.fieldValueIndex);
			// Read-only values affect only the all-null result and are never required.
			if(columnDefinition.isReadOnly())
			{
				allNull &= fieldValue.isNull(); // ReadOnly
			} else if(tableColumnDefinition.hasEmbedding()) // eingebettete Klasse - nach NOTNULL suchen
			{
			boolean embeddedAllNull = checkNotNull(objLabel, tableColumnDefinition.embeddedTableRowDefinition,
					rowValuesToStore, exceptColdef);
				// A NOT NULL embedding whose embedded row is entirely null throws at once.
				if(columnDefinition.isNotNull() && embeddedAllNull)
					throw new YNullValueException(objLabel,
								postableRowDefinition.getLabel(columnDefinition));
				allNull &= embeddedAllNull;
			} //else if embedded
			else if(fieldValue instanceof YIsExtensionFieldValue) {} // ignoriere isExtension
			else if(fieldValue.isNull())
			{
				// exceptColdef is left out of the check; prepareRow passes the master column here,
				// which postRow(rowValues, masterId) fills later.
				if(columnDefinition.isNotNull() && columnDefinition != exceptColdef)
					nullColumnLabel = postableRowDefinition.getLabel(columnDefinition);
			} // else if isNull
			else allNull = false;
		}	//if dbcolumn
	}	//foreach columnDefinition
	// A missing NOT NULL value is tolerated only in an embedded row that is entirely null, so an
	// empty embedded object may stay absent. The same gap in the root or an extension row always
	// throws. Only the last offending column's label is reported.
	if(nullColumnLabel != null
	&& (allNull == false || tableRowDefinition.isEmbedded == false)
	)
	{
		throw new YNullValueException(objLabel, nullColumnLabel);
	}

	//Extensions
	for(int iExt=0;iExt<tableRowDefinition.extensionTableRowDefinitions.size();iExt++)
	{
		TableRowDefinition extensionRowDefinition = tableRowDefinition.getExtensionRowDefinition(iExt);
		YFieldValue fvIsExtension = rowValuesToStore.getFieldValue(extensionRowDefinition.isExtensionColumnDefinition.getName());
		// Extension rows are checked only when their isExtension flag is true, and only after this
		// row's own check has passed.
		if(fvIsExtension.getValueAsBool(false))
		{
		boolean extensionAllNull = checkNotNull(objLabel, extensionRowDefinition, rowValuesToStore,
			exceptColdef);
			allNull &= extensionAllNull;
		}
	}
	return allNull;
}	//checkNotNull
//=========================== prepareRow ======================================
/**
 * prepareRow() bereitet einen Schreibvorgang vor.
 * <PRE>
 *  Führt folgende Funktionalitäten durch:
 * - setzt Vorbelegungen, wenn ein Wert null ist und die Zeile neu ist
 * - löst Ausnahme NullValueException aus, wenn ein Wert null ist,
 *     aber in der Datenbank ein NONULL-Attribut angegeben wurde.
 *</PRE>
 * @see #postRow
 */
boolean
prepareRow(String objLabel, YRowValues rowValuesToStore, YColumnDefinition masterColdef)
	throws YException
{
	if(!rowValuesToStore.isSameAs(postableRowDefinition))
		throw new YProgramException(this, "Die Zeile hat eine andere Zeilendefinition.");

	//Defaults eintragen
boolean changes = false;
YFieldValue idFieldValue = rowValuesToStore.getFieldValue(
										postableRowDefinition.getIdColumnDefinition().getFieldValueIndex());
	if(rowValuesToStore.hasNotNullValuesForPost())
	{
		// Defaults are filled only when the id was null, and only for rows that have values to
		// post.
		if(idFieldValue.wasNull())
			changes = setDefaults(rowValuesToStore);
		checkNotNull(objLabel, tableRowDefinition, rowValuesToStore, masterColdef);
	}
	return changes;
}	//prepareRow
//=========================== postRow ==========================================
/**
 * postRow() speichert die Zeile; leere Zeilen werden gelöscht bzw. durch
 * SET NULL vom Master gelöst.
 */
public int
postRow(YRowValues	rowValuesToStore)
	throws YException
{
	if(DEBUG) System.out.println("postRow("+rowValuesToStore.toString()+")");

	// Sicherheitsprüfungen
	if(!rowValuesToStore.isSameAs(postableRowDefinition))
		throw new YProgramException(this, "Die Zeile hat eine andere Zeilendefinition.");

	// Datenbankzugriffe
	int id;
	if(rowValuesToStore.hasAnyChanged())
	{					//Änderungen
		if(rowValuesToStore.hasNotNullValuesForPost())
		{					//Änderungen und nicht Null

			// A row that has a master must already carry the master id before it is written.
			if(postableRowDefinition.hasMaster()
			&& rowValuesToStore.getFieldValue(postableRowDefinition.masterColdef).isNull())
				throw new YProgramException(this, "postRow() benötigt bei vorhandenem Master die masterId.");

			id = postRow(tableRowDefinition, rowValuesToStore, rowValuesToStore.getIdFieldValue(), false);
		}
		else  //AutoDelete
		{
			//Echte Lösch-Prüfungen
			if(postableRowDefinition.isImplicitDependent()
			|| postableRowDefinition.isExplicitDependent()
			|| !postableRowDefinition.hasMaster())	//unique owned
				deleteRow(tableRowDefinition, rowValuesToStore.getIdFieldValue(), rowValuesToStore);
			else
			{
				//SET NULL
			YColumnDefinition coldef = postableRowDefinition.masterColdef;
				// A master column given as an alias is not supported for detaching.
				if(coldef instanceof YAliasColumnDefinition)
				{
				YAliasColumnDefinition aliasColdef = (YAliasColumnDefinition)coldef;
				String aliasTableName = aliasColdef.getRootRowDefinition().getTableName();
				String aliasColName = aliasColdef.getRootDefinition().getName();

					throw new YUnimplementedException(this, "Löschen durch SET masterId=NULL mit masterId als Alias");
				}
			String tableName = postableRowDefinition.getTableName();
					
			String fkColumnName = postableRowDefinition.masterColdef.getName();
			String idColumnName = postableRowDefinition.getIdColumnDefinition().getName();
			// The stored id is used, since the current values may have been cleared. An id that was
			// never stored becomes 0 here, so the UPDATE then matches no row and raises the user
			// exception.
			int rowId = rowValuesToStore.getFieldValue(idColumnName).getValue0AsInt(0);
			String sql = "UPDATE "+tableName+" SET "+fkColumnName+"=NULL WHERE "+idColumnName+"="+rowId;
			int rowsAffected = databaseData.executeDml(sql);
				if(DEBUG) System.out.println(rowsAffected+" Zeilen durch SET NULL entfernt.");
				if(rowsAffected!=1)
				{
					if(rowsAffected > 1)
						throw new YProgramException(this, "'"+sql+"' betrifft "
							+ rowsAffected+" Datensätze.\nDas ist ein Entwurfsfehler.");
					else //=0
						throw new YUserException(
"Ein Datensatz ließ sich nicht aktualisieren,\nweil er vermutlich auf anderem Wege gelöscht wurde.\n"
+"Sie müssen Ihre Änderungen deshalb verwerfen,\n"
+"dann aktualisieren und erneut bearbeiten.");
				}
			}
			
			id = 0;
			rowValuesToStore.setIsDeleted();
		}
	}
	else //keine Änderungen
	{
		if(DEBUG) System.out.println("Keine Änderungen");
		// When there are no changes, nothing reaches the database; an empty row is only marked for
		// deletion.
		if(!rowValuesToStore.hasNotNullValuesForPost())
		{
			rowValuesToStore.setDeleteMark();
		}
		id = rowValuesToStore.getAsInt(postableRowDefinition.getIdColumnDefinition().getName(), 0);
	}

	// return
	rowValuesToStore.setPostMark();
	return id;
}	//postRow
//=========================== postRow ==========================================
/**
 * postRow() für Klassen, die einen obligatorischen Master aufweisen
 */
public int postRow(YRowValues rowValuesToStore, int masterId)
  throws YException
{
  if(!postableRowDefinition.hasMaster())
    throw new YProgramException(this, "Aufruf von postRow() mit masterId in nicht explizit abhängigem Objekt.");
  // The master id is written only into rows with values. An empty row goes on to the delete or
  // detach path without it.
  if(rowValuesToStore.hasNotNullValuesForPost())
  {
  YFieldValue fvMasterId = rowValuesToStore.getFieldValue(postableRowDefinition.masterColdef);
  
    fvMasterId.modifyValue(masterId);
  }
	return postRow(rowValuesToStore);
}
}						//YRowForwarder
