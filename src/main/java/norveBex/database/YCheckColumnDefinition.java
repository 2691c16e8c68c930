package norveBex.database;

import norveBex.base.YProgramException;

/**
 * YCheckColumnDefinition (shortly: Check Column Definition) is a pure client-side field.
 * <p>
 * It is used by YCheckList for saving the information if a foreign key is to be
 * added to the R-FK.
 */

public class YCheckColumnDefinition extends YAsColumnDefinition {
	private YCheckRowDefinition checkRowDefinition;

	public YCheckColumnDefinition(int fieldValueIndex, String name,
			YCheckRowDefinition checkRowDefinition) throws YProgramException {
		// BOOLEAN and the non-array setting are fixed for every check column.
		super(fieldValueIndex, name, FieldType.BOOLEAN, false);
		this.checkRowDefinition = checkRowDefinition;
	}

	public YCheckColumnDefinition(int fieldValueIndex,
			YCheckRowDefinition checkRowDefinition) throws YProgramException {
		// The name doubles as the SQL alias of the computed check expression in the SELECT, so the
		// two must agree.
		this(fieldValueIndex, "is_checked", checkRowDefinition);
	}

	public YCheckRowDefinition getCheckRowDefinition() {
		return checkRowDefinition;
	}
}
