/*
 * Field value for such a boolean column that, each time a value is delivered, passes the parsed
 * flag to its column definition so the dependent columns of the same row are cleared or restored.
 */
package norveBex.database;

import norveBex.base.YException;
import norveBex.base.YProgramException;

public class YIsExtensionFieldValue extends YFieldValue {

    // Abschnitt mit Instanzvariablen
    private YIsExtensionColumnDefinition isExtensionColumnDefinition;
    private YRowValues rowValues;

    public YIsExtensionFieldValue(YIsExtensionColumnDefinition isExtensionColumnDefinition,
            YRowValues rowValues) {
        super(isExtensionColumnDefinition);
        this.isExtensionColumnDefinition = isExtensionColumnDefinition;
        this.rowValues = rowValues;
    }

    @Override
    public void gotValue(String value) throws YException {
        // The value is stored and the commit flags are reset before parsing, so an invalid string
        // is already stored when the exception is thrown.
        super.gotValue(value);
        boolean isExtension;
        if (value == null) {
            isExtension = false;
        } else if (value.equals("true")) {
            isExtension = true;
        } else if (value.equals("false")) {
            isExtension = false;
        } else if (value.length() == 0) {
            isExtension = false;
        } else {
            throw new YProgramException(this, value + " ist kein gültiger boolscher String.");
        }
        isExtensionColumnDefinition.usedChanged(isExtension, rowValues);
    }

}
