/*
 * Presents a database list to a Swing list, one entry per row, shown as the text of that row's
 * values.
 */
package norveBex.swing;

import norveBex.base.YException;
import norveBex.database.YDatabaseList;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;

/**
 * Verbindung zwischen einem ListModel und einer Datenbankliste.
 */

public class YListModel extends AbstractListModel implements ListModel {
   /** repräsentierte Datenbankliste */
   private YDatabaseList databaseList;

   /**
    * Konstruktor
    * @param databaseList dargestellte Daten
    */
   public YListModel(YDatabaseList databaseList) {
      super();
      this.databaseList = databaseList;
   }

   /**
    * @see javax.swing.ListModel#getSize()
    */
   public int getSize() {
      try {
         return this.databaseList.getRowCount();
      } catch (YException e) {
         // getSize cannot throw the checked YException, so a failing row count shows as an empty
         // list.
         return 0;
      }
   }

   /**
    * @see javax.swing.ListModel#getElementAt(int)
    */
   public Object getElementAt(int index) {
      try {
         return this.databaseList.getRowValues(index).toString();
      } catch (YException e) {
         // A row that fails to load still takes its place, showing its error text in angle
         // brackets.
         return '<' + e.toString() + '>';
      }
   }
}
