package norveBex.base;

/**
 * All exceptions caused by user faults (as opposed to program bugs) should be
 * created from this class.
 */
public class YUserException extends YException {
	/**
	 * Only passes the message on; adds no state of its own.
	 */
	public YUserException(String msg) {
		super(msg);
	}
}
