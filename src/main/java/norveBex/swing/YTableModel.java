package norveBex.swing;

import norveBex.base.YException;
import norveBex.base.YProgramException;
import norveBex.database.YColumnDefinition;
import norveBex.database.YDBOChangeEvent;
import norveBex.database.YDBOChangeEventListener;
import norveBex.database.YDatabaseList;
import norveBex.database.YFieldValue;
import norveBex.database.YLookUpFieldValue;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

/**
 * Abbildung der Datenbankliste in der Tabelle
 */

public class YTableModel extends AbstractTableModel implements YDBOChangeEventListener {
	
	/** die zu bearbeitende Datenbankliste */
	private YDatabaseList databaseList;

	/** der Inhalt der Tabelle darf nur gelesen, nicht aber verändert werden */
	private boolean readOnly;
	
	/**
	 * Konstruktor
	 * @param databaseList dargestellte Daten
	 * @param readOnly der Inhalt der Tabelle darf nur gelesen, nicht aber verändert werden
	 */
	public YTableModel(YDatabaseList databaseList, boolean readOnly) throws YProgramException {
		super();
		this.databaseList = databaseList;
		this.readOnly = readOnly;
	}

    /**
     * bestimmt Objekt-Klasse einer Tabellenspalte, damit die korrekten Renderer benutzt werden
     */
    public Class getColumnClass(int iCol) {
        try {
            YColumnDefinition columnDefinition =  this.databaseList.getDispColumnDefinition(iCol);
            // BOOLEAN and EMPTYBOOLEAN map to Boolean, so JTable uses its check box renderer and editor
            // for them. getValueAt returns Boolean for these types.
            if (   columnDefinition.getFieldType().getDataType() == YColumnDefinition.FieldType.BOOLEAN 
                || columnDefinition.getFieldType().getDataType() == YColumnDefinition.FieldType.EMPTYBOOLEAN) {
                return Boolean.class;
            }
            else {
                return String.class;
            }
        }
        catch (YException e) {
           return String.class;  // Fehler
        }
    }
	
	/**
	 * liefert Spalten-Name
	 */
	public String getColumnName(int iCol) {
		try {
		   return this.databaseList.getDispColumnDefinition(iCol).getLabel();
		}
		catch (YException e) {
			return "";
		}
	}

	/* liefert Anzahl der Datensätze */
	public int getRowCount() {
		try {
			return this.databaseList.getRowCount();
		}
		catch (YException e) {
			return 0;
		}
	}

	/* liefert Anzahl der Spalten */
	public int getColumnCount() {
		try {
		    return this.databaseList.getDispColCount();
		}
		catch (YException e) {
			return 0;
		}
	}

	/**
	 * greift auf einzelnes Feld/eine Spalte zu
	 * @param iRow Zeilenindex
	 * @param iCol Spaltenindex
	 * @return extrahierter Wert
	 */
	public Object getValueAt(int iRow, int iCol) {
		try {
		   YFieldValue fieldValue = this.databaseList.getDispValue(iRow, iCol);
		   YColumnDefinition columnDefinition = fieldValue.getColumnDefinition();
		   YColumnDefinition.FieldType fieldType = columnDefinition.getFieldType(); 

			String value = this.databaseList.getDispString(iRow, iCol);
			// Empty text gives null for every type, before the boolean test. JTable's check box
			// renderer shows null as unchecked.
			if (value.length() == 0) {
			   return null;
			}
			else if (columnDefinition.isDomain()) {
			   // A domain cell yields its domain value, which shows the text and lets the combo
			   // editor preselect it, as a lookup cell yields its row.
			   return columnDefinition.getLookUpDomain().lookUpObject(fieldValue.getValue());
			}
			else if (columnDefinition.isLookUp()) {
			   YDatabaseList lookUpList = columnDefinition.getLookUpList();
			   // A lookup cell yields the matching row of the lookup list rather than the text.
			   return lookUpList.findRow(value);
			}
			
	        // Columns without lookup show their text.
	        if (   fieldType.getDataType() == YColumnDefinition.FieldType.BOOLEAN 
	            || fieldType.getDataType() == YColumnDefinition.FieldType.EMPTYBOOLEAN) {
	           return  fieldValue.getValueAsBool() ? Boolean.TRUE : Boolean.FALSE;
	        }
	        else {
	           return value;
	        }
		}
		catch (YException e) {
			// Read errors show an empty cell.
			return "";
		}
	}

	/**
	 * liefert Eigenschaft auf einzelnes Feld/eine Zelle
	 * @param iRow Zeilenindex
	 * @param iCol Spaltenindex
	 * @return Zelle darf editiert werden
	 */
	public boolean isCellEditable(int iRow, int iCol) {
		try {
			if (this.readOnly) {
				return false; // enable/disable durch Parameterliste
			}
			// The checks run from the whole table, to the column, to the row. The first one that
			// fails returns false.
			YColumnDefinition columnDefinition = this.databaseList.getDispColumnDefinition(iCol);
			if (!columnDefinition.isEditable()) {
				return false;
			}
			if (!this.databaseList.isRowEditable(iRow, iCol)) {
				return false;
			}
			// Felder ohne LookUp und Domänen sind editierbar
			if (   !columnDefinition.isLookUp()
				|| columnDefinition.isDomain()) {
				return true;
			}
			// ein LookUp ist editierbar, wenn sein Wert null oder nicht leer ist
			YFieldValue fieldValue = this.databaseList.getDispValue(iRow, iCol);
			if (   fieldValue.isNull()
				|| !fieldValue.toString().equals("")) {
				return true;
			}
			// ein leerer, nicht-null Wert wird nicht editierbar
			return false;
		}
		catch (YException e) {
			return false;
		}
	}

	/**
	 * setzt den Wert eines Feldes, falls es editierbar ist
	 * @param value Wert der eingetragen werden soll
	 * @param iRow Zeilenindex
	 * @param iCol Spaltenindex
	 */
	public void setValueAt(Object value, int iRow, int iCol) {
		try {
		   YFieldValue fieldValue = this.databaseList.getDispValue(iRow, iCol);
			if (value == null) {
			   // null, for example from an emptied editor, clears the field by setting an empty
			   // string.
			   fieldValue.modifyValue("");
			} else {
		      YColumnDefinition columnDefinition = fieldValue.getColumnDefinition();
		      if (columnDefinition.isLookUp()) {
		         // A lookup column must hold a YLookUpFieldValue. The text of the chosen item is
		         // passed on.
		         YLookUpFieldValue lookUpFieldValue = (YLookUpFieldValue) fieldValue;
		         lookUpFieldValue.modifyLookUpValue(value.toString());
		      }
		      else {
				fieldValue.modifyValue(value.toString());
			  }
			  this.fireTableCellUpdated(iRow, iCol);
			}
		}
		catch (YException e) {
			// setValueAt cannot throw the checked YException, so the rejected edit is shown.
			JOptionPane.showMessageDialog(null, e.toString(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}
	
    /**
     * reagiere auf Ereignis einer Aktion auf der Datendarstellung
     * @param evt beschreibt Ereignis
     */
    public void dbObjectChanged(YDBOChangeEvent evt) {
      // Every event refreshes the whole table, whatever its type. This also clears the JTable
      // selection, which YJTableManager sets again afterwards.
      this.fireTableDataChanged();
	 }
}
