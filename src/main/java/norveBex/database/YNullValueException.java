/*
 * Exception for missing required values; it carries an object label, a column label and an
 * optional line number, which toString appends to the fixed message.
 */
package norveBex.database;

import norveBex.base.YException;

/**
 * Diese Exception wird bei unzulässigen NULL-Werten geworfen.
 *
 **/
@SuppressWarnings("serial")
public class YNullValueException extends YException {
    private String objectLabel;
    private String columnLabel;
    private int lineNumber;

    public YNullValueException (String objectLabel, String columnLabel, int lineNumber) {
        super("Erforderliche Werte fehlen:\n");
        this.objectLabel=objectLabel;
        this.columnLabel=columnLabel;
        this.lineNumber=lineNumber;
    }

    public YNullValueException (String objectLabel, String columnLabel) {
        this(objectLabel,columnLabel,0);
    }

    public String toString() {
        if (lineNumber<=0) {
            return getMessage()+objectLabel+": "+columnLabel;
        }
        else {
            return getMessage()+objectLabel+" Zeile "+lineNumber+": "+columnLabel;
        }
    }
}
