/*
 * Exception type for foreign-key errors, carrying only a message.
 */
package norveBex.database;

import norveBex.base.YException;

public class YFKException extends YException {

    public YFKException(String msg) {
        super(msg);
    }

}
