/*
 * Binds the named Swing components of a panel to a database object, which is either a single row
 * object or a list. The constructor walks the container tree once to set up components, then
 * registers itself as a change listener and a row request listener. Setup covers label texts,
 * alignment, editability, combo box models and table managers. Change events push the active row
 * into the components through the rowValuesChanged walk and remember that row. Row requests and
 * storeFields pull the component values back into a row through the requestRowValues walk. Fields
 * are matched by component name, so unnamed components are skipped, except labels whose labelFor
 * target is named.
 */
package norveBex.swing;

import norveBex.base.YException;
import norveBex.base.YProgramException;
import norveBex.base.YUnimplementedException;
import norveBex.database.YColumnDefinition;
import norveBex.database.YDBOChangeEvent;
import norveBex.database.YDBOChangeEventListener;
import norveBex.database.YDatabaseData;
import norveBex.database.YDatabaseList;
import norveBex.database.YFieldValue;
import norveBex.database.YLookUpDBFieldValue;
import norveBex.database.YLookUpDomainFieldValue;
import norveBex.database.YRowDefinition;
import norveBex.database.YRowObject;
import norveBex.database.YRowObjectList;
import norveBex.database.YRowRequestListener;
import norveBex.database.YRowValues;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class YJPanelManager implements YDBOChangeEventListener,
		YRowRequestListener
{
	private JPanel panel;
	private YDatabaseData databaseData;
	private YRowDefinition rowDefinition;
	/**
	 * Maps a table component's name to the YJTableManager built for it in initComp.
	 * requestRowValuesComp looks tables up here by the same name.
	 */
	private HashMap tableManagers;
	/**
	 * The row currently shown. For a row object it is taken at construction. For a list it is null
	 * until a change event delivers a row.
	 */
	private YRowValues rowValues;
	/**
	 * Index of the row last shown, -1 when no row is shown. loadFields passes it back to
	 * rowValuesChanged.
	 */
	private int iLastRow;

	/**
	 * Initialisiert Swing-Komponenten eines Panels.
	 * 
	 * Klasse, Name, Feldnamen und andere Eigenschaften der Datenmodellobjekte
	 * werden in Komponenten eingetragen.
	 * 
	 * @param comp
	 *            Swing-Komponente
	 * @param databaseObject
	 *            Datenmodellobjekt (Liste oder Satz)
	 * @throws YProgramException
	 */
	private void initComp(Component comp, YDatabaseData databaseObject)
			throws YProgramException
	{
		String compName = comp.getName();
		// An unnamed component matters only if it is a label whose labelFor target has a name. The
		// label text then comes from the data object: the list label for a table, otherwise the
		// column label followed by a colon.
		if (compName == null)
		{
			JLabel label;
			Component labeling;
			String labeledName;

			if (!(comp instanceof JLabel))
				return;
			label = (JLabel) comp;
			labeling = ((JLabel) comp).getLabelFor();
			if (labeling == null)
				return;
			labeledName = labeling.getName();
			if (labeledName == null)
				return;

			if (labeling instanceof JTable)
			{
				if (databaseObject instanceof YRowObject)
				{
					YRowObject rowObject = (YRowObject) databaseObject;
					// "list.sub" names the sub list "sub" of the detail list "list", as for the table.
					int idxPoint = labeledName.indexOf('.');
					YDatabaseList databaseList = rowObject
							.getAttributList(idxPoint < 0 ? labeledName : labeledName.substring(0, idxPoint));
					if (idxPoint > 0)
						databaseList = ((YRowObjectList) databaseList)
								.getSubRowObjectList(labeledName.substring(idxPoint + 1));
					label.setText(databaseList.getLabel());
				}
				else if (databaseObject instanceof YRowObjectList)
					throw new YUnimplementedException(this,
							"Tabelle f\u00fcr eine SubListe.");
			}
			else
				label.setText(databaseObject.getColumnLabel(labeledName) + ":");
			return;
		}
		// A named table gets a YJTableManager. Under a row object, the name selects a detail list,
		// or "list.sub" selects a sub list of that detail list, and a leading dot is rejected.
		// Under a row object list, the whole name selects a sub list.
		if (comp instanceof JTable)
		{
			if (databaseObject instanceof YRowObject)
			{
				YRowObject rowObject = (YRowObject) databaseObject;
				int idxPoint = compName.indexOf('.');
				if (idxPoint == 0)
					throw new YProgramException(this,
							"Ung\u00fcltiger Komponentenname f\u00fcr Subliste: "
									+ compName);
				YDatabaseList databaseList;
				if (idxPoint < 0)
				{
					databaseList = rowObject.getAttributList(compName);
				}
				else
				{
					String listName = compName.substring(0, idxPoint);
					databaseList = rowObject.getAttributList(listName);
					if (!(databaseList instanceof YRowObjectList))
						throw new YProgramException(this, listName
								+ " bezeichnet keine Subliste.");
					YRowObjectList rowObjectList = (YRowObjectList) databaseList;
					databaseList = rowObjectList.getSubRowObjectList(compName
							.substring(idxPoint + 1));
				}
				tableManagers.put(compName, new YJTableManager((JTable) comp,
						databaseList));
			}
			else if (databaseObject instanceof YRowObjectList)
			{
				YRowObjectList rowObjectList = (YRowObjectList) databaseObject;
				YDatabaseList databaseList = rowObjectList
						.getSubRowObjectList(compName);
				tableManagers.put(compName, new YJTableManager((JTable) comp,
						databaseList));
			}
			else
				throw new YProgramException(this, "Das Datenbankobjekt "
						+ databaseObject.getName()
						+ " ist weder YRowObject noch YRowObjectList"
						+ " und kann deshalb " + compName
						+ " nicht als Detailliste bzw. Subdetailliste"
						+ " enthalten.");
			return;
		}
		// Radio buttons are named "field:value" rather than by a column, so they get no column
		// setup here.
		if (comp instanceof JRadioButton)
			return;
		// Every other named component must name a column of the data object. The column definition
		// drives alignment, editability and the look-up model.
		YColumnDefinition columnDefinition = databaseObject
				.getColumnDefinition(compName);
		if (comp instanceof JTextComponent)
		{
			JTextComponent textComponent = (JTextComponent) comp;
			if (comp instanceof JTextField)
			{
				JTextField textField = (JTextField) comp;
				if (columnDefinition.isANum())
					textField.setHorizontalAlignment(JTextField.RIGHT);
			}
			if (!columnDefinition.isEditable())
				textComponent.setEditable(false);
		}
		else if (comp instanceof JComboBox)
		{
			// Look-up columns get a model with a leading empty entry (notNull false), so no value
			// can be picked.
			if (columnDefinition.isLookUp())
			{
				JComboBox comboBox = (JComboBox) comp;
				if (columnDefinition.isDomain())
					comboBox.setModel(new YComboBoxModel(columnDefinition
							.getLookUpDomain(), false));
				else
					comboBox.setModel(new YComboBoxModel(columnDefinition
							.getLookUpList(), false));
			}
		}
		else if (comp instanceof JCheckBox)
		{
			JCheckBox checkBox = (JCheckBox) comp;
			// A disabled check box stands for a null field (see rowValuesChangedComp). Clicking it
			// on an editable column enables and selects it, so the field goes from null to true.
			// Errors are shown in a dialog, since the listener method cannot throw YException.
			checkBox.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseClicked(MouseEvent evt)
				{
					JCheckBox checkBox = (JCheckBox) evt.getComponent();
					if (!checkBox.isEnabled() && rowValues != null)
					{
						try
						{
							boolean isEditable = rowValues.getFieldValue(
									checkBox.getName()).getColumnDefinition()
									.isEditable();
							if (isEditable)
							{
								checkBox.setEnabled(true);
								checkBox.setSelected(true);
							}
						}
						catch (YException e)
						{
							JOptionPane.showMessageDialog(panel,
									e.toString(), "Fehler", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			});
		}
		else if (comp instanceof JLabel)
		{
			JLabel label = (JLabel) comp;
		}
		columnDefinition.setVisible();
	}

	/**
	 * Initialisiert Swing-Komponenten einer Container-Komponente.
	 * 
	 * Klasse, Name, Feldnamen und andere Eigenschaften der Datenmodellobjekte
	 * werden in Komponenten eingetragen.
	 * 
	 * @param container
	 *            Swing-Containerkomponente
	 * @param databaseObject
	 *            Datenmodellobjekt (Liste oder Satz)
	 * @return true: Komponente wurde akzeptiert, false: Komponente muss
	 *         komponentenweise behandelt werden.
	 * @throws YProgramException
	 */
	private boolean initContainer(Component container,
			YDatabaseData databaseObject) throws YProgramException
	{
		int nComps, iComp;
		Component comp;
		// Only panels, split panes, tabbed panes and scroll panes count as containers. Each child
		// is first tried as a container and, if refused, set up as a single component, so nesting
		// of any depth is walked. A scroll pane contributes only its viewport view, such as a
		// table inside it.
		if (container instanceof JPanel)
		{
			JPanel panel = (JPanel) container;
			nComps = panel.getComponentCount();
			for (iComp = 0; iComp < nComps; iComp++)
			{
				comp = panel.getComponent(iComp);
				if (!initContainer(comp, databaseObject))
					initComp(comp, databaseObject);
			}
		}
		else if (container instanceof JSplitPane)
		{
			JSplitPane splitPane = (JSplitPane) container;
			comp = splitPane.getTopComponent();
			if (!initContainer(comp, databaseObject))
				initComp(comp, databaseObject);
			comp = splitPane.getBottomComponent();
			if (!initContainer(comp, databaseObject))
				initComp(comp, databaseObject);
		}
		else if (container instanceof JTabbedPane)
		{
			JTabbedPane tabbedPane = (JTabbedPane) container;
			nComps = tabbedPane.getTabCount();
			for (iComp = 0; iComp < nComps; iComp++)
			{
				comp = tabbedPane.getComponentAt(iComp);
				if (!initContainer(comp, databaseObject))
					initComp(comp, databaseObject);
			}
		}
		else if (container instanceof JScrollPane)
		{
			JScrollPane scrollPane = (JScrollPane) container;
			comp = scrollPane.getViewport().getView();
			if (null != comp)
				if (!initContainer(comp, databaseObject))
					initComp(comp, databaseObject);
		}
		else
			return false;
		return true;
	}

	/**
	 * Erzeugt einen Panel-Manager fuer gegebene Komponente und gegebenes
	 * Datenbankobjekt.
	 * 
	 * @param panel
	 *            Swing-Containerkomponente
	 * @param databaseData
	 *            Datenmodellobjekt (Liste oder Satz)
	 */
	protected YJPanelManager(JPanel panel, YDatabaseData databaseData)
			throws YProgramException
	{
		this.panel = panel;
		this.databaseData = databaseData;
		this.rowDefinition = databaseData.getRowDefinition();

		tableManagers = new HashMap(10);

		// Components are set up before the listeners are registered, so table managers exist by
		// the time the first event arrives.
		initContainer(panel, databaseData);

		if (databaseData instanceof YRowObject)
			this.rowValues = ((YRowObject) databaseData).getRowValues();
		else
			this.rowValues = null;

		databaseData.addChangeEventListener(this);
		databaseData.addRowRequestListener(this);
	}

	/**
	 * Erzeugt einen Panel-Manager fuer gegebene Komponente und gegebenes
	 * Datenbankobjekt.
	 * 
	 * @param panel
	 *            Swing-Containerkomponente
	 * @param databaseObject
	 *            Datenmodellobjekt (Liste oder Satz)
	 */
	public static YJPanelManager createPanelManager(JPanel panel,
			YDatabaseData databaseObject) throws YProgramException
	{
		return new YJPanelManager(panel, databaseObject);
	}

	/**
	 * Überträgt Werte einer Datenmodell-Zeile in eine Swing-Komponente
	 * 
	 * @param comp
	 *            Swing-Komponente
	 * @param rowValues
	 *            Datenmodell-Zeile
	 * @throws YException
	 */
	private void rowValuesChangedComp(Component comp, YRowValues rowValues)
			throws YException
	{
		// isCheckBox marks the one component type whose enabled state is set in its own branch.
		// fldName differs from compName only for radio buttons, where it is the part before the
		// colon.
		boolean isCheckBox = false;
		String compName = comp.getName();
		String fldName = compName;
		if (compName == null)
			return;
		// Tables are filled through their own manager, not here.
		if (comp instanceof JTable)
			return;
		else if (comp instanceof JTextComponent)
		{
			JTextComponent textComp = (JTextComponent) comp;
			if (rowValues == null)
				textComp.setText("");
			else
				textComp.setText(rowValues.getAsString(compName));
		}
		else if (comp instanceof JLabel)
		{
			JLabel label = (JLabel) comp;
			if (rowValues == null)
				label.setText("");
			else
			{
				YFieldValue fieldValue = rowValues.getFieldValue(compName);
				YColumnDefinition columnDefinition = fieldValue
						.getColumnDefinition();
				// Look-up fields show the field value's own toString, for domain and list look-ups
				// alike.
				if (columnDefinition.isLookUp())
				{
					if (columnDefinition.isDomain())
					{
						YLookUpDomainFieldValue domainFieldValue = (YLookUpDomainFieldValue) fieldValue;
						label.setText(domainFieldValue.toString());
					}
					else
					{
						YLookUpDBFieldValue dBFieldValue = (YLookUpDBFieldValue) fieldValue;
						label.setText(dBFieldValue.toString());
					}
				}
				else
					label.setText(rowValues.getAsString(compName));
			}
		}
		else if (comp instanceof JComboBox)
		{
			JComboBox comboBox = (JComboBox) comp;
			// The selection becomes the look-up entry matching the field's string.
			// YComboBoxModel.setSelectedItem takes that object directly, and a null row clears the
			// selection.
			YColumnDefinition columnDefinition = rowDefinition
					.getColumnDefinition(compName);
			if (columnDefinition.isLookUp())
			{
				if (rowValues == null)
					comboBox.setSelectedItem(null);
				else if (columnDefinition.isDomain())
					comboBox.setSelectedItem(columnDefinition.getLookUpDomain()
							.lookUpObject(rowValues.getAsString(compName)));
				else
					comboBox.setSelectedItem(columnDefinition.getLookUpList()
							.findRow(rowValues.getAsString(compName),
									columnDefinition.getLookUpValueFieldName()));
			}
		}
		else if (comp instanceof JCheckBox)
		{
			JCheckBox checkBox = (JCheckBox) comp;
			isCheckBox = true;
			// A null field shows as an unselected, disabled box. The mouse listener added in
			// initComp relies on that disabled state to let the user set the field.
			if (rowValues == null)
			{
				checkBox.setSelected(false);
				checkBox.setEnabled(false);
			}
			else
			{
				YFieldValue fieldValue = rowValues.getFieldValue(compName);
				checkBox.setSelected(fieldValue.getValueAsBool(false));
				checkBox.setEnabled(!fieldValue.isNull()
						&& fieldValue.getColumnDefinition().isEditable());
			}
		}
		else if (comp instanceof JRadioButton)
		{
			JRadioButton radioButton = (JRadioButton) comp;
			// Name der Komponente: "Feldname:Wert"
			int iSep = compName.indexOf(':');
			// A name without a colon, or one starting with a colon, is ignored. "status:" yields
			// the value "". A selected button that does not match is switched off, in a
			// ButtonGroup through the group, so that no button shows selected.
			if (iSep <= 0)
				return;
			fldName = compName.substring(0, iSep);
			iSep++;
			if (rowValues == null)
				radioButton.setSelected(false);
			else
			{
				String wert;
				if (compName.length() <= iSep)
					wert = "";
				else
					wert = compName.substring(iSep);
				if (wert.equals(rowValues.getAsString(fldName)))
					radioButton.setSelected(true);
				else if (radioButton.isSelected())
				{
					ButtonGroup group = ((DefaultButtonModel) radioButton.getModel()).getGroup();
					if (group != null)
						group.clearSelection();
					else
						radioButton.setSelected(false);
				}
			}
		}
		// Every remaining component follows the editability of the column named by fldName. Text
		// components stay enabled and only toggle setEditable, while other components are enabled
		// or disabled. With no row, all of them are disabled. Labels and check boxes are left out
		// because their state was set above.
		if (!isCheckBox && !(comp instanceof JLabel))
		{
			if (rowValues != null)
			{
				boolean isEditable = rowValues.getFieldValue(fldName)
						.getColumnDefinition().isEditable();
				if (comp instanceof JTextComponent)
				{
					JTextComponent textComp = (JTextComponent) comp;
					textComp.setEditable(isEditable);
					textComp.setEnabled(true);
				}
				else
					comp.setEnabled(isEditable);
			}
			else
				comp.setEnabled(false);
		}
	}

	/**
	 * Überträgt Werte einer Datenmodell-Zeile in die Swing-Komponenten eines
	 * Containers
	 * 
	 * @param container
	 *            Swing-Container-Komponente
	 * @param rowValues
	 *            Datenmodell-Zeile
	 * @return true: Komponente wurde akzeptiert, false: Komponente muss
	 *         komponentenweise behandelt werden.
	 * @throws YException
	 */
	private boolean rowValuesChangedContainer(Component container,
			YRowValues rowValues) throws YException
	{
		Component comp;
		int nComps, iComp;

		// The same walk as initContainer, applying the row to each leaf component.
		if (container instanceof JPanel)
		{
			JPanel panel = (JPanel) container;
			nComps = panel.getComponentCount();
			for (iComp = 0; iComp < nComps; iComp++)
			{
				comp = panel.getComponent(iComp);
				if (!rowValuesChangedContainer(comp, rowValues))
					rowValuesChangedComp(comp, rowValues);
			}
		}
		else if (container instanceof JSplitPane)
		{
			JSplitPane splitPane = (JSplitPane) container;
			comp = splitPane.getTopComponent();
			if (!rowValuesChangedContainer(comp, rowValues))
				rowValuesChangedComp(comp, rowValues);
			comp = splitPane.getBottomComponent();
			if (!rowValuesChangedContainer(comp, rowValues))
				rowValuesChangedComp(comp, rowValues);
		}
		else if (container instanceof JTabbedPane)
		{
			JTabbedPane tabbedPane = (JTabbedPane) container;
			nComps = tabbedPane.getTabCount();
			for (iComp = 0; iComp < nComps; iComp++)
			{
				comp = tabbedPane.getComponentAt(iComp);
				if (!rowValuesChangedContainer(comp, rowValues))
					rowValuesChangedComp(comp, rowValues);
			}
		}
		else if (container instanceof JScrollPane)
		{
			JScrollPane scrollPane = (JScrollPane) container;
			comp = scrollPane.getViewport().getView();
			if (null != comp)
			{
				if (!rowValuesChangedContainer(comp, rowValues))
					rowValuesChangedComp(comp, rowValues);
			}
		}
		else
			return false;
		return true;
	}

	/**
	 * Handler fuer rowValuesChanged-Ereignis
	 * 
	 * @param iRow
	 * @param rowValues
	 * @throws YException
	 */
	private void rowValuesChanged(int iRow, YRowValues rowValues)
			throws YException
	{
		// Components are updated before the fields change, so a YException from a component leaves
		// rowValues and iLastRow at the previous row. A null row sets the index to -1.
		rowValuesChangedContainer(panel, rowValues);
		this.rowValues = rowValues;
		iLastRow = rowValues == null ? -1 : iRow;
	}

	/**
	 * Reicht die Werte einer Swing-Komponente in die Datenmodell-Zeile weiter
	 * 
	 * @param comp
	 *            Swing-Komponente
	 * @param rowValues
	 *            Datenmodell-Zeile
	 * @throws YException
	 */
	private void requestRowValuesComp(Component comp, YRowValues rowValues)
			throws YException
	{
		String compName = comp.getName();
		if (compName == null)
			return;

		// Must be tested before JTextComponent, because a password field is also a text component.
		// Its characters go through the session instead of modifyValue. The field shows the stored
		// hash, so only a text that differs from it was typed by the user.
		if (comp instanceof JPasswordField)
		{
			JPasswordField passwordField = (JPasswordField) comp;
			YFieldValue fieldValue = rowValues.getFieldValue(compName);
			if (fieldValue.getColumnDefinition().isEditable()
					&& !new String(passwordField.getPassword()).equals(fieldValue.getValue()))
				databaseData.getSession().modifyPasswdField(fieldValue,
						passwordField.getPassword());
		}
		else if (comp instanceof JTextComponent)
		{
			// Only editable columns are written, and the text is handed to modifyValue.
			JTextComponent textComp = (JTextComponent) comp;
			YFieldValue fieldValue = rowValues.getFieldValue(compName);
			if (fieldValue.getColumnDefinition().isEditable())
				fieldValue.modifyValue(textComp.getText());
		}
		else if (comp instanceof JComboBox)
		{
			// The selected item is the object held by YComboBoxModel. Domain look-ups store it
			// through setFromLookUpValue. List look-ups hand the row and the look-up value field
			// name to setFromRow.
			JComboBox comboBox = (JComboBox) comp;
			YColumnDefinition columnDefinition = rowDefinition
					.getColumnDefinition(compName);
			if (columnDefinition.isLookUp())
			{
				Object selectedItem = comboBox.getSelectedItem();
				if (columnDefinition.isDomain())
					rowValues.setFromLookUpValue(compName, selectedItem);
				else
					rowValues.setFromRow(compName, selectedItem, columnDefinition
							.getLookUpValueFieldName());
			}
		}
		else if (comp instanceof JCheckBox)
		{
			JCheckBox checkBox = (JCheckBox) comp;
			// On an editable column, an enabled box writes its selected state and a disabled box
			// clears the field to null. This mirrors how rowValuesChangedComp shows null.
			if (rowValues.getFieldValue(compName).getColumnDefinition()
					.isEditable())
				if (checkBox.isEnabled())
					rowValues.setAsBool(compName, checkBox.isSelected());
				else
					rowValues.getFieldValue(compName).clear();
		}
		else if (comp instanceof JTable)
		{
			// The manager was registered under this same name in initComp.
			YJTableManager tableManager = (YJTableManager) tableManagers
					.get(compName);
			tableManager.requestValues();
		}
		else if (comp instanceof JRadioButton)
		{
			JRadioButton radioButton = (JRadioButton) comp;
			// Only a selected button writes. Splitting with limit 2 turns "status:open" into field
			// status with value "open", and "status:" into value "". A name without a colon clears
			// the field named by the whole name.
			if (radioButton.isSelected())
			{
				String[] nameWert = compName.split(":", 2);
				if (nameWert.length == 2)
					rowValues.setAsString(nameWert[0], nameWert[1]);
				else
					rowValues.getFieldValue(nameWert[0]).clear();
			}
		}
	}

	/**
	 * Reicht die Werte von Swing-Komponenten in einem Container in die
	 * Datenmodell-Zeile weiter
	 * 
	 * @param container
	 *            Swing-Container-Komponente
	 * @param rowValues
	 *            Datenmodell-Zeile
	 * @return true: Komponente wurde akzeptiert, false: Komponente muss
	 *         komponentenweise behandelt werden.
	 * @throws YException
	 */
	private boolean requestRowValuesContainer(Component container,
			YRowValues rowValues) throws YException
	{
		Component comp;
		int nComps, iComp;

		// The same container walk as initContainer, collecting values from each leaf component.
		if (container instanceof JPanel)
		{
			JPanel panel = (JPanel) container;
			nComps = panel.getComponentCount();
			for (iComp = 0; iComp < nComps; iComp++)
			{
				comp = panel.getComponent(iComp);
				if (!requestRowValuesContainer(comp, rowValues))
					requestRowValuesComp(comp, rowValues);
			}
		}
		else if (container instanceof JSplitPane)
		{
			JSplitPane splitPane = (JSplitPane) container;
			comp = splitPane.getTopComponent();
			if (!requestRowValuesContainer(comp, rowValues))
				requestRowValuesComp(comp, rowValues);
			comp = splitPane.getBottomComponent();
			if (!requestRowValuesContainer(comp, rowValues))
				requestRowValuesComp(comp, rowValues);
		}
		else if (container instanceof JTabbedPane)
		{
			JTabbedPane tabbedPane = (JTabbedPane) container;
			nComps = tabbedPane.getTabCount();
			for (iComp = 0; iComp < nComps; iComp++)
			{
				comp = tabbedPane.getComponentAt(iComp);
				if (!requestRowValuesContainer(comp, rowValues))
					requestRowValuesComp(comp, rowValues);
			}
		}
		else if (container instanceof JScrollPane)
		{
			JScrollPane scrollPane = (JScrollPane) container;
			comp = scrollPane.getViewport().getView();
			if (null != comp)
			{
				if (!requestRowValuesContainer(comp, rowValues))
					requestRowValuesComp(comp, rowValues);
			}
		}
		else
			return false;
		return true;
	}

	/**
	 * Handler fuer das requestRowValues-Ereignis
	 * 
	 * @param rowValues
	 *            Datenmodell-Satz
	 */
	@Override
	public void requestRowValues(YRowValues rowValues) throws YException
	{
		// Writes into the row given by the caller, which need not be the row currently shown.
		requestRowValuesContainer(panel, rowValues);
	}

	/**
	 * Entnimmt Komponenten-Werte in die aktuelle Datenmodell-Zeile.
	 * 
	 * @throws YException
	 */
	public void storeFields() throws YException
	{
		// Writes into the row currently shown, and throws while no row has been shown.
		if (rowValues == null)
			throw new YProgramException(this,
					"storeFields() vor erstem rowValuesChanged() aufgerufen");
		requestRowValues(rowValues);
	}

	/**
	 * Uebernimmt Listenwerte in Komponenten.
	 * 
	 * @throws YException
	 */
	public void loadFields() throws YException
	{
		// For a list with no current row, only an empty list is allowed: its components are
		// cleared with a null row. A non-empty list without a row means the call came too early.
		// The remembered row and index are then shown again. For the empty list, this repeats the
		// null display.
		if (rowValues == null && databaseData instanceof YDatabaseList)
		{
			YDatabaseList databaseList = (YDatabaseList) databaseData;
			if (databaseList.getRowCount() > 0)
				throw new YProgramException(this,
						"loadFields() vor erstem rowValuesChanged() aufgerufen");
			rowValuesChanged(-1, null);
		}
		rowValuesChanged(iLastRow, rowValues);
	}

	/**
	 * Uebernimmt Listenwerte in einzelne Komponenten.
	 * 
	 * @param comp
	 *            Swing-Komponente
	 * @throws YException
	 */
	public void loadFields(Component comp) throws YException
	{
		// Refreshes one component or subtree from the current row without touching the rest. The
		// container types match those walked by rowValuesChangedContainer.
		if (rowValues == null)
			throw new YProgramException(this,
					"loadFields() vor erstem rowValuesChanged() aufgerufen");
		if (comp instanceof JPanel || comp instanceof JSplitPane
				|| comp instanceof JTabbedPane || comp instanceof JScrollPane)
			rowValuesChangedContainer(comp, rowValues);
		else
			rowValuesChangedComp(comp, rowValues);
	}

	/**
	 * @return Datenmodell-Zeile, mit der gearbeitet wird
	 */
	public YRowValues getRowValues()
	{
		return rowValues;
	}

	/**
	 * Setzt alle Komponenten auf ihre Originalwerte zurück.
	 * 
	 * @throws YException
	 */
	public void revert() throws YException
	{
		// The row is reverted first, then loadFields shows the restored values. Nothing happens
		// while no row is shown.
		if (rowValues != null)
		{
			rowValues.revert();
			loadFields();
		}
	}

	/**
	 * Loescht eingegebene Werte durch "null".
	 * 
	 * @throws YException
	 */
	public void clear() throws YException
	{
		// The row's fields are cleared first, then loadFields shows the now empty values.
		if (rowValues != null)
		{
			rowValues.clear();
			loadFields();
		}
	}

	/**
	 * Handler für dbObjectChanged-Ereignis
	 * 
	 * @param evt
	 *            DBObjectChanged-Ereignis
	 */
	@Override
	public void dbObjectChanged(YDBOChangeEvent evt) throws YException
	{
		// The event's active row index and row become the shown row. A null row empties and
		// disables the components.
		rowValuesChanged(evt.getActivRowIndex(), evt.getRowValues());
	}
}
