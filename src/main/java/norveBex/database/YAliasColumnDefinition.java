package norveBex.database;

import norveBex.base.YProgramException;

/**
 * Aliases are needed whenever the same table is joined twice.
 * <p>
 * An alias is a shorthand for a column of a row definition; it shares its
 * field with the column it is an alias for.
 */
public class YAliasColumnDefinition extends YColumnDefinition {
	private YColumnDefinition aliasFor;
	private YPostableRowDefinition rootRowDefinition;

	public YAliasColumnDefinition(int fieldValueIndex, String name,
			YPostableRowDefinition rowDefinition, String rootName)
			throws YProgramException {
		// The root column is looked up by name in rowDefinition, and the same definition is kept
		// as aliasFor.
		super(fieldValueIndex, name, rowDefinition.getColumnDefinition(rootName));
		// Aliases can be aliases by themselves.
		aliasFor = rowDefinition.getColumnDefinition(rootName);
		rootRowDefinition = rowDefinition;
		label = name; // Konnte ja nicht via Konstruktor übergeben werden
	}

	/**
	 * @return The "parent", which may, itself, be an alias.
	 */
	public YColumnDefinition getAliasFor() {
		return aliasFor;
	}

	/**
	 * @return The definition it shares a field with, which is _never_ an alias
	 *         itself.
	 */
	public YColumnDefinition getRootDefinition() {
		// Recurses through the chain and stops at the first definition that is not an alias.
		if (aliasFor instanceof YAliasColumnDefinition)
			return ((YAliasColumnDefinition) aliasFor).getRootDefinition();
		else
			return aliasFor;
	}

	/**
	 * @return The row definition of the last alias in the chain of aliases.
	 */
	public YPostableRowDefinition getRootRowDefinition() {
		// Walks to the last alias in the chain and returns the row definition that alias was
		// created with.
		YAliasColumnDefinition aliasColumnDefinition = this;
		while (aliasColumnDefinition.aliasFor instanceof YAliasColumnDefinition)
			aliasColumnDefinition = (YAliasColumnDefinition) aliasColumnDefinition.aliasFor;
		return aliasColumnDefinition.rootRowDefinition;
	}
	
	public int getRootRowAliasId() {
		return getRootRowDefinition().getAliasId();
	}

	/**
	 * Applied both here and to the root column, so the change reaches every alias sharing that
	 * root.
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		getRootDefinition().setVisible(visible);
	}

	public YColumnDefinition setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		getRootDefinition().setReadOnly(readOnly);
		return this;
	}

	/**
	 * Foreign-key status always comes from the root column, never from the alias itself.
	 */
	public boolean isForeignKey() {
		return getRootDefinition().isForeignKey();
	}
}
