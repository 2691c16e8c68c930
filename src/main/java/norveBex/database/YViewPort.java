/*
 * Holds a table's input rows in a caller-supplied Vector and tracks one active row by its index.
 * The Abs methods act on the vector directly, and the non-final public methods delegate to them.
 * Removing rows keeps the active index pointing at the same row, or resets it when that row goes.
 * moveUp and moveDown swap a row with its neighbour and return the row's new index.
 */
package norveBex.database;

import norveBex.base.YException;
import norveBex.base.YProgramException;
import norveBex.base.YViewPortException;

import java.util.Vector;

/**
 * Liste von Eingabezeilen einer Tabelle.<br>
 *
 */
public class YViewPort {

	private Vector<YRowValues> rows;
	/**
	 * -1 means no row is active; any other value is a position in rows.
	 */
	private int activeRowIndex;

	/**
	 * Konstruktor.
	 *  
	 * @param rows Vorbereitetes Vektor von YRowValues-Einträgen.
	 */
	public YViewPort(Vector<YRowValues> rows) {
		// The vector is stored by reference, so the caller and this view see the same rows.
		this.rows = rows;
		activeRowIndex = -1;
	}
	
	public final int getAbsRowCount() {
		return rows.size();
	}
	
	public int getRowCount() throws YViewPortException {
		return getAbsRowCount();
	}
	
	public final YRowValues getAbsRowValues(int iRow) throws YProgramException {
		try {
			return rows.get(iRow);
		} catch (ArrayIndexOutOfBoundsException e)	{
			throw new YProgramException(this, "Ungültiger Zeilenindex beim Aufruf von getRowValues(): " + e.getMessage());
		}
	}
	
	public YRowValues getRowValues(int iRow) throws YProgramException, YViewPortException {
		return getAbsRowValues(iRow);
	}

	final YRowValues appendAbsRowValues(YRowValues rowValues) throws YViewPortException {
		rows.addElement(rowValues);
		return rowValues;
	}
	
	public YRowValues appendRowValues(YRowValues rowValues) throws YViewPortException {
		return appendAbsRowValues(rowValues);
	}

	public YRowValues insertRowValues(int iRow, YRowValues rowValues) throws YProgramException, YViewPortException {
		try {
			rows.insertElementAt(rowValues, iRow);
		} catch (ArrayIndexOutOfBoundsException e) {
			// The message shows a 1-based position: iRow 4 is reported as position 5.
			throw new YProgramException(this, "An Position " + (iRow + 1) + " kann keine neue Zeile eingefügt werden..");
		}
		return rowValues;
	}

	YRowValues removeAbsRowValues(int iRow) throws YProgramException, YViewPortException, YException {
		try {
			return rows.remove(iRow);
		} catch (ArrayIndexOutOfBoundsException e)	{
			throw new YProgramException(this, "Ungültiger Zeilenindex beim Aufruf von removeRowValues(): " + e.getMessage());
		}
	}
	
	public YRowValues removeRowValues(int iRow) throws YProgramException, YViewPortException, YException {
		// Removing the active row itself resets the active index to -1; removing a row before it
		// moves the index down with its row.
		if( activeRowIndex == iRow )	{
			activeRowIndex = -1;
		} else if( activeRowIndex > iRow )	{
			activeRowIndex--;
		}
		return removeAbsRowValues(iRow);
	}
	
	void removeAbsAllRowValues() throws YProgramException, YViewPortException, YException {
		activeRowIndex = -1;
		rows.clear();
	}
	
	public void removeAllRowValues() throws YProgramException, YViewPortException, YException {
		removeAbsAllRowValues();
	}
	
	public YRowValues setActiveRowIndex(int iRow) throws YProgramException, YViewPortException {
		if (iRow >= 0) {
			// Fetching the row first means an invalid index throws before activeRowIndex changes.
			YRowValues activeRowValues = getRowValues(iRow);
			activeRowIndex = iRow;
			return activeRowValues;
		}	else	{
			// Any negative index clears the selection and returns null.
			activeRowIndex = -1;
			return null;
		}
	}
	
	public int getActiveRowIndex() throws YViewPortException {
		return activeRowIndex;
	}	
	
	public int moveUp(int iRow) {
		if( iRow == 0 )  {
			return 0;
		}
		// Removing and reinserting one slot earlier swaps the row with its predecessor; row 3
		// becomes row 2 and the old row 2 becomes row 3.
		YRowValues rowValues = rows.remove(iRow);
		rows.insertElementAt(rowValues, iRow-1);
		return iRow-1;
	}
	
	public int moveDown(int iRow) {
		// The last row cannot move further down, so its index comes back unchanged.
		if( iRow == rows.size()-1 ) {
			return iRow;
		}
		YRowValues rowValues = rows.remove(iRow);
		rows.insertElementAt(rowValues, iRow+1);
		return iRow+1;
	}

}
