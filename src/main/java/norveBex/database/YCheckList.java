package norveBex.database;

import norveBex.base.YException;
import norveBex.base.YProgramException;
import norveBex.database.YDBOChangeEvent.ChangeEventType;

import java.util.Vector;

/**
 * A "view" on a foreign keys table and the item table.
 */
public abstract class YCheckList extends YPostableDBList {
	private YCheckRowDefinition checkRowDefinition;
	/** Used by postThis() to post the rows. */
	protected YRowForwarder rowForwarder;

	public YCheckList(int finalizeLevel, YSession session,
			YCheckRowDefinition checkRowDefinition,
			String masterColumnName, YViewPort viewPort)
			throws YProgramException {
			// Passes finalizeLevel + 1 so the superclass skips finalizing; this class runs
			// construct() and finalizeDefinition() only when called with level 0.
			super(finalizeLevel + 1, session, checkRowDefinition, masterColumnName, viewPort);
		this.checkRowDefinition = checkRowDefinition;
		try {
			if (finalizeLevel == 0) {
				construct();
				finalizeDefinition();
			}
		} catch (AssertionError e) {
			throw new YProgramException(this, e.toString());
		}
	}

	protected YCheckList(YSession session,
			YCheckRowDefinition linkRowDefinition) throws YProgramException {
		// The left foreign key is the master column; the viewport's vector starts with capacity 50
		// and grows by 30.
		this(0, session, linkRowDefinition, linkRowDefinition
				.getLFkDefinition().getName(),
				new YViewPort(new Vector<>(50, 30)));
	}

	protected String generateSqlSelect() throws YProgramException {
		String sqlSelect;
		// The select parameter depends only on whether a master column is set: WHERE_MASTER with
		// one, OMIT_WHERE without.
		if (masterColdef != null) {
			sqlSelect = postableRowDefinition.createParamSelect(YPostableRowDefinition.WHERE_MASTER);
		}
		else {
			sqlSelect = postableRowDefinition.createParamSelect(YPostableRowDefinition.OMIT_WHERE);
		}
		return sqlSelect;
	}

	protected void checkFinalized() throws YProgramException {
		super.checkFinalized();
		// The forwarder is created only once the superclass checks pass; postThis relies on it
		// being set.
		rowForwarder = new YRowForwarder(this);
	}

	public YColumnDefinition getIdColumnDefinition() throws YProgramException {
		// The id of a check list is the right foreign key, not the primary key
		//  of the list table.
		return ((YCheckRowDefinition)rowDefinition).getRFkDefinition();
	}

	public YCheckRowDefinition getCheckRowDefinition() {
		return checkRowDefinition;
	}
	
	protected YStandardRowDefinition getRFKEmbeddedDefinition() throws YProgramException {
		return checkRowDefinition.getRPkEmbeddedDefinition().getEmbeddedRowDefinition();
	}

	/**
	 * Unchecks all rows by setting the check column to false.
	 */
	public void clearRowValues() throws YException {
		int iFv = checkRowDefinition.getCheckColumnDefinition()
				.getFieldValueIndex();
		requestRowValues();
		final int nRows = getAbsRowCount();
		for (int iRow = 0; iRow < nRows; iRow++) {
			// Every row is set to false, including rows that were already unchecked.
			getAbsRowValues(iRow).getFieldValue(iFv).modifyValue(false);
		}
		// A single change event is fired after all rows, not one per row.
		fireChanged(new YDBOChangeEvent(ChangeEventType.ROWVALUESCHANGED));
	}

	/**
	 * Reverts all row values.
	 */
	public void revert() throws YException {
		requestRowValues();
		final int nRows = getAbsRowCount();
		for (int iRow = 0; iRow < nRows; iRow++) {
			getAbsRowValues(iRow).revert();
		}
		fireChanged(new YDBOChangeEvent(ChangeEventType.ROWVALUESCHANGED));
	}

	protected void beforeRow(int iAbsRow, YRowValues rowValues)
			throws YException {
	}

	protected void afterRow(int iAbsRow, YRowValues rowValues)
			throws YException {
	}

	protected void postThis(boolean pass1) throws YException {
		YRowValues rowValues;
		int nRows = getAbsRowCount();
		// Rows are posted only in the first pass; the second pass does nothing.
		if (!pass1) {
			return;
		}
		for (int iRow = 0; iRow < nRows; iRow++) {
			rowValues = getAbsRowValues(iRow);
			// changeModeAuto is on only around the hooks and is reset even when a hook throws, so
			// postRow always runs with it off.
			try {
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
	 * Checks and updates the dependent Fks. A row counts as checked if its
	 * check column is set or if it has other non-null fields; then the L fk,
	 * the R fk and the check column are set, otherwise the R fk is emptied.
	 */
	protected boolean prepareThis() throws YException {
		YRowValues rowValues;
		YColumnDefinition cdef, fDef;
		String rfkName, lfkName, checkColumnName, idSourceName;
		final int nRows = getAbsRowCount(), nCols = checkRowDefinition
				.getNColumns();
		// alle rows durchgehen, checkbox aktualisieren
		boolean notNullFields;

		lfkName = checkRowDefinition.getLFkDefinition().getName();
		rfkName = checkRowDefinition.getRFkDefinition().getName();
		checkColumnName = checkRowDefinition.getCheckColumnDefinition()
				.getName();
		idSourceName = checkRowDefinition.getRpkColumnDefinition().getName();
		for (int iRow = 0; iRow < nRows; iRow++) {
			rowValues = getAbsRowValues(iRow);
			notNullFields = false;
			for (int iCol = 0; iCol < nCols; iCol++) {
				cdef = checkRowDefinition.getColumnDefinition(iCol);
				// Skips the L fk, primary keys, alias columns, and As columns that are check or
				// pk-embedded columns; any other non-null column marks the row as checked.
				if (!(cdef == checkRowDefinition.getLFkDefinition())
						&& !cdef.isPrimaryKey()
						&& (!(cdef instanceof YAsColumnDefinition)
								|| !((cdef instanceof YCheckColumnDefinition) || (cdef instanceof YPkEmbeddedColumnDefinition)))
						&& !(cdef instanceof YAliasColumnDefinition)) {
					fDef = cdef;
					if (!getFieldValue(iRow, fDef.getName()).isNull()) {
						notNullFields = true;
						break;
					}
				}
			}
			// masterId is written into every checked row, even rows that did not change.
			if (notNullFields || rowValues.getAsBool(checkColumnName, false)) {
				rowValues.setAsInt(lfkName, masterId);
				rowValues.setAsString(rfkName, getAsString(iRow, idSourceName));
				rowValues.setAsBool(checkColumnName, true);
			} else {
				// Only the R fk is emptied here; the L fk keeps its value.
				rowValues.getFieldValue(rfkName).modifyValue("");
				rowValues.setAsBool(checkColumnName, false);
			}
		}
		// Always returns false.
		return false;
	}
}
