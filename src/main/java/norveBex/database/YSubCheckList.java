package norveBex.database;

import norveBex.base.YException;
import norveBex.base.YProgramException;
import norveBex.base.YUnimplementedException;
import norveBex.database.YDBOChangeEvent.ChangeEventType;

/**
 * eine Checkliste als Detailliste zu einer Master-RowObjectList.
 * <p>
 * Beim Post werden alle Zeilen weitergereicht; angehakte oder nicht leere Zeilen
 * erhalten dabei LFK und RFK, bei leeren nicht angehakten Zeilen wird der RFK entfernt.
 * </p>
 */
public abstract class YSubCheckList extends YSubRowObjectList {
	private YSubCheckRowDefinition checkRowDefinition;
	
	/**
	 * Konstruktor mit Angabe der Master-Spalte.
	 */
	public YSubCheckList(int finalizeLevel, YSession session, YSubCheckRowDefinition checkRowDefinition, String masterColumnName, YRowObjectList masterRowObjectList)
	throws YProgramException {
		// The superclass gets the level plus one. Only a constructor called with 0 runs
		// construct() and finalizeDefinition() here, after checkRowDefinition is set.
		super(finalizeLevel+1, session, checkRowDefinition, masterColumnName, masterRowObjectList);
		this.checkRowDefinition = checkRowDefinition;
		
		try {
			if (finalizeLevel==0) {
				construct();
				// construct() must set paramSelect. It cannot be generated.
				if (paramSelect==null)
					throw new YUnimplementedException(this, "paramSelect kann noch nicht automatisch erzeugt werden.");
				finalizeDefinition();
			}
		} catch (AssertionError e) {
			throw new YProgramException(this,e.toString());
		}
	}
	
	/**
	 * Konstruktor, der den LPK als Master-Spalte verwendet.
	 */
	protected YSubCheckList(YSession session, YSubCheckRowDefinition checkRowDefinition, YRowObjectList masterRowObjectList)
	throws YProgramException {
		// The LPK column serves as the master column.
		this(0, session, checkRowDefinition, checkRowDefinition.getLpkColumnDefinition().getName(), masterRowObjectList);
	}
	
	protected YStandardRowDefinition getRFKEmbeddedDefinition()
	throws YProgramException {
		return checkRowDefinition.getRPkEmbeddedDefinition().getEmbeddedRowDefinition();
	}
	
	/**
	 * alle Zeilen auf ihren ursprünglichen Stand zurücksetzen.
	 */
	public void revert()
	throws YException {
		requestRowValues();
		int nRows = getAbsRowCount();
		for (int iRow=0; iRow<nRows; iRow++)
			getAbsRowValues(iRow).revert();
		fireChanged(new YDBOChangeEvent(ChangeEventType.ROWVALUESCHANGED));
	}
	
	public YColumnDefinition getIdColumnDefinition() 
	throws YProgramException {
		return ((YCheckRowDefinition)rowDefinition).getRFkDefinition();
	}
	
	/**
	 * alle Haken der Checkliste entfernen.
	 */
	public void clearRowValues()
	throws YException {
		int iFv = checkRowDefinition.getCheckColumnDefinition().getFieldValueIndex();
		requestRowValues();
		int nRows = getAbsRowCount();
		for (int iRow=0; iRow<nRows; iRow++)
			getAbsRowValues(iRow).getFieldValue(iFv).modifyValue(false);
		fireChanged(new YDBOChangeEvent(ChangeEventType.ROWVALUESCHANGED));
	}

	/**
	 * im ersten Durchgang alle Zeilen weiterreichen, umrahmt von beforeRow und afterRow.
	 */
	protected void postThis(boolean pass1)
	throws YException {
		int nRows = getAbsRowCount();
		
		// All work happens in the first pass. The second pass does nothing.
		if (!pass1)
			return;
		for (int iRow=0; iRow<nRows; iRow++) {
			YRowValues rowValues = getAbsRowValues(iRow);
			try {
				// changeModeAuto is true only while the hooks run. finally resets it even when a
				// hook throws, so postRow always sees false.
				rowValues.changeModeAuto = true;
				beforeRow(iRow, rowValues);
			} finally {
				rowValues.changeModeAuto = false;
			}
			rowForwarder.postRow(rowValues);
			try {
				rowValues.changeModeAuto = true;
				afterRow(iRow, rowValues);
			} finally {
				rowValues.changeModeAuto = false;
			}
		}
	}
	
	/**
	 * alle Zeilen vor dem Post vorbereiten.
	 * Zeilen, die angehakt sind oder nicht leere Felder enthalten, erhalten LFK und RFK
	 * aus den Quellspalten und werden angehakt; bei allen anderen wird der RFK entfernt.
	 */
	protected boolean prepareThis()
	throws YException {
		int nRows = getAbsRowCount();
		int nCols = checkRowDefinition.getNColumns();
		String lfkName = checkRowDefinition.getLFkDefinition().getName();
		String rfkName = checkRowDefinition.getRFkDefinition().getName();
		String checkColumnName = checkRowDefinition.getCheckColumnDefinition().getName();
		String rfkSourceName = checkRowDefinition.getRpkColumnDefinition().getName();
		String lfkSourceName = checkRowDefinition.getLpkColumnDefinition().getName();
		
		// alle Zeilen durchgehen
		for (int iRow=0; iRow<nRows; iRow++) {
			YRowValues rowValues = getAbsRowValues(iRow);
			
			// check, ob es noch irgendwas nicht-leeres in der Zeile gibt
			// dabei die eigentlichen Checkdaten ignorieren
			boolean notNullFields = false;
			for (int iCol=0; iCol<nCols; iCol++) {
				YColumnDefinition columnDefinition = checkRowDefinition.getColumnDefinition(iCol);
				
				// Skips the key, link, check, alias and LPK columns. Only other data fields decide
				// whether a row counts as filled.
				if (
					columnDefinition!=checkRowDefinition.getLFkDefinition() &&
					!columnDefinition.isPrimaryKey() &&
					(!(columnDefinition instanceof YAsColumnDefinition) || 
						(
							!(columnDefinition instanceof YCheckColumnDefinition) && 
							!(columnDefinition instanceof YPkEmbeddedColumnDefinition)
						)
					) && 
					!(columnDefinition instanceof YAliasColumnDefinition) && 
					columnDefinition!=checkRowDefinition.getLpkColumnDefinition() 
				) {
					if (!rowValues.getFieldValue(columnDefinition.getName()).isNull()) {
						notNullFields = true;
						break;
					}
				}
			}
			// A row with no data that is not checked loses only its RFK. The LFK is left
			// unchanged.
			if (!notNullFields && !rowValues.getAsBool(checkColumnName,false)) {
				// alles leer und aus
				
				// nur den RFK entfernen
				rowValues.getFieldValue(rfkName).modifyValue("");
				// AsCheck aus
				rowValues.setAsBool(checkColumnName,false);
			}
			else {
				// nicht leer oder angehakt
				
				rowValues.setAsString(lfkName, rowValues.getAsString(lfkSourceName));
				// A row with data is checked even if it was unchecked. LFK and RFK are copied from
				// the LPK and RPK source columns.
				rowValues.setAsString(rfkName, rowValues.getAsString(rfkSourceName));
				rowValues.setAsBool(checkColumnName,true);
			}
		}
		// Always returns false.
		return false;
	}
}
