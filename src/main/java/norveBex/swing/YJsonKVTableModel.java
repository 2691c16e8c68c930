package norveBex.swing;

import norveBex.base.YException;
import norveBex.base.YProgramException;
import norveBex.database.YColumnDefinition;
import norveBex.database.YDBOChangeEvent;
import norveBex.database.YDBOChangeEventListener;
import norveBex.database.YDBOChangeEvent.ChangeEventType;
import norveBex.database.YDatabaseData;
import norveBex.database.YDatabaseList;
import norveBex.database.YJsonKVFieldValue;
import norveBex.database.YRowObject;
import norveBex.database.YRowRequestListener;
import norveBex.database.YRowValues;

import javax.swing.table.AbstractTableModel;

/**
 * Abbildung eines JSON-Key/Value-Felds in einer Tabelle
 */

public class YJsonKVTableModel extends AbstractTableModel implements YDBOChangeEventListener, YRowRequestListener {
    /** Datensatz, dessen JSON-Feld dargestellt werden soll (null -> Datenbankliste vorhanden) */
    private YRowObject rowObject;

    /** Datenbankliste, deren aktiver objekt dargestellt werden soll (null -> rowObject vorhanden) */
    private YDatabaseList databaseList;

    /** Name des JSON-Felds */
    private String jsonFieldName;

    /** Definition der Spalte für JSON-Feld */
    private YColumnDefinition jsonColumnDefinition;

    /** FieldValue mit den darzustellenden Werten key/value */
    private YJsonKVFieldValue jsonKVFieldValue;
    
    /**
     * Konstruktor
     * @param databaseData Datensatz (YRowObject) oder Datenbankliste (YDatabaseList) mit dem JSON-Feld
     * @param fieldName  Name des JSON-Felds (type has to be TYPE_JSON_KV)
     */
    public YJsonKVTableModel(YDatabaseData databaseData, String fieldName) throws YProgramException {
        super();
        this.jsonFieldName = fieldName;
        this.jsonKVFieldValue = null;
        // Exactly one of rowObject and databaseList is set. For a single row the field value is
        // fetched once, here. For a list it stays null until a ROWVALUESCHANGED or ROWSELECTED event reads the
        // active row. A field of any other value type fails this cast with ClassCastException.
        if (databaseData instanceof YRowObject) {
            this.rowObject = (YRowObject) databaseData;
            this.databaseList = null;
            this.jsonKVFieldValue = (YJsonKVFieldValue) this.rowObject.getFieldValue(fieldName);
        }
        else if (databaseData instanceof YDatabaseList) {
            this.rowObject = null;
            this.databaseList = (YDatabaseList) databaseData;
        }
        else
            throw new YProgramException(this, databaseData.getName() + " ist weder YRowObject noch YDatabaseList");

        // Both cases use the same column definition, and it decides editability for every cell.
        this.jsonColumnDefinition =  databaseData.getColumnDefinition(fieldName);
    }

        
    /**
     * liefert Spalten-Name
     */
    public String getColumnName(int iCol) {
        try {
            // Column 0 is headed with the field label, and column 1 has an empty header.
            return  iCol == 0 ? (this.rowObject == null ? this.databaseList : this.rowObject).getColumnLabel(this.jsonFieldName)
                             : "";
        }
        catch (YException e) {
            return "";
        }
    }

    /* liefert Anzahl der Spalten/Felder */
    public int getColumnCount() {
        return 2;
    }

    /* liefert Anzahl der Zeilen/Datensätze */
    public int getRowCount() {
      // With no field value, for example before a list has an active row, the table is empty.
      if (this.jsonKVFieldValue == null)
        return 0;
      // An editable field gets one empty row after the keys, where a new key can be typed.
      return this.jsonKVFieldValue.getKeyCount() + (this.jsonColumnDefinition.isEditable() ? 1 : 0);
    }

    /** liefert Eigenschaft des Feldes/einer Spalte */
    public boolean isCellEditable(int iRow, int iCol) {
        // Keys and values share one rule: either all cells are editable or none.
        return this.jsonColumnDefinition.isEditable();
    }

    /** greift auf einzelnes Feld/eine Spalte zu
     * @param iRow Zeilenindex
     * @param iCol Spaltenindex
     * @return extrahierter Wert
     */
    public Object getValueAt(int iRow, int iCol) {
        try {
          if (this.jsonKVFieldValue == null)
            return "";
          else if (iCol == 0)
            return this.jsonKVFieldValue.getKey(iRow);
          else if (iCol == 1)
            return this.jsonKVFieldValue.getValue(iRow);
          else
              return "";
        }
        catch (YException e) {
            return "";
        }
    }

    /** setzt den Wert eines Feldes/eines Zelle, falls es editierbar ist
     * @param value Wert der eingetragen werden soll
     * @param iRow Zeilenindex
     * @param iCol Spaltenindex
     */
    public void setValueAt(Object value, int iRow, int iCol) {
      if (this.jsonKVFieldValue == null) {
        return;
      }
      try {
         if (iCol == 0) {
            // Column 0 renames the key and column 1 replaces the value. A failed change is dropped
            // and the cell keeps its old content.
            this.jsonKVFieldValue.modifyKey(iRow, value.toString());
         }
         else if (iCol == 1) {
             this.jsonKVFieldValue.modifyValue(iRow, value.toString());
         }
      }
      catch (YException e) {
      }
    }

    /**
     * reagiere auf Ereignis einer Aktion auf der Datendarstellung
     * @param evt beschreibt Ereignis
     */
    public void dbObjectChanged(YDBOChangeEvent evt) {
        int eventTypeId = evt.getType().getId();
        // If reading fails, the previous field value stays and no refresh is fired.
        try {
          if (   eventTypeId == ChangeEventType.ROWVALUESCHANGED
              || eventTypeId == ChangeEventType.ROWSELECTED) {
            // Only a list has to re-read the field, because its active row may have changed. A
            // single row keeps its field value object.
            if (this.databaseList != null) {
               YRowValues rowValues = this.databaseList.getActiveRowValues();
               // Without an active row the table is shown empty.
               if (rowValues == null)
                 this.jsonKVFieldValue = null;
               else
                 this.jsonKVFieldValue = (YJsonKVFieldValue) this.databaseList.getActiveRowValues().getFieldValue(this.jsonFieldName);
            }
            this.fireTableDataChanged();
          }
        }
        catch (YException t) {
        }
    }

    /**
     * Ereignisbehandlung, wenn die aktuelle aktive Zeile verlassen werden soll
     */
    public void requestRowValues(YRowValues rowValues) {
    }
}
