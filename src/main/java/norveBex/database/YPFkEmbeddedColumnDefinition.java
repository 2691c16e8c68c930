/*
 * Abstract embedded foreign-key column; its constructor passes true as the last super argument and
 * sets the not-null condition to NOT_NULL.
 */
package norveBex.database;

import norveBex.base.YProgramException;

/**
 * Definition eines Fremdschlüssels mit eingebetteter Zeilendefinition.
 *
 */
public abstract class YPFkEmbeddedColumnDefinition extends YFkEmbeddedColumnDefinition {
    
    protected YPFkEmbeddedColumnDefinition(String name, YExplicitDependency explicitDependency, boolean definesImplicitDependency) throws YProgramException {
        super(name, explicitDependency, definesImplicitDependency, true);
        notNullCondition=NOT_NULL;
    }
    
}
