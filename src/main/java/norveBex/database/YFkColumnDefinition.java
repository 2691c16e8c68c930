package norveBex.database;

import norveBex.base.YProgramException;

/**
 *Basisklasse für den Fremschlüssel, der in einer anderen Tabelle
 *ein Datum identifiziert.
 */
public class YFkColumnDefinition extends YColumnDefinition {
    
    /**
     * NO marks a key without explicit dependency; any other value makes the key immutable.
     */
    private YExplicitDependency explicitDependency;

    /**
     * Basiskonstruktor.
     * @param name
     * @param explicitDependency Wenn eine explizite Abhängigkeit definiert wird, wird deren
     * Art übergeben.
     * @param isPrimaryKey
     * @throws norveBex.base.YProgramException
     */
    YFkColumnDefinition(String name, YExplicitDependency explicitDependency, boolean isPrimaryKey)
            throws YProgramException {
        super(name, FieldType.INT, false, isPrimaryKey, false);
        this.explicitDependency = explicitDependency;
    }

    /**
     * Ein Fremdschlüssel mit expliziter Abhängigkeit ist unveränderlich.
     * @return Wahr, wenn eine explizite Abhängigkeit definiert ist.
     */
    @Override
    public boolean isImmutable() {
        // Immutability and explicit dependency are the same test here, see
        // definesExplicitDependency().
        return explicitDependency !=  YExplicitDependency.NO;
    }    

    @Override
    public boolean isForeignKey() {
        return true;
    }

    public boolean definesExplicitDependency() {
        return explicitDependency != YExplicitDependency.NO;
    }

    public YExplicitDependency getExplicitDependency() {
        return explicitDependency;
    }
}
