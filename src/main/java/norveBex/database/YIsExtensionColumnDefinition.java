/*
 * Boolean column named "is_" plus an extension name, whose value tells whether a row of the given
 * definition carries that extension. On a change it collects the columns of the row definition
 * used by the extension's row definition. It then makes them editable or locks them, clearing
 * their current values on false and restoring their original values on true.
 */
package norveBex.database;

import norveBex.base.YException;
import norveBex.base.YProgramException;

import java.util.Vector;

public class YIsExtensionColumnDefinition extends YAsColumnDefinition {

    // Abschnitt mit Instanzvariablen
    private YStandardRowDefinition rowDefinition;
    private YExtensionRowDefinition extensionRowDefinition;

    public YIsExtensionColumnDefinition(int fieldValueIndex,  
            YStandardRowDefinition rowDefinition, String extensionName) throws YProgramException {
        super(fieldValueIndex, "is_" + extensionName, FieldType.BOOLEAN, false);
        this.rowDefinition = rowDefinition;
        // The named extension must already be known to the row definition when this column is
        // built, because it is resolved only here.
        this.extensionRowDefinition = rowDefinition.
                getExtension(extensionName).getRowDefinition();
    }
    
    void usedChanged(boolean isExtension, YRowValues rowValues) throws YException {
        Vector<YColumnDefinition> usedColumnDefinitions = new Vector<>(20, 20);
        extensionRowDefinition.findUsedBy(usedColumnDefinitions, rowDefinition);
        int nCols = usedColumnDefinitions.size();
        // Values are cleared before the columns are locked and reverted after they are unlocked;
        // revert copies the original value back, so switching to true undoes an earlier clear.
        if (!isExtension) {
            for (int iCol = 0; iCol < nCols; iCol++) {
                YColumnDefinition columnDefinition = usedColumnDefinitions.get(iCol);
                rowValues.getFieldValue(columnDefinition.getName()).clear();
            }
        }
        for (int iCol = 0; iCol < nCols; iCol++) {
            YColumnDefinition columnDefinition = usedColumnDefinitions.get(iCol);
            columnDefinition.setEditable(isExtension);
        }
        if (isExtension) {
            for (int iCol = 0; iCol < nCols; iCol++) {
                YColumnDefinition columnDefinition = usedColumnDefinitions.get(iCol);
                rowValues.getFieldValue(columnDefinition.getName()).revert();
            }
        }
    }       

}
