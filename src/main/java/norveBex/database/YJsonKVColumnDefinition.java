/*
 * Column definition of type JSONKV that forwards its index, name and read-only flag, passing false
 * for the two other superclass flags.
 */
package norveBex.database;

import norveBex.base.YProgramException;

public class YJsonKVColumnDefinition extends YColumnDefinition {
    
    // Abschnitt mit Konstruktoren

    YJsonKVColumnDefinition(int fieldValueIndex, String name, boolean readOnly) 
            throws YProgramException {
        super(fieldValueIndex, name, FieldType.JSONKV, false, false, readOnly);
    }    
}
