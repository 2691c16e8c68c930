/*
 * Adapts either a database list or a look-up domain to a Swing combo box model. The constructor
 * picks the source, and every method checks whether databaseList is set to decide which source to
 * read. With notNull false, a leading null entry is shown ahead of the source entries, so every
 * list index is shifted by one. The selection is kept in a separate field for each source, and
 * setSelectedItem is the only method that changes it, notifying listeners with the index pair -1,
 * -1.
 */
package norveBex.swing;

import norveBex.base.YException;
import norveBex.base.YLookUpDomain;
import norveBex.base.YLookUpValue;
import norveBex.database.YDatabaseList;
import norveBex.database.YRowValues;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class YComboBoxModel extends AbstractListModel implements ComboBoxModel
{
	/**
	 * 0 when the empty choice is not offered, 1 when index 0 is reserved for the empty entry.
	 */
	private int notNullOffset;
	private YDatabaseList databaseList;
	private YRowValues selectedRowValues;
	private YLookUpDomain lookUpDomain;
	private YLookUpValue selectedLookUpObject;

	public YComboBoxModel(YDatabaseList databaseList, boolean notNull)
	{
		super();
		this.databaseList = databaseList;
		notNullOffset = notNull ? 0 : 1;
	}

	public YComboBoxModel(YDatabaseList databaseList)
	{
		this(databaseList, true);
	}

	public YComboBoxModel(YLookUpDomain lookUpDomain, boolean notNull)
	{
		super();
		this.lookUpDomain = lookUpDomain;
		notNullOffset = notNull ? 0 : 1;
	}

	public YComboBoxModel(YLookUpDomain lookUpDomain)
	{
		this(lookUpDomain, true);
	}

	@Override
	public int getSize()
	{
		// Reports an empty list when the source count throws. For example, 3 rows with notNull
		// false give a size of 4.
		try
		{
			if (databaseList != null)
				return databaseList.getRowCount() + notNullOffset;
			else
				return lookUpDomain.getValueCount() + notNullOffset;
		}
		catch (YException e)
		{
			return 0;
		}
	}

	@Override
	public Object getElementAt(int index)
	{
		try
		{
			// With offset 1 and 3 rows, index 0 is the empty entry, index 3 maps to row 2, and
			// index 4 lies past the end and yields null.
			if (index < notNullOffset)
				return null;
			index -= notNullOffset;
			if (databaseList != null)
			{
				if (index >= databaseList.getRowCount())
					return null;
				return databaseList.getRowValues(index);
			}
			else
			{
				if (index >= lookUpDomain.getValueCount())
					return null;
				return lookUpDomain.getLookUpObject(index);
			}
		}
		catch (YException e)
		{
			return null;
		}
	}

	@Override
	public void setSelectedItem(Object anItem)
	{
		// A row or look-up object is taken as it is. Any other object is compared by its toString
		// with each entry in order, and the first match wins. Text equal to the current selection,
		// or text matching no entry, returns without an event. A null item fires only if something
		// was selected before.
		if (databaseList != null)
		{
			if (anItem == null)
			{
				if (selectedRowValues != null)
				{
					selectedRowValues = null;
					fireContentsChanged(this, -1, -1);
				}
			}
			else
			{
				if (!(anItem instanceof YRowValues))
				{
					String strItem = anItem.toString();
					try
					{
						if (selectedRowValues != null && selectedRowValues.toString().equals(strItem))
							return;
						int iRow;
						for (iRow = 0; iRow < databaseList.getRowCount(); iRow++)
						{
							YRowValues rowValues = databaseList.getRowValues(iRow);
							if (rowValues.toString().equals(strItem))
							{
								selectedRowValues = rowValues;
								break;
							}
						}
						// The loop ran to its end without a break, so no row matched and the old
						// selection stays.
						if (iRow >= databaseList.getRowCount())
							return;
					}
					catch (YException e)
					{
					}
				}
				else
				{
					selectedRowValues = (YRowValues) anItem;
				}
				fireContentsChanged(this, -1, -1);
			}
		}
		else
		{
			if (anItem == null)
			{
				if (selectedLookUpObject != null)
				{
					selectedLookUpObject = null;
					fireContentsChanged(this, -1, -1);
				}
			}
			else
			{
				if (!(anItem instanceof YLookUpValue))
				{
					String strItem = anItem.toString();
					try
					{
						if (selectedLookUpObject != null && selectedLookUpObject.toString().equals(strItem))
							return;
						int iRow;
						for (iRow = 0; iRow < lookUpDomain.getValueCount(); iRow++)
						{
							YLookUpValue lookUpValue = lookUpDomain.getLookUpObject(iRow);
							if (lookUpValue.toString().equals(strItem))
							{
								selectedLookUpObject = lookUpValue;
								break;
							}
						}
						if (iRow >= lookUpDomain.getValueCount())
							return;
					}
					catch (YException e)
					{
					}
				}
				else
				{
					selectedLookUpObject = (YLookUpValue) anItem;
				}
				fireContentsChanged(this, -1, -1);
			}
		}
	}

	@Override
	public Object getSelectedItem()
	{
		if (databaseList != null)
		{
			if (selectedRowValues == null)
				return null;
			return selectedRowValues;
		}
		else
		{
			if (selectedLookUpObject == null)
				return null;
			return selectedLookUpObject;
		}
	}

	public YRowValues getSelectedRowValues()
	{
		if (selectedRowValues == null)
			return null;
		return selectedRowValues;
	}

	public YLookUpValue getSelectedLookUpValue()
	{
		if (selectedLookUpObject == null)
			return null;
		return selectedLookUpObject;
	}
}
