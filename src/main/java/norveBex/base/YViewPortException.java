/*
 * A user error saying that no record is selected, prefixed with the label of the given master
 * list.
 */
package norveBex.base;

import norveBex.database.YDatabaseList;

public class YViewPortException extends YUserException {
    public YViewPortException(YDatabaseList masterList) {
        super(masterList.getLabel()+": Es ist kein Datensatz ausgewählt.");
    }
   
}
