/*
 * Abstract base for lookup field values; it marks them as lookups and holds iLookUpRow, the row
 * index that subclasses search and cache.
 */
package norveBex.database;

import norveBex.base.YProgramException;

public abstract class YLookUpFieldValue extends YDBFieldValue {
    int iLookUpRow=0;

    protected YLookUpFieldValue(YColumnDefinition columnDefinition) throws YProgramException {
        super(columnDefinition);
    }


    public boolean isLookUp() {return true;}

    public abstract void modifyLookUpValue(String lookUpValue);
}
