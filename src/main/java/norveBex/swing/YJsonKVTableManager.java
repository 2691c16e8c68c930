package norveBex.swing;

import norveBex.base.YException;
import norveBex.base.YProgramException;
import norveBex.database.YDBOChangeEvent;
import norveBex.database.YDBOChangeEventListener;
import norveBex.database.YDatabaseData;
import norveBex.database.YRowRequestListener;
import norveBex.database.YRowValues;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class YJsonKVTableManager implements YDBOChangeEventListener, YRowRequestListener {
   /** das bediente Datenelement */
   private YDatabaseData databaseData;

   /** die bediente Tabelle */
   private JTable table;

   /** JTable Daten */
   private YJsonKVTableModel jsonKVTableModel;

   /**
    * Konstruktor
     * @param table bediente Tabelle
     * @param databaseData bedientes Datenelement
     * @param jsonFieldName name of field with json key/value fields
    */
   protected YJsonKVTableManager(JTable table, YDatabaseData databaseData, String jsonFieldName) throws YProgramException {
       this.table = table;
       this.databaseData = databaseData;

       // The model is not registered with databaseData itself. It receives events only through
       // dbObjectChanged of this manager.
       this.jsonKVTableModel = new YJsonKVTableModel(databaseData, jsonFieldName);
       table.setModel(jsonKVTableModel);

       // Listeners are added after the model is set, so the first event already finds it in place.
       databaseData.addChangeEventListener(this);
       databaseData.addRowRequestListener(this);
   }

   /** Ersatz für Konstruktor, damit Verketten möglich
    * @param table bediente Tabelle
    * @param databaseData bedientes Datenelement
    * @param jsonFieldName name of field with json key/value fields
    * @return creates YJsonKVTableManager instance
    */
    public static YJsonKVTableManager createTableManager(JTable table, YDatabaseData databaseData, String jsonFieldName) throws YProgramException {
      return new YJsonKVTableManager(table, databaseData, jsonFieldName);
   }


    /**
     * reagiere auf Ereignis einer Aktion auf der Datendarstellung
     * @param evt beschreibt Ereignis
     * @throws YException Fehler
     */
    public void dbObjectChanged(YDBOChangeEvent evt) throws YException {
        this.jsonKVTableModel.dbObjectChanged(evt);
    }

    /**
     * Ereignisbehandlung, wenn die aktuelle aktive Zeile verlassen werden soll
     */
    public void requestRowValues(YRowValues rowValues) throws YException {
       // Commits an open cell edit to the JSON field value before the active row is left.
       TableCellEditor cellEditor = this.table.getCellEditor();
       if (cellEditor != null)
          cellEditor.stopCellEditing();
    }
}
