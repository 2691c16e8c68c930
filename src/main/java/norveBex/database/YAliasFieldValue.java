package norveBex.database;

import norveBex.base.YException;

/**
 * YAliasFieldValue keeps the last committed value besides the current one, so
 * that it can revert to it.
 */
public class YAliasFieldValue extends YFieldValue {
	/**
	 * The revert point: the value last set from outside or committed.
	 */
	private String valueX;

	public YAliasFieldValue(YAliasColumnDefinition columnDefinition) {
		super(columnDefinition);
		valueX = "";
	}

	/**
	 * Values set from outside also become the revert point.
	 */
	public void gotValue(String value) throws YException {
		super.gotValue(value);
		valueX = value;
	}

	/**
	 * Sets the value without moving the revert point.
	 */
	void localGotValue(String value) throws YException {
		super.gotValue(value);
	}

	public void revert() throws YException {
		// Note that localRevert() isn't appropriate here!
		gotValue(valueX);
	}

	/**
	 * Delegates to the base revert and leaves valueX untouched.
	 */
	public void localRevert() throws YException {
		super.revert();
	}
	
	/**
	 * After a commit the committed value becomes the new revert point.
	 */
	boolean localCommit() throws YException  {
		boolean defaultSet = super.localCommit();
		valueX = getValue();
		return defaultSet;
	}
	
	
}
