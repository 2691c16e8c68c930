package norveBex.swing;

import norveBex.base.YException;
import norveBex.base.YLookUpDomain;
import norveBex.base.YProgramException;
import norveBex.base.YUIEvent;
import norveBex.database.YColumnDefinition;
import norveBex.database.YDBOChangeEvent;
import norveBex.database.YDBOChangeEventListener;
import norveBex.database.YDBOChangeEvent.ChangeEventType;
import norveBex.database.YDBOChangeEvent.ChangeEventReason;
import norveBex.database.YDatabaseList;
import norveBex.database.YRowRequestListener;
import norveBex.database.YRowValues;

import java.awt.Component;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Verwaltung einer JTable, die Daten aus einer YDatabaseList anzeigt.
 * (Die YDatabaseList wird in einem YTableModel dargestellt.)
 * Folgende Funktionen werden bereitgestellt:
 * <ul>
 * <li> Tabelle zeigt die Spalten an, die für die Anzeige definiert sind.
 * <li> Alle Daten, die in Tabellenzellen von der Anwenderin geändert werden, werden an die
 *      Datenbankobjekte übergeben.
 * <li> LookUp-Spalten werden über eine ComboBox bearbeitet.
 * <li> Numerische Spalten werden rechtsbündig dargestellt.
 * </ul>
 */

public class YJTableManager implements YDBOChangeEventListener, YRowRequestListener {
   /** die Datenbankliste, die in der Tabelle dargestellt wird */
   private YDatabaseList databaseList;

   /** true -> Tabelle ist immer nur lesend, d.h. unabhängig von Berechtigungen und/oder dbo-Properties */
   private boolean readOnly;

   /** die bediente Jtable */
   private JTable table;

   /** Farbeigenschaften der Tabellenzellen (null -> Standarddarstellung) */
   private YJTableCellProperties properties;

   /** das Table-Model, das Tabellendaten an die JTable übergibt */
   private YTableModel tableModel;
   
   /** > 0 -> Listener #dbObject Changed oder #ListSelectionHandler macht gerade Änderungen in Darstellung oder Datenbankobjekt */
   private int settingSelection;

   /** Verbindung zwischen LookUp-Tabellenzelle und Datenbankfeld */
   private class ComboBoxDefinition {
      /** Tabellen-LookUp */
      JComboBox comboBox;
      /** Spaltendefinition für Anzeige aus Datenbankliste */
      YColumnDefinition columnDefinition;

      /**
       * Konstruktor
       * @param comboBox Tabellen-LookUp
       * @param columnDefinition Spaltendefinition für Anzeige aus Datenbankliste
       */
      ComboBoxDefinition(JComboBox comboBox, YColumnDefinition columnDefinition) {
         this.comboBox = comboBox;
         this.columnDefinition = columnDefinition;
      }
   }

   /** alle für die Tabelle definierten LookU-Spalten */
   Vector<ComboBoxDefinition> comboBoxDefinitions;

   /**
    * Table CellRenderer mit Farben aus CellProperties
    */
   public static class PropertiesCellRenderer extends DefaultTableCellRenderer {
      /**
       * Konstruktor
       * @param properties Farbeigenschaften
       * @param readOnly der Wert kommt von einen nur lesbaren Datenfeld
       */
      public PropertiesCellRenderer(YJTableCellProperties properties, boolean readOnly) {
         // properties must not be null, because it is dereferenced here. A null color keeps the
         // renderer default. DefaultTableCellRenderer applies these colors to unselected cells
         // only, so selected cells keep the table's selection colors.
         if (readOnly) {
            if (properties.readOnlyBackground != null)
               setBackground(properties.readOnlyBackground);
            if (properties.readOnlyForeground != null)
               setForeground(properties.readOnlyForeground);
         } else {
            if (properties.editableBackground != null)
               setBackground(properties.editableBackground);
            if (properties.editableForeground != null)
               setForeground(properties.editableForeground);
         }
      }
   }
   /**
    * Table CellRenderer, der numerische Werte rechtsbündig ausgibt
    */
   public static class AlignRightCellRenderer extends DefaultTableCellRenderer {

      /**
       * Konstruktor ohne Farbeigenschaften
       */
      public AlignRightCellRenderer() {
         // Used for numeric columns when no color properties are given.
         setHorizontalAlignment(JLabel.RIGHT);
      }
      /**
       * Konstruktor
       * @param properties Farbeigenschaften
       * @param readOnly der Wert kommt von einen nur lesbaren Datenfeld
       */
      public AlignRightCellRenderer(YJTableCellProperties properties, boolean readOnly) {
         // Follows the same color rules as PropertiesCellRenderer. properties must not be null.
         setHorizontalAlignment(JLabel.RIGHT);
         if (readOnly) {
            if (properties.readOnlyBackground != null)
               setBackground(properties.readOnlyBackground);
            if (properties.readOnlyForeground != null)
               setForeground(properties.readOnlyForeground);
         } else {
            if (properties.editableBackground != null)
               setBackground(properties.editableBackground);
            if (properties.editableForeground != null)
               setForeground(properties.editableForeground);
         }
      }
   }

   /**
    * Erzeugt des Data Model für die Tabelle,
    * wenn die Datenbankliste verändert wurde oder die Tabelle gerade erst erzeugt wird.
    * @throws YProgramException unerwarteter Fehler
    */
   private void createTableModel() throws YProgramException {
      // Every call replaces the model, so anything held by the previous model is dropped.
      tableModel = new YTableModel(databaseList, readOnly);
      // setModel makes the JTable rebuild its columns (with auto-created columns, the default),
      // which discards their editors and renderers. They must therefore be set after this call.
      // Column iCol of the column model is taken to be display column iCol.
      table.setModel(tableModel);
      if (comboBoxDefinitions == null) {
         comboBoxDefinitions = new Vector<ComboBoxDefinition>(20);
      } else {
         // The list is cleared rather than replaced, so after a rebuild it holds only the lookup
         // columns of the new model.
         comboBoxDefinitions.clear();
      }
      for (int iCol = 0; iCol < databaseList.getDispColCount(); iCol++) {
         YColumnDefinition columnDefinition =  databaseList.getDispColumnDefinition(iCol);
         // Lookups get a combo box editor, plus a color renderer if properties are set. Numeric
         // columns get a right-aligned renderer. Other columns get a color renderer only when
         // properties are set; otherwise they keep the JTable default.
         if (columnDefinition.isLookUp()) {
            YComboBoxModel comboBoxModel;
            if (columnDefinition.isDomain()) {
               YLookUpDomain lookUpDomain = columnDefinition.getLookUpDomain();
               comboBoxModel = new YComboBoxModel(lookUpDomain, columnDefinition.isNotNull());
            } else {
               YDatabaseList lookUpList = columnDefinition.getLookUpList();
               comboBoxModel = new YComboBoxModel(lookUpList, columnDefinition.isNotNull());
            }
            JComboBox comboBox = new JComboBox(comboBoxModel);
            table.getColumnModel().getColumn(iCol).setCellEditor(new DefaultCellEditor(comboBox));
            comboBoxDefinitions.add(new ComboBoxDefinition(comboBox, columnDefinition));
            if (properties != null) {
               // Lookup columns take their read-only color from !isEditable, as the other columns.
               PropertiesCellRenderer propertiesCellRenderer =
                  new PropertiesCellRenderer(properties, readOnly || !columnDefinition.isEditable());
               table.getColumnModel().getColumn(iCol).setCellRenderer(propertiesCellRenderer);
            }
         } else if (columnDefinition.isANum()) {
            AlignRightCellRenderer alignRightCellRenderer;
            if (properties != null) {
               alignRightCellRenderer =
                  new AlignRightCellRenderer(properties, readOnly || !columnDefinition.isEditable());
            } else {
               alignRightCellRenderer = new AlignRightCellRenderer();
            }
            table.getColumnModel().getColumn(iCol).setCellRenderer(alignRightCellRenderer);
         } else if (properties != null) {
            PropertiesCellRenderer propertiesCellRenderer =
               new PropertiesCellRenderer(properties, readOnly || !columnDefinition.isEditable());
            table.getColumnModel().getColumn(iCol).setCellRenderer(propertiesCellRenderer);
         }
      }
   }

   /**
    * Konstruktor
    * @param table JTable, die verwaltet werden soll
    * @param databaseList Datenbankliste, die in der Tabelle dargestellt werden soll
    * @param properties Farbeigenschaften der Tabellenzellen
    * @param readOnly ignoriere Properties der Datenbankobjekt und stelle alle Felder/Spalten nur lesend dar
    * @throws YProgramException unerwarteter Fehler
    */
   protected YJTableManager(JTable table, YDatabaseList databaseList,
         YJTableCellProperties properties,boolean readOnly) throws YProgramException {
      this.table = table;
      this.databaseList = databaseList;
      this.properties = properties;
      this.readOnly = readOnly;
      comboBoxDefinitions = null;
      // The model and renderers are built before the selection listener and the list listeners are
      // added, so building them calls nothing in this manager.
      createTableModel();
      settingSelection = 0;
      // The listener below reads only getSelectedRow, which matches the selection only while at
      // most one row can be selected.
      table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent evt) {
            // Selection changes made by dbObjectChanged, or by the list while handling the event
            // below, must not be sent back to the list. This guard breaks that loop.
            if (settingSelection > 0)
               return;
            // die folgende Befehlsfolge kann einen Ablauffehler erzeugen,
            // d.h. bei Fehler wird eine Meldung angezeigt
            try {
               // iRow is -1 when no row is selected, and is passed on unchanged.
               int iRow = YJTableManager.this.table.getSelectedRow();
               // Raised before handleUIEvent, so selection updates it causes return at once. The
               // finally block lowers it again even when handleUIEvent throws.
               settingSelection++;
               YJTableManager.this.databaseList.handleUIEvent(new YUIEvent(YUIEvent.UIEventType.SELECTEDROWCHANGED, iRow));
            } catch (YException e) {
               // Errors are shown to the user, since valueChanged cannot throw the checked
               // YException.
               JOptionPane.showMessageDialog(null, e.toString(), "Fehler", JOptionPane.ERROR_MESSAGE);
            } finally {
               settingSelection--;
            }
         }
      });
      // Registered last, so list events only arrive once the table is fully set up.
      databaseList.addChangeEventListener(this);
      databaseList.addRowRequestListener(this);
   }

   /**
    * Konstruktor ohne properties
    * @param table JTable, die verwaltet werden soll
    * @param databaseList Datenbankliste für Darstellung
    * @param readOnly ignoriere Properties der Datenbankobjekt und stelle alle Felder/Spalten nur
    *        lesend dar
    * @throws YProgramException unerwarteter Fehler
    */
   protected YJTableManager(JTable table, YDatabaseList databaseList, boolean readOnly)
   throws YProgramException {
      // Without properties no color renderers are set, but numeric columns are still
      // right-aligned.
      this(table, databaseList, null, readOnly);
   }

   /**
    * Konstruktor mit Felder zum Editieren
    * @param table JTable, die verwaltet werden soll
    * @param databaseList Datenbankliste für Darstellung
    * @param properties Farbeigenschaften der Tabellenzellen
    * @throws YProgramException unerwarteter Fehler
    */
   protected YJTableManager(JTable table, YDatabaseList databaseList,
         YJTableCellProperties properties)
   throws YProgramException {
      this(table, databaseList, properties, false);
   }

   /**
    * Konstruktor ohne properties und Felder zum Editieren
    * @param table JTable, die verwaltet werden soll
    * @param databaseList Datenbankliste für Darstellung
    * @throws YProgramException unerwarteter Fehler
    */
   protected YJTableManager(JTable table, YDatabaseList databaseList)
   throws YProgramException {
      this(table, databaseList, false);
   }

   /**
    * Ersatz für Konstruktor, so daß ohne mehrfache Aufrufe
    * einer Methode hierauf geketted werden kann
    * @param table JTable, die verwaltet werden soll
    * @param databaseList Datenbankliste für Darstellung
    * @param properties Farbeigenschaften der Tabellenzellen
    * @param readOnly ignoriere Properties der Datenbankobjekt und stelle alle Felder/Spalten nur
    *        lesend dar
    * @return generierter JTableManager
    * @throws YException unerwarteter Fehler
    */
   public static YJTableManager
   createTableManager(JTable table, YDatabaseList databaseList, 
                      YJTableCellProperties properties, boolean readOnly)
			   throws YException {
      return new YJTableManager(table, databaseList, properties, readOnly);
   }

   /**
    * siehe createTableManager im 4-Argumente-Konstructors
    * @param table JTable, die verwaltet werden soll
    * @param databaseList Datenbankliste für Darstellung
    * @param readOnly ignoriere Properties der Datenbankobjekt und stelle alle Felder/Spalten nur
    *        lesend dar
    * @return generierter JTableManager
    * @throws YProgramException unerwarteter Fehler
    */
   public static YJTableManager
   createTableManager(JTable table, YDatabaseList databaseList, boolean readOnly)
		   throws YProgramException {
      return new YJTableManager(table, databaseList, readOnly);
   }

   /**
    * siehe createTableManager im 2-Argumente-Konstructors
    * @param table JTable, die verwaltet werden soll
    * @param databaseList Datenbankliste für Darstellung
    * @return generierter JTableManager
    * @throws YProgramException unerwarteter Fehler
    */
   public static YJTableManager
   createTableManager(JTable table, YDatabaseList databaseList)
		   throws YProgramException {
      return new YJTableManager(table, databaseList);
   }

   /**
    * Get the value of tableModel.
    * @return value of tableModel.
    */
   public YTableModel getTableModel() {
      return tableModel;
   }

   /**
    * Ereignisbehandlung, wenn sich ein Datenbankobjekt geändert hat:
    * aktualisiert Tabellendaten, Spaltenbreiten und Auswahl
    */
   public void dbObjectChanged(norveBex.database.YDBOChangeEvent evt)
   throws YException {
      int eventTypeId = evt.getType().getId();
      int eventReasonId = evt.getReason().getId();
      try {
         // Guards the whole handler. fireTableDataChanged in the model clears the JTable
         // selection, and the code below sets it again; none of this may reach the selection
         // listener.
         settingSelection++;
         if (   eventTypeId == ChangeEventType.ROWVALUESCHANGED
             || eventTypeId == ChangeEventType.ROWCOUNTCHANGED) {
            // Only these two types refresh the data here. DATAEXCANCHED also resizes the columns.
            tableModel.dbObjectChanged(evt);
            if (eventReasonId == ChangeEventReason.DATAEXCANCHED) {
               if (table.getRowCount() > 0) {
                  // Spaltenbreiten an Inhalt und Überschrift anpassen
                  TableColumnModel columnModel = table.getColumnModel();
                  // Each column gets the widest preferred width among its rendered cells and its
                  // header, plus 1. Example: cells 40 and 55, header 62 gives a preferred width of
                  // 63. With no rows the widths are left as they are. The cost grows with rows
                  // times columns.
                  for (int iCol = 0; iCol < table.getColumnCount(); iCol++) {
                     int maxWidth = 0;
                     for (int iRow = 0; iRow < table.getRowCount(); iRow++) {
                        TableCellRenderer renderer = table.getCellRenderer(iRow, iCol);
                        Object value = table.getValueAt(iRow, iCol);
                        Component comp = renderer.getTableCellRendererComponent(table, value, false,
                                                                                false, iRow, iCol);
                        maxWidth = Math.max(comp.getPreferredSize().width, maxWidth);
                     }
                     TableColumn column = columnModel.getColumn(iCol);
                     TableCellRenderer renderer = column.getHeaderRenderer();
                     if (renderer == null) {
                        // A column without its own header renderer is measured with the table
                        // header's default renderer.
                        renderer = table.getTableHeader().getDefaultRenderer();
                     }
                     Object value = column.getHeaderValue();
                     Component comp = renderer.getTableCellRendererComponent(table, value, false,
                                                                             false, 0, iCol);
                     maxWidth = Math.max(comp.getPreferredSize().width, maxWidth);
                     column.setPreferredWidth(maxWidth+1);
                  }
               }
            }
         } else if (   evt.getType().getId() == ChangeEventType.ROWSELECTED
                    || evt.getType().getId() == ChangeEventType.ROWINSERTED) {
         } else if (evt.getType().getId() == ChangeEventType.RESTRUCTURED) {
            // RESTRUCTURED rebuilds the model, editors and renderers from the list's current display
            // columns.
            createTableModel();
         }
         // The selection follows the event for every type, including ROWINSERTED and ROWSELECTED, which do
         // nothing else.
         if (evt.getActivRowIndex() >= 0) {
            int activeRowIndex = evt.getActivRowIndex();
            table.getSelectionModel().setSelectionInterval(activeRowIndex, activeRowIndex);
         } else {
            // With no active row, all rows are deselected. For a row count of 0 the interval is
            // (0, -1), which DefaultListSelectionModel ignores.
            table.getSelectionModel().removeSelectionInterval(0, evt.getRowCount() - 1);
         }
      } finally {
         settingSelection--;
      }
   }

   /**
    * beende eine aktive Zelleneditierung
    */
   public void requestValues() {
      // Ending an open edit writes the pending value into the model through setValueAt, so it
      // reaches the row before the row is left. If stopCellEditing refuses the value, editing goes
      // on.
      TableCellEditor cellEditor = table.getCellEditor();
      if (cellEditor != null)
         cellEditor.stopCellEditing();
   }

   /**
    * Ereignisbehandlung, wenn die aktuelle aktive Zeile verlassen werden soll
    */
   public void requestRowValues(YRowValues rowValues) throws YException {
      requestValues();
   }
}
