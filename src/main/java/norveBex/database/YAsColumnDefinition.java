package norveBex.database;

import norveBex.base.YProgramException;

/**
 * YAsColumnDefinition defines a column whose name and content is NOT from the
 * database table itself but is an expression of the SQL SELECT query.
 */
public class YAsColumnDefinition extends YColumnDefinition {
	public YAsColumnDefinition(int fieldValueIndex, String name, int dataType,
			boolean array) throws YProgramException {
		// Both trailing flags are fixed here, so every As column gets the same ones whatever the
		// caller.
		super(fieldValueIndex, name, dataType, array, false, true);
	}
}
