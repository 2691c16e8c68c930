package norveBex.database;

import norveBex.base.YProgramException;
import norveBex.base.YUnimplementedException;

import java.util.Vector;

/**
 * Column definitions are kept sorted by name so lookups by name can use a binary search. Each
 * column's field value index is the column count at the time it was added, so it follows insertion
 * order, not the sorted position.
 */
public class YRowDefinition {
	Vector<YColumnDefinition> columnDefinitions;
	YColumnDefinition[] toStringColumns;
	boolean concatToString;
	String concatString;
	YColumnDefinition masterColdef; // not null if this table has a master column
	
	protected void construct() throws YProgramException {
	}
	
	public YRowDefinition() throws YProgramException {
		// Starts with room for 30 columns and grows by 20. construct() runs after the vector
		// exists so a subclass can add its columns there.
		columnDefinitions = new Vector<YColumnDefinition>(30, 20);
		construct();
	}

	/** extend a rowDefinition by nMoreColumns
	 * @param rowDefinition super-RowDefintion
	 * @param nMoreColumns # additional columns
	 * @throws YProgramException 
	 */
	public YRowDefinition(YRowDefinition rowDefinition, int nMoreColumns) throws YProgramException {
		// Copies the same column definition objects, already in sorted order. construct() is not
		// called, and the to-string columns and master column are not taken over.
		columnDefinitions = new Vector<YColumnDefinition>(rowDefinition.getNColumns()+nMoreColumns);
		for (int iCol = 0; iCol< rowDefinition.getNColumns(); iCol++){
			columnDefinitions.add(rowDefinition.columnDefinitions.get(iCol));
		}
	}
	/** add another column definition with a sorted insert
	 * @param columnDefinition
	 * @throws YProgramException
	 */
	public void addColumnDefinition(YColumnDefinition columnDefinition) throws YProgramException {
		String name = columnDefinition.getName();
		int j, i;
		// Stops at the first name that sorts after the new one, or at the end. Insertion there
		// keeps the order getArrayIndex relies on. A name equal to an existing one is rejected.
		for (i = 0; i < getNColumns(); i++) {
			j = columnDefinitions.get(i).getName().compareTo(name);
			if (j==0) throw new YProgramException(this, "Die Spalte '" + name + "' ist bereits definiert." );
			if (j>0) break;
		}
		columnDefinitions.add(i, columnDefinition);
	}		
	
	public YColumnDefinition addColumnDefinition(String name, int dataType, boolean primaryKey, boolean readOnly) throws YProgramException {
		// The field value index is the current column count. For example, adding "b" and then "a"
		// puts "a" first in the list, yet "a" keeps field value index 1.
		YColumnDefinition columnDefinition = new YColumnDefinition(getNColumns(), name, dataType, false,  primaryKey, readOnly);
		addColumnDefinition(columnDefinition);
		return columnDefinition;
	}
	
	/** default RowDefinition (False, false, isEmpty(dataType))
	 * @param name column name
	 * @param dataType data type
	 * @return column definition
	 * @throws YProgramException
	 */
	public YColumnDefinition addColumnDefinition(String name, int dataType) throws YProgramException {
		boolean readOnly = YColumnDefinition.isEmpty(dataType);
		YColumnDefinition columnDefinition;
		if (dataType == YColumnDefinition.FieldType.JSONKV)
			 columnDefinition = new YJsonKVColumnDefinition(getNColumns(), name, readOnly);
		else columnDefinition = new YColumnDefinition(getNColumns(), name, dataType, false,  false, readOnly);
		addColumnDefinition(columnDefinition);
		return columnDefinition;
	}

	/** column definition with readOnly = true
	 * @param name
	 * @param dataType
	 * @return definition of readOnly column
	 * @throws YProgramException
	 */
	public YColumnDefinition addROColumnDefinition(String name, int dataType) throws YProgramException {
		YColumnDefinition columnDefinition = new YColumnDefinition(getNColumns(), name, dataType, false, false, true);
		addColumnDefinition(columnDefinition);
		return columnDefinition;
	}

	/** set the columns of the data base columns that will be rendered to a ViewRow-String
	 * @param fieldNames names of the columns
	 * @param concatWith a String if the parts will be concatenated or null if they shall not be concatenated.
	 * @throws YProgramException if the column can't be found
	 */
	void setToStringFields(String[] fieldNames, String concatWith) throws YProgramException {
		if (concatWith == null) {
			concatToString = false;
			concatString = null;
		} else {
			concatToString = true;
			concatString = concatWith;
		}
		int nToStringColumns = fieldNames.length;
		toStringColumns = new YColumnDefinition[nToStringColumns];
		// Any unknown name throws YProgramException.
		for (int i = 0; i< nToStringColumns; i++){
			toStringColumns[i] = getColumnDefinition(fieldNames[i]);
		}
	}
	/** returns the array index of a column (binary search over the sorted names) or -1 if the column wasn't found
	 * @param columnName name of data base column
	 * @return index or -1
	 */
	private int getArrayIndex(String columnName){
		// Binary search using the same case-sensitive compareTo as the sorted insert. An empty
		// definition gives r = -1 and returns -1 at once.
		int l, m, r, c;		l = 0;		r = getNColumns()-1;
		while (l<= r){
			m = (l+ r)/2;
			c = columnDefinitions.get(m).getName().compareTo(columnName);
			if (c > 0) r = m-1;else if (c < 0) l = m+1; else return m;
		}
		return -1;
	}

	public boolean isExtension() {
		return false;
	}

	/** returns boolean if a database column was found or not
	 * @param columnName name of data base column
	 * @return existence of column
	 */
	public boolean isColumnDefined(String columnName){
		return getArrayIndex(columnName) >= 0;
	}
	/** returns the field index of a database column
	 * @param columnName name of data base column
	 * @return the index of field
	 * @throws YProgramException if the column wasn't found
	 */
	public int getFieldValueIndex(String columnName) throws YProgramException {
		int i = getArrayIndex(columnName);
		if (i < 0) throw new YProgramException(this, "Unbekannte Datenbankspalte: " + columnName);
		// Returns the column's own field value index, not its sorted position in the list.
		return this.columnDefinitions.get(i).getFieldValueIndex();
	}
	public boolean columnExists(String columnName) {
		return getArrayIndex(columnName) >= 0;
		
	}
	/** current capacity of the column definitions */
	public int getMaxColumns() {
		if (this.columnDefinitions == null) return 0;
		// This is the vector's capacity, which can be larger than getNColumns().
		return this.columnDefinitions.capacity();
	}
	/** number of columns defined in this row definition */
	public int getNColumns() {
		return this.columnDefinitions.size();
	}
	
	public YColumnDefinition getColumnDefinition(int iCol){
		return columnDefinitions.get(iCol);
	}
	/** returns the fields of a single column
	 * @param columnName name of the database column 
	 * @return the column definition 
	 * @throws YProgramException if the column wasn't found
	 */
	public YColumnDefinition getColumnDefinition(String columnName) throws YProgramException {
		int i = getArrayIndex(columnName);
		if (i < 0) throw new YProgramException(this, "Unbekannte Datenbankspalte: " + columnName);
		return columnDefinitions.get(i);
	}
	
	public YFkColumnDefinition getFkColumnDefinition(String fkColumnName) throws YProgramException {
		YColumnDefinition columnDefinition = getColumnDefinition(fkColumnName);
		if (!(columnDefinition instanceof YFkColumnDefinition)) throw new YProgramException(this, fkColumnName + " ist keine Fremdschlüsselspalte");
		return (YFkColumnDefinition) columnDefinition;
	}
	
	/** a RowValues object that references this RowDefinition
	 * @param rowId id of row 
	 * @return row values
	 * @throws YProgramException
	 */
	public YRowValues createRowValues(int rowId) throws YProgramException {
		// With no to-string columns set, no toStringValues array is created.
		int nToStringColumns = (this.toStringColumns == null)?0: this.toStringColumns.length; 
		int nColumns = getNColumns();
		YRowValues rowValues = new YRowValues(this, rowId);
		for (int iCol = 0; iCol < nColumns; iCol++) {
			YColumnDefinition columnDefinition = this.columnDefinitions.get(iCol);
			rowValues.createFieldValue(columnDefinition);
		}
		
		// additional values only for ToString()
		if (nToStringColumns > 0){
			rowValues.toStringValues = new YFieldValue[nToStringColumns];
			for (int iCol = 0; iCol < nToStringColumns; iCol++) {
				// This must run after all field values exist, because the to-string entries refer
				// to the row's own field value objects.
				rowValues.toStringValues[iCol] = rowValues.getFieldValue(this.toStringColumns[iCol]);
			}
		}
		return rowValues;
	}

	
	public void setVisible(boolean visible){
		int nCols = getNColumns();
		for (int iCol = 0; iCol < nCols; iCol++) getColumnDefinition(iCol).visible = visible; 
	}
	public void setVisible(String[] visibleFields) throws YProgramException{
		throw new YUnimplementedException(this,  "setVisible(String[] visibleFields)");
	}

	/** define one of the foreign key columns as master column */
	YColumnDefinition setMasterColumn(String masterColumnName) throws YProgramException {
		// Only one master column is allowed per row definition.
		if (this.masterColdef != null) throw new YProgramException(this, masterColumnName + " kann nicht als Master-FK gesetzt werden " +
				", weil " + this.masterColdef + " bereits diese Funktion hat");
		// This throws if the name is unknown or the column is not a YFkColumnDefinition.
		YFkColumnDefinition fkColdef = getFkColumnDefinition(masterColumnName);
		if (!fkColdef.isForeignKey()) throw new YProgramException(this, masterColumnName + " kann nicht als Master-FK gesetzt werden " +
				", weil  sie keinen Fremdschlüssel repräsentiert.");
		masterColdef = fkColdef;
		return masterColdef;
	}

	public boolean hasMaster() {
		return this.masterColdef != null; 
	}
	
}
