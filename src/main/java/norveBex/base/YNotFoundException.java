/*
 * A plain YException subclass that only passes its message on.
 */
package norveBex.base;

public class YNotFoundException extends YException {



   public YNotFoundException(String message) {
		super(message);
	}
}
